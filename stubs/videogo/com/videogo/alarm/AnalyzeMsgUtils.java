// Stand-in for the camera cloud SDK (see EzvizAPI): reads a pushed alarm. The push names the
// camera (NOTIFICATION_DEVICE_ID), the alarm (NOTIFICATION_ALARM_ID) and its type
// (NOTIFICATION_TYPE); a push for no known camera gives null.
package com.videogo.alarm;

import android.content.Intent;

import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.resp.CameraInfo;

public class AnalyzeMsgUtils {
    public static BaseMessageInfo getAlarmLogInfoFromPushMsg(Intent intent) {
        String deviceId = intent.getStringExtra("NOTIFICATION_DEVICE_ID");
        CameraInfo camera = deviceId == null ? null : EzvizAPI.getInstance().findCamera(deviceId);
        if (camera == null) {
            return null;
        }
        return new AlarmLogInfoEx(intent.getIntExtra("NOTIFICATION_TYPE", 0), camera,
                intent.getStringExtra("NOTIFICATION_ALARM_ID"));
    }
}
