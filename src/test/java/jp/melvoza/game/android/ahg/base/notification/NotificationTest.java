/*
 * Checks both notification paths under Robolectric. A local notification is scheduled through
 * LocalNotificationManager as an AlarmManager alarm. The test fires that alarm and runs the main
 * looper, then reads the posted notification's text and title. FCM messages are fed straight into
 * FcmListenerService.onMessageReceived, and the notification shadow shows what was posted, where
 * its tap leads, and that a message with no title posts nothing.
 */
package jp.melvoza.game.android.ahg.base.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import jp.melvoza.game.android.ahg.base.application.CustomApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Local notifications (alarm -> receiver -> notification) and FCM messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class NotificationTest {
    private Application app;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void localNotificationFiresAtItsTimeAndPostsTheDecodedMessage() {
        // One minute ahead; the scheduled alarm must carry exactly this trigger time.
        long at = System.currentTimeMillis() + 60000;
        // The message is passed percent-encoded and must be posted decoded; the title is not among
        // the arguments, yet the posted one is fixed.
        LocalNotificationManager.setLocalNotification(7, "%E3%82%AF%E3%82%A8%E3%82%B9%E3%83%88%E5%AE%8C%E4%BA%86", at, "se_tap", app);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());
        shadowOf(alarms).fireAlarm(alarm);
        // The fired alarm's work reaches the main looper, and idling runs it before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idle();

        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("クエスト完了", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("vcard", posted.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void secondPushBeforeATapOpensTheSecondPushsUrl() {
        FcmListenerService service = Robolectric.setupService(FcmListenerService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("title", "t").addData("message", "Summer event").addData("url", "http://127.0.0.1:18765/event/summer").build());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .addData("title", "t").addData("message", "New pack").addData("url", "http://127.0.0.1:18765/shop/pack?id=5").build());

        // After two messages the second one's text is shown, and the tap intent must carry the
        // second URL, read back through getUrlExtra.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("New pack", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("http://127.0.0.1:18765/shop/pack?id=5", FcmListenerService.getUrlExtra(tap));
    }

    @Test
    public void fcmMessageWithoutTitleShowsNothing() {
        // A message with text but no title must leave the notification manager empty.
        Robolectric.setupService(FcmListenerService.class)
                .onMessageReceived(new RemoteMessage.Builder("sender@fcm").addData("message", "x").build());
        assertEquals(0, shadowOf(notifications).size());
    }
}
