/*
 * Receives FCM messages and turns data payloads that carry both "title" and "message" into a
 * system notification. Tapping it opens OpenNotificationActivity, which gets the optional "url"
 * value through an intent extra. The notification's sound is gated by the payload's "sound" flag,
 * the notiSe flag in sidebar.json and the user's KEY_NOTI_SE setting; the sound name comes from
 * the "aps" JSON and is mapped to a raw resource, with push_sound as the fallback. The static
 * helpers are also used by LocalNotificationReceiver and OpenNotificationActivity. A new token
 * triggers a subscription to the "android-app" topic.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FCM通知を受け取るクラス。
 */
public class FcmListenerService extends FirebaseMessagingService {
	private static final String TAG = FcmListenerService.class.getSimpleName();
	
	/**
	 * Key for the jump URL, written by putUrlExtra and read and removed by getUrlExtra along the
	 * path notification → OpenNotificationActivity → launcher activity.
	 */
	private static final String INTENT_KEY_URL_EXTRA = "jp.melvoza.game.android.ahg.fcm.intentKeyUrl";

	/**
	 * メッセージを受信した時の処理。
	 * dataパラメータがある場合は通知を表示する。
	 *
	 * @param message 受信したメッセージ
	 */
	@Override
	public void onMessageReceived(RemoteMessage message) {

		Log.d(TAG, "メッセージを受信した");
		Map<String, String> data = message.getData();

		// Messages with an empty data map show nothing here.
		if (data.size() > 0) {
			// dataパラメータで受信
			try {
				Log.d(TAG, "Message data payload: "+ data);
				sendNotification(data);
			} catch (PackageManager.NameNotFoundException e) {
				// A NameNotFoundException from sendNotification is only printed, and no
				// notification is shown.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onNewToken(String token) {
		// 新しいTokenが発行されたら
		Log.d(TAG, "新しいトークンが発行された: " + token);

		// 「android-app」というトピックを登録する
		FirebaseMessaging.getInstance().subscribeToTopic("android-app");
	}

	/**
	 * 通知する。
	 * @param data 受信したdataパラメータ
	 */
	private void sendNotification(Map<String, String> data) throws PackageManager.NameNotFoundException {
		Log.d(TAG, "sendNotification");

		// messageとtitleが揃っていない場合は通知しない
		if (!data.containsKey("message") || !data.containsKey("title")) {
			// Both keys must be present; otherwise the message is dropped silently.
			return;
		}

		String messageBody = data.get("message").toString();
		String messageTitle = data.get("title").toString();

		Log.d(TAG, "message:" + messageBody);

		Intent intent = new Intent(this, OpenNotificationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A missing or empty "url" leaves the intent without the extra, because putUrlExtra
		// ignores it.
		putUrlExtra(data.get("url"), intent);
		// Request code 0 with the same Intent means every FCM notification shares one
		// PendingIntent; FLAG_UPDATE_CURRENT gives it the latest message's URL. FLAG_MUTABLE
		// states mutability explicitly, which API 31 and later require.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,  0, intent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);

		PackageManager packageManager = getPackageManager();
		// The app's own launcher icon is used as the small icon.
		int iconId = getApplication().getApplicationInfo().icon;


		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(iconId)
						.setContentTitle(messageTitle)
						.setContentText(messageBody)
						.setAutoCancel(true)
						.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Log.d(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT + ", Build.VERSION_CODES.O:" + Build.VERSION_CODES.O);

		// Android Oreo対応
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.d(TAG, "Build.VERSION.SDK_INT >= Build.VERSION_CODES.O");

			// Creating a channel whose ID already exists does not add a second one, so running
			// this on every message is harmless.
			NotificationChannel channel = new NotificationChannel("default", "Default Channel", NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription("通知チャンネルの説明");
			notificationManager.createNotificationChannel(channel);
			notificationBuilder.setChannelId("default");
		}


		boolean isSound = false;

		if (data.containsKey("sound")) {
			// Boolean.valueOf is true only for "true" in any case; "1" or "yes" gives false, and
			// the notification stays silent.
			isSound = Boolean.valueOf((data.get("sound")));

			Log.d(TAG, "isSound : " + isSound);

		}

		// The sound follows the user's notification sound setting when sidebar.json offers one.
		if (isSound && (!isNotiSeEnable(getApplicationContext())
				|| SoundEnableUtil.getSoundEnable(getApplicationContext(), SoundEnableUtil.KEY_NOTI_SE))) {
			// With isSound true and notiSe false in sidebar.json, sound plays regardless of the
			// user setting, but the URI then resolves to push_sound; with notiSe true, KEY_NOTI_SE
			// must also be on.
			String sound = getSoundFileName(data);

			Log.d(TAG, "sound : " + sound);

			Uri soundUri = getNotiSoundUriFromSoundName(getApplicationContext(), sound);
			if (soundUri != null) {
				Log.d(TAG, "soundUri : " + soundUri);
				notificationBuilder.setSound(soundUri);
			} else {
				// When no raw resource resolved, the system default notification sound is used.
				notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
			}
		}

		// Every notification is posted with ID 0, so each new one replaces the previous one,
		// including local notifications from LocalNotificationReceiver.
		notificationManager.notify(0, notificationBuilder.build());
	}


	/**
	 * Reads "aps" as a JSON string and takes its "sound" field; returns null when the key is
	 * absent or the JSON cannot be parsed.
	 */
	private String getSoundFileName(Map<String, String> data) {
		String soundFileName = null;

		if (data.containsKey("aps")) {
			String apsData = data.get("aps").toString();

			try {
				JSONObject jsonObject = new JSONObject(apsData);
				if (jsonObject.has("sound")) {

					soundFileName = jsonObject.getString("sound");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.d(TAG, "getSoundFileName() : " + soundFileName);

		return soundFileName;
	}



	/**
	 * Maps a sound name to an android.resource URI. The named resource is used only when notiSe is
	 * enabled and the resource exists; otherwise push_sound is used, and null is returned if
	 * push_sound is missing too. For example, "chime.caf" is looked up as raw/chime.
	 */
	public static Uri getNotiSoundUriFromSoundName(Context context, String soundFileName) {
		int resId = 0;
		if (!TextUtils.isEmpty(soundFileName)) {
			// 拡張子削除
			String filename = removeExtension(soundFileName);
			// サウンド名からサウンドIDを取得
			resId = context.getResources().getIdentifier(filename, "raw", context.getPackageName());
			Log.d(TAG, "getNotiSoundUriFromSoundName() Sound File Name : " + filename + "/" + resId);
		}
		Uri soundUri = null;
		if (isNotiSeEnable(context) && resId != 0) {
			soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
		} else {
			// それ以外はpush_soundを流す
			resId = context.getResources().getIdentifier("push_sound", "raw", context.getPackageName());
			if (resId != 0) {
				soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
			}
		}
		return soundUri;
	}

	/**
	 * 拡張子の除去
	 *
	 * @param fileName 拡張子付きファイル名
	 * @return 拡張子なしファイル名
	 */
	private static String removeExtension(String fileName) {
		// nullの場合はnullを返す
		if (fileName == null) {
			return null;
		}
		//  最後の拡張子を発見する
		int point = fileName.lastIndexOf(".");
		// Only the last dot is cut, e.g. "a.b.wav" gives "a.b"; a name without a dot is returned
		// unchanged.
		if (point != -1) {
			// 拡張子なしファイル名を返す
			return fileName.substring(0, point);
		}
		// 上記以外は、そのままファイル名を返す
		return fileName;
	}


	/**
	 * フラグをチェックして、設定されていれば、取得する。フラグは削除される。
	 *
	 * @param intent 開くActivityのIntent
	 * @return 開くURL文字列
	 */
	public static String getUrlExtra(Intent intent) {
		String urljump = null;
		// The extra is removed after reading, so a second read of the same intent returns null.
		if (intent.hasExtra(INTENT_KEY_URL_EXTRA)) {
			urljump = intent.getStringExtra(INTENT_KEY_URL_EXTRA);
			// getUrlExtraにより、もう必要ないので削除する
			intent.removeExtra(INTENT_KEY_URL_EXTRA);
		}

		return urljump;
	}

	/**
	 * フラグを立てる。
	 *
	 * @param urljump URL文字列
	 * @param intent  開くActivityのIntent
	 */
	public static void putUrlExtra(String urljump, Intent intent) {
		// Null or empty URLs are not stored, so getUrlExtra never sees an empty value from here.
		if (intent == null || TextUtils.isEmpty(urljump)) {
			// nullもしくは空文字のときは、処理しない
			return;
		}

		intent.putExtra(INTENT_KEY_URL_EXTRA, urljump);

	}


	/**
	 * 通知音ON/OFFを読み取って、設定値を取得する。
	 *
	 * @param context コンテキスト
	 * @return true: 設定値がtrueもしくは設定なし・エラー, false: 設定値がfalse
	 */
	public static boolean isNotiSeEnable(Context context) {
		// Defaults to true: a missing "notiSe" key or unparsable JSON leaves sound allowed, and a
		// parse failure is also reported as non-fatal.
		boolean isEnable = true;
		String jsonString = Util.getJsonString(context, "sidebar.json");
		try {
			JSONObject json = new JSONObject(jsonString);
			if (json.has("notiSe")) {
				isEnable = json.getBoolean("notiSe");
			}
		} catch (JSONException e) {
			CrashReportManager.sendLogNonFatalException(context, e);
			e.printStackTrace();
		}
		return isEnable;
	}


}
