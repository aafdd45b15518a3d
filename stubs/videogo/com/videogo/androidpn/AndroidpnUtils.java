// Stand-in for the camera cloud SDK's push client (see EzvizAPI). There is no push server here:
// an alarm arrives as the com.videogo.androidpn.NOTIFICATION_RECEIVED_ACTION broadcast, which
// AnalyzeMsgUtils reads, so there is nothing to start.
package com.videogo.androidpn;

import android.content.Context;

public class AndroidpnUtils {
    public static void startPushServer(Context context) {
    }
}
