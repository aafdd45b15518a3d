// Stand-in for the camera cloud SDK (see EzvizAPI): one camera of the account.
package com.videogo.openapi.bean.resp;

import java.io.Serializable;

public class CameraInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String deviceId;
    private final String cameraName;

    public CameraInfo(String deviceId, String cameraName) {
        this.deviceId = deviceId;
        this.cameraName = cameraName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCameraName() {
        return cameraName;
    }
}
