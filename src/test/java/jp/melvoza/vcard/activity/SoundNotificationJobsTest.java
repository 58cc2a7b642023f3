/*
 * Drives the game's sound and notification jobs end to end through an AppRun, which opens the game
 * screen, passes page bridge calls by name with a JSON argument and returns what the page's
 * callback received. Every test builds a fresh AppRun in setUp and ends it in tearDown, while BGM
 * state is read from the static bgmController and the volume manager singleton of the base
 * library. Sound effects are checked on the SoundPool reached by reflection, local notifications
 * through Robolectric's alarm shadow, and a push message by walking its tap intent through the
 * notification, splash and start activities back into the game screen.
 */
package jp.melvoza.vcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;

import jp.melvoza.game.android.ahg.base.activity.AbstractMainActivity;
import jp.melvoza.game.android.ahg.base.application.CustomApplication;
import jp.melvoza.game.android.ahg.base.manager.BgmVolumeManager;
import jp.melvoza.game.android.ahg.base.manager.SoundEffectManager;
import jp.melvoza.game.android.ahg.base.notification.FcmListenerService;
import jp.melvoza.game.android.ahg.base.notification.OpenNotificationActivity;
import jp.melvoza.game.android.ahg.base.widget.BgmController;
import jp.melvoza.vcard.R;

/** Sound and notifications through the game screen, run from the launcher as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SoundNotificationJobsTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Every media source gets a 60000 ms duration and no preparation delay, so Robolectric's
        // MediaPlayer shadow can prepare and play the BGM files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        run.end();
    }

    @Test
    public void pagePlaysAndStopsBgmAtItsVolume() {
        run.gameScreen();
        BgmController bgm = CustomApplication.bgmController;
        run.bridge("playBackgroundMusic", "{\"bgmId\":\"BGM_Battle\",\"volume\":\"0.5\"}");
        // The page asks for "BGM_Battle" but the controller reports the file name in lower case,
        // "bgm_battle", so the check uses that form.
        run.waitFor(() -> bgm.isPlaying() && "bgm_battle".equals(bgm.getCurrentSoundFileName()));
        // The volume the page sent as the string "0.5" ends up in the shared volume manager as a
        // float, compared within 0.001.
        assertEquals(0.5f, BgmVolumeManager.getInstance().getVolume(), 0.001f);

        // a fade without its time is refused, and the next fade still runs; it ends at the
        // page's volume, keeps it, and then answers the page's callback
        run.bridge("fadeBackgroundMusic", "{\"callbackId\":2,\"toVolume\":\"0.1\"}");
        run.bridge("fadeBackgroundMusic", "{\"callbackId\":3,\"toVolume\":\"0.1\",\"fadeTime\":\"0.3\",\"saveVolume\":true}");
        // The second fade answers its callback with the text null, and since it set saveVolume the
        // manager keeps its target 0.1 instead of the 0.5 set above.
        assertEquals("null", run.callback(3));
        assertEquals(0.1f, BgmVolumeManager.getInstance().getVolume(), 0.001f);

        run.bridge("stopBGM", "{}");
        // Stopping is checked right after the bridge call, without waitFor.
        assertFalse(bgm.isPlaying());
    }

    @Test
    public void pageSwitchesAndReadsSoundStates() {
        run.gameScreen();
        run.bridge("switchBgmState", "{}");
        run.bridge("switchNotificationState", "{}");
        run.bridge("getBgmState", "{\"callbackId\":1}");
        run.bridge("getSeState", "{\"callbackId\":2}");
        run.bridge("getNotificationState", "{\"callbackId\":3}");
        // Each switch flips its state once from the start, so BGM and notifications, switched
        // once, read false, while SE, not switched, reads true.
        assertEquals("{state:false}", run.callback(1));
        assertEquals("{state:true}", run.callback(2));
        assertEquals("{state:false}", run.callback(3));

        run.bridge("switchSeState", "{}");
        run.bridge("switchUnitSoundState", "{\"callbackId\":4,\"state\":true}");
        // With SE switched off, BGM still off and switchUnitSoundState given true, both states
        // come back on: BGM false to true and SE false to true.
        assertEquals("{status:'success'}", run.callback(4));
        run.bridge("getBgmState", "{\"callbackId\":5}");
        run.bridge("getSeState", "{\"callbackId\":6}");
        assertEquals("{state:true}", run.callback(5));
        assertEquals("{state:true}", run.callback(6));
    }

    @Test
    public void pagePlaysSoundEffectsUntilStopped() throws Exception {
        MainActivity main = run.gameScreen();
        run.bridge("playSoundEffect", "{\"seId\":\"se_tap\"}");
        SoundPool pool = soundPool(main);
        // The shadow pool finishes no loads by itself, so the test reports se_tap as loaded before
        // checking that it was played.
        shadowOf(pool).notifyResourceLoaded(R.raw.se_tap, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.se_tap));

        run.bridge("stopAllSound", "{}");
        // Stopping all sound leaves a different SoundPool object in the manager, so the check is
        // on identity, not on what is playing.
        assertTrue(soundPool(main) != pool);
    }

    @Test
    public void pageUrlsChooseTheBgmFromBgmJson() {
        MainActivity main = run.gameScreen();
        BgmController bgm = CustomApplication.bgmController;
        WebView web = AppRun.webView(main.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:18765/quest/battle", null);
        // A quest battle URL selects its track from bgm.json, here the entry with id 1.
        run.waitFor(() -> bgm.isPlaying() && bgm.getCurrentBgmJsonId() == 1);

        // a BGM named by the page replaces the bgm.json track
        run.bridge("playBackgroundMusic", "{\"bgmId\":\"bgm_title\"}");
        run.waitFor(() -> bgm.isPlaying() && "bgm_title".equals(bgm.getCurrentSoundFileName()));
        // A page-named BGM clears the bgm.json id to -1.
        assertEquals(-1, bgm.getCurrentBgmJsonId());

        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:18765/movie/op", null);
        assertFalse(bgm.isPlaying());
    }

    @Test
    public void localNotificationFromThePageIsPostedWhenItsAlarmFires() throws Exception {
        run.gameScreen();
        long at = System.currentTimeMillis() + 60000;
        run.bridge("setLocalNotification", "{\"messageId\":3,\"message\":\"Stamina full\",\"notificationTime\":" + at + ",\"soundId\":\"push_sound\"}");
        run.bridge("setLocalNotification", "{\"messageId\":4,\"message\":\"Event\",\"notificationTime\":" + at + ",\"soundId\":\"push_sound\"}");
        run.bridge("cancelLocalNotification", "{\"messageId\":4}");
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Two notifications at the same time with one cancelled by messageId leave exactly one
        // alarm, set to the requested millisecond.
        assertEquals(1, alarms.size());
        assertEquals(at, alarms.get(0).getTriggerAtMs());

        alarms.get(0).operation.send();
        // Sending the alarm's PendingIntent fires it as the alarm manager would; idling the main
        // looper delivers it before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = notifications().get(0);
        assertEquals("Stamina full", shadowOf(posted).getContentText().toString());
        assertEquals(run.app.getString(R.string.app_name), shadowOf(posted).getContentTitle().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channelImportance(posted));
    }

    @Test
    public void pushMessageOpensItsUrlInTheGameScreen() throws Exception {
        run.gameScreen();
        String url = "http://127.0.0.1:18765/event/42";
        // The service is created directly and given a RemoteMessage carrying title, message and
        // url data, as an FCM push would deliver.
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(new RemoteMessage.Builder("app@fcm")
                .addData("title", "Event").addData("message", "Event starts").addData("url", url).build());
        Notification posted = notifications().get(0);
        assertEquals("Event starts", shadowOf(posted).getContentText().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channelImportance(posted));

        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        Robolectric.buildActivity(OpenNotificationActivity.class, tapped).setup();
        Robolectric.buildActivity(SplashActivity.class, run.nextActivity(SplashActivity.class)).setup();
        Robolectric.buildActivity(StartPageActivity.class, run.nextActivity(StartPageActivity.class)).setup().get()
                .findViewById(R.id.startButton).performClick();
        // The start button's intent for MainActivity goes to the already open game screen as a new
        // intent, which then loads the pushed URL.
        run.game.newIntent(run.nextActivity(MainActivity.class));
        assertEquals(url, run.lastUrl());
    }

    /** Only channels of default importance or higher make a sound. */
    private int channelImportance(Notification posted) {
        return ((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(posted.getChannelId()).getImportance();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static SoundPool soundPool(MainActivity main) throws Exception {
        // Both fields are private and read by name, so renaming seMgr in AbstractMainActivity or
        // soundPool in SoundEffectManager breaks this at run time, not at compile time.
        Field manager = AbstractMainActivity.class.getDeclaredField("seMgr");
        manager.setAccessible(true);
        Field pool = SoundEffectManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return (SoundPool) pool.get(manager.get(main));
    }
}
