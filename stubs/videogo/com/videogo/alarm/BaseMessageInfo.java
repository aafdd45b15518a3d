// Stand-in for the camera cloud SDK (see EzvizAPI): a pushed message.
package com.videogo.alarm;

public class BaseMessageInfo {
    private final int notifyType;

    public BaseMessageInfo(int notifyType) {
        this.notifyType = notifyType;
    }

    public int getNotifyType() {
        return notifyType;
    }
}
