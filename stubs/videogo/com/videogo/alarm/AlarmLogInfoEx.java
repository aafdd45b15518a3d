// Stand-in for the camera cloud SDK (see EzvizAPI): an alarm of one camera.
package com.videogo.alarm;

import com.videogo.openapi.bean.resp.CameraInfo;

public class AlarmLogInfoEx extends BaseMessageInfo {
    private final CameraInfo cameraInfo;
    private final String alarmId;

    public AlarmLogInfoEx(int notifyType, CameraInfo cameraInfo, String alarmId) {
        super(notifyType);
        this.cameraInfo = cameraInfo;
        this.alarmId = alarmId;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public String getAlarmId() {
        return alarmId;
    }
}
