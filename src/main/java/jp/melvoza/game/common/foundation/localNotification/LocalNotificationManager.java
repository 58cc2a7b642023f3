/*
 * Schedules and cancels one-shot local notifications through AlarmManager, where each alarm fires
 * a broadcast to LocalNotificationReceiver carrying the message id, the decoded text and an
 * optional sound id as extras. The message id is also the PendingIntent request code, so
 * scheduling and cancelling with the same id address the same alarm.
 */
package jp.melvoza.game.common.foundation.localNotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.melvoza.game.common.foundation.util.LogUtil;

public class LocalNotificationManager {

	public static void setLocalNotification(int messageId, String message, long notificationTime, String soundId, Context context) {

        try {
            // The incoming message is URL-encoded, so "Hi%20there" becomes "Hi there"; an encoding
            // failure leaves an empty message.
            message = URLDecoder.decode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            message = "";
        }

        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(LocalNotificationReceiver.TAG_NOTI_MESSAGE_ID, messageId);
        intent.putExtra(LocalNotificationReceiver.TAG_NOTI_MESSAGE, message);
        if (soundId != null) intent.putExtra(LocalNotificationReceiver.TAG_NOTI_SOUND_ID, soundId);
        
        // FLAG_UPDATE_CURRENT with request code messageId means rescheduling the same id reuses
        // the PendingIntent with fresh extras, and set() then replaces the earlier alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP treats notificationTime as wall-clock epoch milliseconds and wakes the device
        // when the alarm fires.
        aManager.set(AlarmManager.RTC_WAKEUP, notificationTime, pIntent);

        LogUtil.d("dev_a@ setLocalNotification: " + messageId
                + " notificationTime[ms]: " + notificationTime
                + " message: " + message
                + " soundId: " + soundId);
    }

    public static void cancelLocalNotification(int messageId, Context context) {
        // PendingIntent matching ignores extras, so this intent needs only the same receiver class
        // and request code to find the alarm scheduled above.
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(LocalNotificationReceiver.TAG_NOTI_MESSAGE_ID, messageId);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, messageId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        aManager.cancel(pIntent);

        LogUtil.d("dev_a@ local notification canceled: " + messageId);
    }

}
