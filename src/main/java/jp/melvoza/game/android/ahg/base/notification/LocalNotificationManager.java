/*
 * Schedules and cancels local notifications as AlarmManager broadcasts to
 * LocalNotificationReceiver, using messageId both as the PendingIntent request code and as an
 * extra. createLocalNotificationChannel creates the "ahg.local" channel that the receiver posts
 * to; on Android O and later, notifications on that channel can only appear once it exists.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * ローカル通知のマネージャ
 */
public class LocalNotificationManager {
	private static final String TAG = LocalNotificationManager.class.getSimpleName();

	// ローカル通知のチャンネルID
	static final String LOCAL_NOTIFICATION_CHANNEL_ID = "ahg.local";

	/**
	 * ローカルプッシュ通知を設定する。
	 *
	 * @param messageId 単一のIDの設定。同一IDを使うと前回の通知を上書きする。
	 * @param notificationMessage ローカルプッシュ通知のメッセージ(URLエンコードしたもの)
	 * @param notificationTimeMillis 通知時刻(ms)
	 * @param notificationSound 通知音ID
	 * @param context コンテキスト
	 */
	@SuppressWarnings("deprecation")
	public static void setLocalNotification(int messageId, String notificationMessage, long notificationTimeMillis, String notificationSound, Context context) {

		// URL-decoded as UTF-8, e.g. "Hello%20World+!" becomes "Hello World !"; on failure message
		// stays "", and the receiver later rejects an empty message.
		String message = "";
		try {
			// utf-8でデコードする
			message = URLDecoder.decode(notificationMessage, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// インテントに乗せたローカル通知
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra(LocalNotificationReceiver.TAG_NOTI_MESSAGE_ID, messageId);
		intent.putExtra(LocalNotificationReceiver.TAG_NOTI_MESSAGE, message);
		if (notificationSound != null) {
			intent.putExtra(LocalNotificationReceiver.TAG_NOTI_SOUND_ID, notificationSound);
		}

		// FLAG_UPDATE_CURRENTで最後のIntentを利用する
		int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
		// A PendingIntent with the same request code and target matches an existing one, so
		// FLAG_UPDATE_CURRENT swaps in the new extras and set() replaces that alarm instead of
		// adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, messageId, intent, flag);

		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// The time is wall-clock milliseconds since the epoch and wakes the device; from API 19
		// on, set() may deliver inexactly.
		alarmManager.set(AlarmManager.RTC_WAKEUP, notificationTimeMillis, pendingIntent);

		LogUtil.d(TAG, "setLocalNotification() : " + messageId + " notificationTime[ms]: " + notificationTimeMillis + " message: " + message + " soundId: " + notificationSound);
	}

	/**
	 * ローカルプッシュ通知のキャンセルを行う。
	 *
	 * @param messageId 単一のIDの設定、setLocalNotification()と同じID。
	 * @param context コンテキスト
	 */
	public static void cancelLocalNotification(int messageId, Context context) {

		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra(LocalNotificationReceiver.TAG_NOTI_MESSAGE_ID, messageId);

		// 既存の通知をキャンセル
		int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
		// Matching ignores extras and uses the request code and target class, so passing the same
		// messageId is enough to find the alarm scheduled by setLocalNotification.
		PendingIntent cancelPendingIntent  = PendingIntent.getBroadcast(context, messageId, intent, flag);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(cancelPendingIntent);

		LogUtil.d(TAG, "cancelLocalNotification() local notification canceled: " + messageId);
	}

	/**
	 * Android Oreo以後向けカスタムチャネル作成。
	 *
	 * @param name チャンネル名
	 * @param description ローカル通知の説明
	 * @param context コンテキスト
	 */
	public static void createLocalNotificationChannel(final String name, final String description, final Context context) {
		// Notification channels exist only from Android O, so older versions need nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			// Android Oreo以前では無視
			return;
		}

		final int importance = NotificationManager.IMPORTANCE_DEFAULT;
		// Uses the same channel ID that LocalNotificationReceiver passes to its builder.
		NotificationChannel channel = new NotificationChannel(LOCAL_NOTIFICATION_CHANNEL_ID, name, importance);

		channel.setDescription(description);

		NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
		notificationManager.createNotificationChannel(channel);
	}
}
