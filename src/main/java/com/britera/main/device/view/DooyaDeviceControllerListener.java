/*
 * Callback that receives a DeviceInfo when a light's on/off state is adjusted.
 */
package com.britera.main.device.view;

import com.britera.main.datas.DeviceInfo;

public interface DooyaDeviceControllerListener {
  public void onAdjustLightOnOffListener(DeviceInfo device);
}
