/*
 * Shows a local notification when an alarm from LocalNotificationManager fires. It checks, in
 * order, the context, the intent, the package manager, the app label and the message; each failure
 * is logged, reported as non-fatal, and ends without a notification. The notification uses the app
 * label as its title and the message as its text and big-text body, and tapping it relaunches the
 * app's launcher activity. A sound is set only when both notiSe in sidebar.json and the user's
 * KEY_NOTI_SE setting allow it.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportNonFatalException;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;

/**
 * ローカル通知の受信用クラス
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	private static final String TAG = LocalNotificationReceiver.class.getSimpleName();

	/**
	 * These extra keys are written by LocalNotificationManager.setLocalNotification and must match
	 * it.
	 */
	public static final String TAG_NOTI_MESSAGE_ID = "local.noti.messageId";
	public static final String TAG_NOTI_MESSAGE = "local.noti.message";
	public static final String TAG_NOTI_SOUND_ID = "local.noti.soundId";

	/**
	 * 通知を表示する。
	 *
	 * @param context コンテキスト
	 * @param intent 受信したインテント
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		if (context == null) {
			LogUtil.e(TAG, "AHG@ LocalNotificationReceiver onReceive() context is null");
			CrashReportManager.sendLogNonFatalException(new NullPointerException("LocalNotificationReceiver onReceive() : Context is null."));
			return;
		}
		if (intent == null) {
			LogUtil.e(TAG, "AHG@ LocalNotificationReceiver onReceive() intent is null");
			CrashReportManager.sendLogNonFatalException(new NullPointerException("LocalNotificationReceiver onReceive() : Intent is null."));
			return;
		}
		PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			LogUtil.e(TAG, "AHG@ LocalNotificationReceiver onReceive() packageManager is null");
			CrashReportManager.sendLogNonFatalException(new NullPointerException("LocalNotificationReceiver onReceive() : PackageManager is null."));
			return;
		}

		// Defaults to 0 when absent and is used here only for logging.
		int messageId = intent.getIntExtra(TAG_NOTI_MESSAGE_ID, 0);
		LogUtil.d(TAG, "AHG@ LocalNotificationReceiver onReceive() : messageId = " + messageId);


		// The app's label is the title; an empty label aborts the notification.
		String contentTitle = packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
		if (contentTitle.isEmpty()) {
			LogUtil.e(TAG, "AHG@ LocalNotificationReceiver onReceive() : Can't get app name.");
			CrashReportManager.sendLogNonFatalException(new CrashReportNonFatalException("LocalNotificationReceiver onReceive() : Can't get app name."));
			return;
		}

		String message = intent.getStringExtra(TAG_NOTI_MESSAGE);

		// An empty message, as produced by a failed decode in LocalNotificationManager, also
		// aborts.
		if (message == null || message.isEmpty()) {
			LogUtil.e(TAG, "AHG@ LocalNotificationReceiver onReceive() : Can't get message.");
			CrashReportManager.sendLogNonFatalException(new CrashReportNonFatalException("LocalNotificationReceiver onReceive() : Can't get message."));
			return;
		}

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted on the "ahg.local" channel, which on Android O and later must have been created
		// by createLocalNotificationChannel.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), LocalNotificationManager.LOCAL_NOTIFICATION_CHANNEL_ID);

		try {
			// If the icon lookup fails, the error is reported and building continues without a
			// small icon.
			builder = builder.setSmallIcon(context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "AHG@ LocalNotificationReceiver onReceive() : failed to get icon.");
			CrashReportManager.sendLogNonFatalException(e);
		}
		builder.setTicker(message)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(contentTitle)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

		// タップ時にアプリを起動するIntent
		Intent newIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		if (newIntent == null) {
			LogUtil.e(TAG, "AHG@ LocalNotificationReceiver onReceive() newIntent is null");
			CrashReportManager.sendLogNonFatalException(new NullPointerException("LocalNotificationReceiver onReceive() : newIntent is null."));
			return;
		}
		// RESET_TASK_IF_NEEDED brings an existing app task to the front instead of stacking a new
		// launcher activity.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		int flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE;
		// Request code 0 with FLAG_ONE_SHOT: the tap intent can fire once.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, newIntent,flag);
		if (contentIntent == null) {
			LogUtil.e(TAG, "AHG@ LocalNotificationReceiver onReceive() contentIntent is null");
			CrashReportManager.sendLogNonFatalException(new NullPointerException("LocalNotificationReceiver onReceive() : pending intent is null."));
			return;
		}

		builder.setContentIntent(contentIntent);

		// 通知音の設定を確認する
		if (FcmListenerService.isNotiSeEnable(context) && SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_NOTI_SE)) {

			// 通知音IDからサウンドURIを取得して設定
			String soundName = intent.getStringExtra(TAG_NOTI_SOUND_ID);
			// A missing sound extra gives null, which falls through to push_sound; the system
			// default sound is used only if that resource is missing too.
			Uri notificationSound = FcmListenerService.getNotiSoundUriFromSoundName(context, soundName);
			if (notificationSound != null) {
				builder.setSound(notificationSound);
			} else {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
		}

		// ID 0 is shared with FCM notifications, so a newer notification of either kind replaces
		// the one shown.
		notificationManager.notify(0, builder.build());
	}
}
