/*
 * Bridges broadcasts from the camera SDK and the system into app behaviour: a connectivity change
 * refreshes the SDK's network state, add-device success shows a toast, OAuth success opens the
 * camera list, starts the push server and stores a changed access token, and a push notification
 * starts NoticeTask. onReceive saves its context and intent in fields that NoticeTask reads later
 * on a worker thread. NoticeTask turns the pushed message into an alarm record, stores it if it is
 * new, and hands notifyNotification an intent for the live view. The static helpers post or cancel
 * system notifications.
 */
package com.britera.main.secure;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.britera.main.R;
import com.britera.main.datas.ShConfig;
import com.videogo.alarm.AlarmLogInfoEx;
import com.videogo.alarm.AlarmLogInfoManager;
import com.videogo.alarm.AnalyzeMsgUtils;
import com.videogo.alarm.BaseMessageInfo;
import com.videogo.androidpn.AndroidpnUtils;
import com.videogo.openapi.EzvizAPI;
import com.videogo.util.Utils;

public class EzvizBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = EzvizBroadcastReceiver.class
			.getSimpleName();
	/**
	 * Overwritten by each onReceive; NoticeTask reads whatever values these hold when
	 * doInBackground runs, not when the task was created.
	 */
	private Context mContext;
	private Intent mIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		mContext = context;
		mIntent = intent;
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			EzvizAPI.getInstance().refreshNetwork();
		} else if (action.equals("com.videogo.action.ADD_DEVICE_SUCCESS_ACTION")) {
			Utils.showToast(context,
					context.getResources().getString(R.string.add_succ));
		} else if (action.equals("com.videogo.action.OAUTH_SUCCESS_ACTION")) {
			Intent toIntent = new Intent(context, CameraListActivity.class);
			toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(toIntent);
			AndroidpnUtils.startPushServer(context);
			// The token is written only when it differs from the stored one, so repeated OAuth
			// broadcasts with the same token cause no write.
			String oldToken = ShConfig.getToken(context);
			String newToken = EzvizAPI.getInstance().getAccessToken();
			if (!oldToken.equals(newToken)) {
				ShConfig.saveToken(newToken, context);
			}
		} else if ("com.videogo.androidpn.NOTIFICATION_RECEIVED_ACTION".equals(action)) {
			Log.i(TAG, "Alam");
			// Parsing and database work happen off the main thread inside NoticeTask.
			new NoticeTask().execute();
		}

	}

	/**
	 * Posts an auto-cancelling notification whose tap launches the given intent as an activity; a
	 * null intent posts nothing.
	 */
	public static void notifyNotification(Context context, Intent intent) {
		if (intent != null) {
			NotificationCompat.Builder b = new NotificationCompat.Builder(context);
			b.setSmallIcon(R.drawable.icon);
			b.setContentTitle(context.getString(R.string.app_name));
			b.setOngoing(false);
			b.setAutoCancel(true);
			b.setDefaults(Notification.DEFAULT_ALL);
			// Uptime in milliseconds, cast to int, is the PendingIntent request code, so calls
			// made in different milliseconds get separate PendingIntents instead of
			// FLAG_UPDATE_CURRENT rewriting an earlier one's extras.
			int contentId = (int) SystemClock.uptimeMillis();
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					contentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			 b.setContentText(intent
	                    .getStringExtra("NOTIFICATION_MESSAGE"));

			// When the message extra is missing or empty, the text becomes a generic count line
			// built from two string resources around " 1 ".
			if (intent.hasExtra("NOTIFICATION_MESSAGE")
					&& !TextUtils
							.isEmpty(intent.getStringExtra("NOTIFICATION_MESSAGE"))) {
				b.setContentText(intent
						.getStringExtra("NOTIFICATION_MESSAGE"));
			} else {
				b.setContentText(context.getString(R.string.push_event_get)
						+ " 1 " + context.getString(R.string.push_event_get_count));
			}

			b.setContentIntent(contentIntent);

			NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id is the long "_ID" extra truncated to int, or 0 when absent;
			// posting again with an equal id replaces the shown notification.
			m.notify((int)intent.getLongExtra("_ID", 0), b.getNotification());
		}
	}

	/**
	 * 清空所有推送通知.
	 *
	 */
	public static void clearAllNotification(Context context) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}

	/**
	 * 清除指定的推送通知.
	 *
	 * @param id
	 */
	public static void clearAllNotification(Context context, int id) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/**
	 * Returns the stored alarm record, or null when the push held nothing new.
	 */
	private final class NoticeTask extends AsyncTask<Void, Void, BaseMessageInfo> {

		private AlarmLogInfoManager alarmLogInfoManager;

		@Override
		protected void onPreExecute() {
			alarmLogInfoManager = AlarmLogInfoManager.getInstance();
			super.onPreExecute();
		}

		@Override
		protected BaseMessageInfo doInBackground(Void... params) {
			BaseMessageInfo data = AnalyzeMsgUtils
					.getAlarmLogInfoFromPushMsg(mIntent);
			if (data != null) {
				// Only AlarmLogInfoEx records not already stored are inserted and notified; a
				// duplicate or any other message type turns the result into null.
				if (data instanceof AlarmLogInfoEx
						&& !alarmLogInfoManager
								.isAlarmLogInfoExist((AlarmLogInfoEx) data)) {
					alarmLogInfoManager.insertNewAlarmLogInfo(mContext,
							(AlarmLogInfoEx) data, false);
					int notifyType = data.getNotifyType();
					// The intent opens the live view for the alarm's camera; its "_ID" timestamp
					// later becomes the notification id in notifyNotification.
					final Intent i = new Intent(mContext,
							RealPlayActivity.class);
					i.putExtra("com.videogo.EXTRA_CAMERA_INFO",
							((AlarmLogInfoEx) data).getCameraInfo());
					
					i.putExtra("_BY", true);
					i.putExtra("_ID", System.currentTimeMillis());
					i.putExtra("NOTIFICATION_TYPE", notifyType);
					i.putExtra("NOTIFICATION_MESSAGE",
							mIntent.getStringExtra("NOTIFICATION_MESSAGE"));
					// setFlags replaces any earlier flags, so it must come before the addFlags
					// calls that OR further flags in.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					notifyNotification(mContext, i);
				} else {
					data = null;
				}
			}
			return data;
		}
	}
}
