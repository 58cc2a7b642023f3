/*
 * Runs when an alarm from LocalNotificationManager fires and turns its extras into a status-bar
 * notification that opens the app's launch activity. The app icon and label are looked up at
 * delivery time. A sound is attached according to the notification-sound settings read through
 * GCMIntentService and SoundEnableUtil. Every notification is posted with id 0, so a newer one
 * replaces whatever this receiver showed before.
 */
package jp.melvoza.game.common.foundation.localNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import jp.melvoza.game.common.foundation.gcm.GCMIntentService;
import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.foundation.util.SoundEnableUtil;

public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * These extra keys are shared with LocalNotificationManager, so changing one on only one side
     * stops that value from arriving here.
     */
    public static final String TAG_NOTI_MESSAGE_ID = "local.noti.messageId";
    public static final String TAG_NOTI_MESSAGE = "local.noti.message";
    public static final String TAG_NOTI_SOUND_ID = "local.noti.soundId";

    @Override
    public void onReceive(final Context context, Intent intent) {

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();        
        Intent i = pm.getLaunchIntentForPackage(packageName).setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
        
        // If the extra is missing, 0 is used.
        int messageId = intent.getIntExtra(TAG_NOTI_MESSAGE_ID, 0);
        LogUtil.d("dev_a@ notification received: " + messageId);

        String message = intent.getStringExtra(TAG_NOTI_MESSAGE);
        String soundId = intent.getStringExtra(TAG_NOTI_SOUND_ID);
        soundId = GCMIntentService.prepareFileName(soundId);

        int icon = 0;
        try {
            // If the package lookup fails, the icon stays 0.
            icon = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0).icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String applicationName = pm.getApplicationLabel(context.getApplicationInfo()).toString();

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification(icon, message, System.currentTimeMillis());
        n.setLatestEventInfo(context.getApplicationContext(), applicationName, message, contentIntent);

        // 通知音が鳴る設定の場合のみ、再生します
        if (GCMIntentService.isNotiSeEnable(context) == false
                || GCMIntentService.isNotiSeEnable(context) == true && SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_NOTI_SE)) {

            // Sound is applied when the sound-setting check is off, or when it is on and the
            // user's KEY_NOTI_SE switch is enabled. A null URI for the sound name falls back to
            // the system default sound.
            Uri u = GCMIntentService.getNotiSoundUriFromSoundName(context, soundId);

            if (u != null)
                n.sound = u;
            else
                n.defaults |= Notification.DEFAULT_SOUND;
        }

        nm.notify(0, n);
    }

}
