// Stand-in for the camera cloud SDK (see EzvizAPI): the alarm log, in memory.
package com.videogo.alarm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AlarmLogInfoManager {
    private static final AlarmLogInfoManager instance = new AlarmLogInfoManager();
    private final List<AlarmLogInfoEx> log = new ArrayList<AlarmLogInfoEx>();

    public static AlarmLogInfoManager getInstance() {
        return instance;
    }

    public synchronized boolean isAlarmLogInfoExist(AlarmLogInfoEx alarm) {
        for (AlarmLogInfoEx logged : log) {
            if (logged.getCameraInfo().getDeviceId().equals(alarm.getCameraInfo().getDeviceId())
                    && String.valueOf(logged.getAlarmId()).equals(String.valueOf(alarm.getAlarmId()))) {
                return true;
            }
        }
        return false;
    }

    public synchronized void insertNewAlarmLogInfo(Context context, AlarmLogInfoEx alarm, boolean read) {
        log.add(alarm);
    }
}
