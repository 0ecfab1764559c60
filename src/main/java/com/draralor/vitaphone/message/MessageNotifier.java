/*
 * Posts status-bar notifications for incoming chat messages and plays a throttled sound and
 * vibration. All state is static: one notification id per sender, the time of the last alert, and
 * lazily cached audio, vibrator and ringtone objects. showMessageNotification picks the id, builds
 * the text and a tap intent to ChatActivity, posts according to whether the app is in front, then
 * calls playAlert. cancelNotification looks up the same id map.
 */
package com.draralor.vitaphone.message;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.draralor.vitaphone.R;
import com.draralor.vitaphone.VitaPhoneApplication;
import com.draralor.vitaphone.activity.MainActivity;
import com.draralor.vitaphone.activity.friends.ChatActivity;
import com.draralor.vitaphone.bean.FriendsInfoBean;
import com.draralor.vitaphone.bean.MessageBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MessageNotifier {

	protected static AudioManager audioManager = null;
	protected static Vibrator vibrator = null;
	/**
	 * Time of the last alert that got past the 1 s throttle in playAlert.
	 */
	protected static long lastAlertTime = 0;

	public static final String notifyTexts[] = { "发来一条消息", "发来一张图片", "发来一段语音",
			"%1个联系人发来%2条消息" };

	/**
	 * Ids are handed out from here upward, one per new sender.
	 */
	public static int nextNotificationId = 341;// 通知 Id 变量
	public static int groupNotificationId = 365;

	private static Map<String, Integer> notificationIds = new HashMap<String, Integer>();// 用来维护通知的
																							// ID
	private static Ringtone ringtone = null;

	public synchronized static void showMessageNotification(MessageBean message,
			Context context) {

		// 同一发送者的message用同一个notification
		HashSet<String> set = new HashSet<String>();
		int id;
		String key = message.getMessageFrom();
		// Reusing a sender's id makes a new message replace that sender's earlier notification;
		// for example, sender A gets 341, then B gets 342, and A again gets 341.
		if (notificationIds.containsKey(key))
			id = notificationIds.get(key);
		else {
			id = nextNotificationId;
			notificationIds.put(key, id);
			nextNotificationId++;
		}
		Log.i("alice", "2");
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			// From here key is no longer the map key. It becomes the sender plus a type phrase and
			// serves only as fallback text when the body is null; types other than text, image and
			// voice add nothing after the space.
			key = key + " ";
			switch (message.getMessageType()) {
			case MessageBean.MESSAGE_TYPE_TEXT:
				key += notifyTexts[0];
				break;
			case MessageBean.MESSAGE_TYPE_IMAGE:
				key += notifyTexts[1];
				break;
			case MessageBean.MESSAGE_TYPE_VOICE:
				key += notifyTexts[2];
				break;

			}

			// 创建一个 Notification 对象
			String app_name = (String) context.getPackageManager()
					.getApplicationLabel(context.getApplicationInfo());
			String notification_text = message.getMessageBody();
			if (notification_text == null)
				notification_text = key;

			// These three types always show a string resource in place of the body.
			if (message.getMessageType() == MessageBean.MESSAGE_TYPE_NIBP) {
				notification_text = context.getString(R.string.nibp_report);
			} else if (message.getMessageType() == MessageBean.MESSAGE_REPORT_DYNA) {
				notification_text = context.getString(R.string.chat_report);
			} else if (message.getMessageType() == MessageBean.MESSAGE_TYPE_ENHS) {
				notification_text = context.getString(R.string.single_measure);
			}
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
					.setSmallIcon(context.getApplicationInfo().icon)
					.setWhen(System.currentTimeMillis()).setAutoCancel(true);

			FriendsInfoBean friendbean = FriendsInfoBean.findBeanByAid(
					message.getMessageFrom(), message.getMessageTo());
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("data", friendbean);
			// Using the per-sender id as request code keeps one PendingIntent per sender, and
			// FLAG_UPDATE_CURRENT gives it the latest friend data.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// The set is new on every call, so it holds one body, messageNum is 1 and both
			// placeholders in the summary become 1.
			set.add(message.getMessageBody());
			int messageNum = set.size();
			String summary = notifyTexts[3].replaceFirst("%1",
					Integer.toString(messageNum)).replaceFirst("%2",
					Integer.toString(1));
			String title = app_name;
			String ticker = app_name;
			// When the sender is not found among friends, the title stays the app label and no tap
			// intent is attached.
			if (friendbean != null)
				title = friendbean.getSurname() + friendbean.getFirstname();
			ticker = title + ": " + notification_text;
			// Set the info for the views that show in the notification
			// panel.
			builder.setContentTitle(title);
			builder.setTicker(ticker);
			builder.setContentText(notification_text);
			// 1 is NotificationCompat.PRIORITY_HIGH.
			builder.setPriority(1);
			// 设置此通知的Pending用于用户点击时转入
			if (friendbean != null)
				builder.setContentIntent(pendingIntent);
			// 1 is Notification.DEFAULT_SOUND, so the system sound is requested alongside the one
			// played in playAlert.
			builder.setDefaults(1);
			Notification notification = builder.build();

			if (isAppForeground(context)) {
				// 发送notification 通知信息
				nm.notify(id, notification);
				nm.cancel(id);
			} else {
				// In the background every listed activity except MainActivity is finished before
				// posting. The cast needs the context to be the application object, and any
				// failure is caught below.
				for (Activity activity : ((VitaPhoneApplication) context)
						.getActivities()) {
					if (!(activity instanceof MainActivity)) {
						activity.finish();
					}
				}
				nm.notify(id, notification);
			}
			// vibrate and play sound
			playAlert(message, context);
		} catch (Exception ex) {
			Log.i("alice", ex.getMessage());
			ex.printStackTrace();
		}
	}

	// 取消消息推送提示
	public static void cancelNotification(String key, Context context) {
		// Does nothing for a sender never notified. The id stays in the map, so a later message
		// from that sender reuses it.
		if (notificationIds.containsKey(key)) {
			int id = notificationIds.get(key);
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(id);
		}
	}

	// 判断当前前台的activity是否属于本应用
	public static boolean isAppForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager
				.getRunningTasks(1);
		// Only the top activity of the most recent task is checked.
		ComponentName componentName = runningTaskInfo.get(0).topActivity;
		String currentPackageName = componentName.getPackageName();
		if (currentPackageName != null
				&& currentPackageName.equals(context.getPackageName()))
			return true;
		else
			return false;
	}

	// 播放提示音
	public static void playAlert(MessageBean message, Context context) {
		long waitTime = System.currentTimeMillis() - lastAlertTime;
		// Alerts less than 1 s apart are dropped; calls at 0 ms, 600 ms and 1200 ms alert at 0 and
		// 1200.
		if (waitTime < 1000)
			return;
		try {
			// The time is stored before the silent check, so a call in silent mode also starts a
			// new 1 s window.
			lastAlertTime = System.currentTimeMillis();
			if (audioManager == null)
				audioManager = (AudioManager) context
						.getSystemService(context.AUDIO_SERVICE);
			if (vibrator == null)
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
				Log.e("alice", "in slient mode now");
			} else {

				long[] pattern = new long[] { 0, 180, 80, 120 };
				// 0 ms delay, 180 ms on, 80 ms off, 120 ms on; -1 means no repeat.
				vibrator.vibrate(pattern, -1);
				if (ringtone == null) {
					Uri notificationUri = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					ringtone = RingtoneManager.getRingtone(context,
							notificationUri);
					// With no ringtone found, the method returns after vibrating. ringtone stays
					// null, so the lookup is retried on the next alert.
					if (ringtone == null) {
						Log.d("alice", "cant find ringtone at:"
								+ notificationUri.getPath());
						return;
					}
				}

				// A ringtone that is still playing is left alone, not restarted.
				if (!ringtone.isPlaying()) {
					String vendor = Build.MANUFACTURER;

					ringtone.play();
					// On devices whose manufacturer string matches, a separate thread stops the
					// sound after 3 s.
					if (vendor != null
							&& vendor.toLowerCase().contains("samsung")) {
						// 三星手机上3秒后停止提示音
						new Thread() {
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
									if (ringtone.isPlaying()) {
										ringtone.stop();
									}
								} catch (Exception e) {
								}
							}
						}.start();

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
