/*
 * Receives GCM callbacks and turns each incoming push message into a status-bar notification.
 * Registration hands the new id to GpNoti. onMessage goes through showNotification, which builds a
 * DefaultReceiveHandler whose addNotification reads the message extras, may put the stored
 * nickname into the text, copies the growthpush notification id onto a launch intent for
 * OpenNotificationActivity, and posts the result. Sound depends on the sidebar "notiSe" setting,
 * the SoundEnableUtil KEY_NOTI_SE flag, and the "aps" sound name mapped to a raw resource, with
 * push_sound or the system default as fallbacks.
 */
package jp.melvoza.game.common.foundation.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.util.StringUtil;
import com.google.android.gcm.GCMBaseIntentService;

import jp.melvoza.game.common.foundation.data.MelvozaUserData;
import jp.melvoza.game.common.foundation.gpnoti.OpenNotificationActivity;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.foundation.util.SoundEnableUtil;
import jp.melvoza.game.common.foundation.widget.SideBarView;
import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.handler.DefaultReceiveHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// GpNotiApi.registDevice passes this same sender constant to GpNoti.register.
		super(GameSetting.GOOGLE_SENDER_ID);
	}

	public void onRegistered(Context context, String registrationId) {
		LogUtil.d("GCM Registration success. onRegistered registrationId : " + registrationId);

		// Hands the id GCM issued to GpNoti's registerClient; nothing is stored locally here.
		GpNoti.getInstance().registerClient(registrationId);
	}

	protected void onUnregistered(Context context, String registrationId) {
		GpNoti.getInstance().getLogger().warning("GCM Registration unregistered. onUnregistered registrationId : " + registrationId);

	}

	public void onError(Context context, String errorId) {
		LogUtil.e(String.format("GCM Registration failed. onError errorId : %s", errorId));
	}

	protected void onMessage(Context context, Intent intent) {
		LogUtil.d("GCM Message received.");
		showNotification(context, intent);
	}

	protected void showNotification(Context context, Intent intent) {
		// A new handler is built for each message; showAlert is empty and only addNotification is
		// called, so pushes always go to the status bar.
		DefaultReceiveHandler handler = new DefaultReceiveHandler() {
			public void showAlert(Context context, Intent intent) {
			}

			public void addNotification(Context context, Intent intent) {
				// Messages without extras are dropped silently, since the text, sound and
				// notification id all come from the extras bundle.
				if (context != null && intent != null && intent.getExtras() != null) {
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = generateNotification(context, intent.getExtras());
					// The tag is built from the package name and the id is fixed at 1, so each new
					// push replaces the one already shown instead of adding another.
					manager.notify("GpNoti" + context.getPackageName(),
							1, notification);
				}
			}

			private Notification generateNotification(Context context, Bundle extras) {
				// If the package lookup fails, IconInt stays 0 and AppName stays empty, and the
				// notification is still built with those values.
				int IconInt = 0;
				String AppName = "";
				try {
			        PackageManager packageManager = context.getPackageManager();
			        ApplicationInfo applicationInfo;
			        
			        applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			        IconInt = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).icon;
	
			        AppName = packageManager.getApplicationLabel(applicationInfo).toString();
			        
				} catch (NameNotFoundException e) {
				}
				String message = extras.getString("message");
				
				String sound = getSoundFileName(extras);
				
				Intent launchIntent = new Intent(context, OpenNotificationActivity.class);

				// The nickname is used only when replaceMessage contains ame_nick_name and a
				// non-empty name was saved earlier by
				// MelvozaUserData.setMelvozaUserDataPreference; otherwise the plain "message"
				// extra is kept. Example: "Hi ame_nick_name!" with stored name "Sora" gives "Hi
				// Sora!".
				if (extras.containsKey("replaceMessage")) {
					String replaceMessage = extras.getString("replaceMessage");
					
					if (!TextUtils.isEmpty(replaceMessage) && replaceMessage.indexOf("ame_nick_name") > -1) {
						LogUtil.d("mori@ debug GCMIntentService replaceMessage : " + replaceMessage);
						// Preferences are opened here because getMelvozaUserDataPreference returns
						// "" while they are unopened.
						MelvozaUserData.setMelvozaUserDataContext(context);
						String userName = MelvozaUserData.getMelvozaUserDataPreference(MelvozaUserData.PREF_KEY_NAME);
						if (!TextUtils.isEmpty(userName)) {
							// Literal replacement so that nicknames with '$' or '\' are inserted as-is
							message =  replaceMessage.replace(
									"ame_nick_name",
									userName);
						}
					}
				}

				LogUtil.d("mori@ debug GCMIntentService message : " + message);

				// Only notificationId is taken from the growthpush JSON, so
				// OpenNotificationActivity can report which push was opened; a parse error or
				// missing key is logged and the notification is shown without the id.
				String growthpushJson = extras.getString("growthpush");
				if(growthpushJson != null){
					try {
						LogUtil.d("mori@ debug GCMIntentService growthpushJson : " + growthpushJson);
						JSONObject jsonObj = new JSONObject(growthpushJson);
						String notificationId = jsonObj.getString("notificationId");
						launchIntent.putExtra("notificationId", notificationId);
					} catch (JSONException e) {
						LogUtil.e("mori@ debug GCMIntentService", e);
					}
				}
				// Request code 0 is reused for every push; FLAG_UPDATE_CURRENT makes the existing
				// PendingIntent take this message's extras, so a tap reports the latest
				// notificationId.
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
						.setTicker(AppName)
						.setSmallIcon(IconInt)
						.setContentTitle(AppName)
						.setContentText(message)
						.setContentIntent(contentIntent)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true);
				
				// The next condition reduces to "notiSe off or missing, or KEY_NOTI_SE on"; only
				// notiSe true with the flag off leaves the notification with no sound, vibration
				// or lights.
				boolean soundMuteEnable = GCMIntentService.isNotiSeEnable(context);
				
				if(!soundMuteEnable || (soundMuteEnable && SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_NOTI_SE))){
					LogUtil.d("hayashi gcm: sound: " + sound);
					Uri soundUri = getNotiSoundUriFromSoundName(context, sound); 
					if(soundUri != null) {
						builder.setSound(soundUri);
					}else{
						builder.setDefaults(Notification.DEFAULT_SOUND);
					}
					
					
					try {
						// Adds vibration and lights, plus the default sound only when no raw
						// resource was found; a SecurityException from this call is ignored so the
						// notification is still built.
						builder.setDefaults((soundUri == null ? Notification.DEFAULT_SOUND : 0) | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
					} catch (SecurityException ex) {
					}
				}
				
				return builder.build();
			}
		};
		
		handler.addNotification(context, intent);
	}
	
	/**
	 * Reads the "sound" field from the JSON string in the "aps" extra; returns null when the extra
	 * is absent, the JSON does not parse, or it has no sound field.
	 */
	private String getSoundFileName(Bundle bundle) {
		String result = null;
		if (bundle.containsKey("aps")) {
			String s = bundle.getString("aps");
			try {
				JSONObject json = new JSONObject(s);
				if (json.has("sound")) {
					result = json.getString("sound");
				}
			} catch (JSONException e) {
				result = null;
				e.printStackTrace();
			}
		}
		LogUtil.d("hayashi gcm: Base: " + bundle + " -> " + result);
		return result;
	}
	
	/**
	 * Reads the boolean notiSe from the JSON that SideBarView keeps; returns false when the key is
	 * missing or the string does not parse.
	 */
	public static boolean isNotiSeEnable(Context context) {
		boolean result = false;
		final String jsonStr = SideBarView.getJsonString(context);
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (json.has("notiSe")) {
				result = json.getBoolean("notiSe");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Maps a sound file name to an android.resource URI for a raw resource in this package. The
	 * named file is used only when notiSe is true and the resource exists; otherwise
	 * raw/push_sound is used, and null is returned if that is missing too, which makes
	 * generateNotification fall back to the default sound. Example: "Chime.mp3" with notiSe true
	 * looks up raw/chime.
	 */
	public static Uri getNotiSoundUriFromSoundName(final Context context, final String soundName) {
		
		Uri resultUri = null;
		int fileId = 0;
		
		if(!StringUtil.isBlank(soundName))
		{
			final String resourceName = prepareFileName(soundName);
			fileId = context.getResources().getIdentifier(resourceName, "raw", context.getPackageName());
		}
		
		if (isNotiSeEnable(context) && fileId != 0) {
			resultUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + fileId);
		} else {
			int defaultPushSoundId = context.getResources().getIdentifier("push_sound", "raw", context.getPackageName());
			if (defaultPushSoundId != 0) {
				resultUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + defaultPushSoundId);
			}
		}
		return resultUri;
	}
	
	/**
	 * Removes the last extension and lowercases, because raw resource names carry neither:
	 * "Alert.WAV" becomes "alert" and "a.b.c" becomes "a.b"; null input returns null.
	 */
	public static String prepareFileName(final String fileName) {

		final String lowerCaseFileName = null;
		
		if (fileName != null) {
			final int point = fileName.lastIndexOf(".");

			if (point != -1) {
				return fileName.substring(0, point).toLowerCase();
			}
			
			return fileName.toLowerCase();
		}
		
		return lowerCaseFileName;
	}
}
