/*
 * Exercises the start page, game screen, landing page and opening movie, mostly through AppRun,
 * and checks what each user action leads to: sounds played, dialogs shown, activities started,
 * files deleted or mailed. The media tests first register a ShadowMediaPlayer info provider and a
 * create listener, so players can start and can be collected. The mail tests first register a mail
 * app with the package manager, then read the app's chooser intent back from the started
 * activities.
 */
package jp.melvoza.vcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import androidx.core.content.FileProvider;

import jp.melvoza.game.android.ahg.base.activity.OpeningMovieActivity;
import jp.melvoza.vcard.R;
import jp.melvoza.vcard.receiver.InvitedReceiver;

/** The app's screens and chrome, run from the launcher as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.end();
    }

    @Test
    public void startPagePlaysItsBgm() {
        List<android.media.MediaPlayer> players = new ArrayList<>();
        // Gives every media source a length of 60000 ms and no preparation delay, so any player
        // the screen creates can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Collects each player as it is made, so the check can look for one that is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        run.startPage();
        assertTrue(players.stream().anyMatch(android.media.MediaPlayer::isPlaying));
    }

    @Test
    public void startPageShowsTheErrorHandedOverOnlyWithAMessage() {
        Intent titleOnly = new Intent(run.app, StartPageActivity.class).putExtra(StartPageActivity.INTENT_EXTRA_ERROR_MESSAGE_TITLE, "T");
        Robolectric.buildActivity(StartPageActivity.class, titleOnly).setup();
        // A title without a message id shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A copy of the title-only intent with a message id added; now the dialog shows both the
        // title and the message.
        Intent error = new Intent(titleOnly).putExtra(StartPageActivity.INTENT_EXTRA_ERROR_MESSAGE_ID, R.string.authErrorMessageUserCheckFail);
        Robolectric.buildActivity(StartPageActivity.class, error).setup();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("T", dialog.getTitle().toString());
        assertEquals(run.app.getString(R.string.authErrorMessageUserCheckFail), dialog.getMessage().toString());
    }

    @Test
    public void backToInitialPageReturnsToTheStartPage() {
        MainActivity main = run.gameScreen();
        assertTrue(run.bridge("backToInitialPage", "{}"));
        // A plain return to the start page carries no error message.
        assertFalse(run.nextActivity(StartPageActivity.class).hasExtra(StartPageActivity.INTENT_EXTRA_ERROR_MESSAGE_ID));
        assertTrue(main.isFinishing());
    }

    @Test
    public void inquiryButtonMailsSupportWithTheEncryptedLog() throws Exception {
        // Registered before the click, so the inquiry's chooser has a mail target.
        installMailApp();
        run.startPage().findViewById(R.id.inquiryButton).performClick();
        assertSupportMail(sentMail());
    }

    @Test
    public void mailToSupportFromThePageMailsSupportWithTheLog() throws Exception {
        installMailApp();
        run.gameScreen();
        assertTrue(run.bridge("mailToSupport", "{}"));
        assertSupportMail(sentMail());
    }

    @Test
    public void mailtoFromThePageMailsTheGivenAddress() throws Exception {
        installMailApp();
        run.gameScreen();
        run.bridge("mailto", "{\"address\":\"fan@club.example\",\"subject\":\"Hello\",\"message\":\"Nice game\"}");
        Intent mail = sentMail();
        assertEquals("fan@club.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Nice game", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void clearCacheAsksThenDeletesTheCache() throws Exception {
        File cached = new File(run.app.getCacheDir(), "page/img.png");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        run.startPage().findViewById(R.id.cacheClearButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling must leave the cached file; idling runs whatever the click posted before the
        // check.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cached.exists());

        // The same dialog's positive button confirms; after idling, the file is gone and a
        // completion dialog is the latest one.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        assertEquals(run.app.getString(R.string.clearCacheDialogCompleteMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void footerButtonsLoadTheirPagesAndLongPressTogglesTheDebugBar() {
        MainActivity main = run.gameScreen();
        // Button 4 loads mypage, button 5 loads the settings page, and button 3 reloads the
        // current page exactly once.
        main.findViewById(R.id.footerLinkButton4).performClick();
        assertTrue(run.lastUrl(), run.lastUrl().endsWith("/mypage"));
        main.findViewById(R.id.footerLinkButton5).performClick();
        assertTrue(run.lastUrl(), run.lastUrl().endsWith("/native-app/setting"));
        main.findViewById(R.id.footerLinkButton3).performClick();
        assertEquals(1, shadowOf(AppRun.webView(main.getWindow().getDecorView())).getReloadInvocations());

        View debugBar = main.findViewById(jp.melvoza.game.android.ahg.base.R.id.debugText);
        // Compared with the state before the long press, so the check holds whichever way the bar
        // starts.
        boolean shown = debugBar.isShown();
        main.findViewById(R.id.footerLinkButton5).performLongClick();
        assertNotEquals(shown, debugBar.isShown());
    }

    @Test
    public void backKeyOnAnExitPageAsksAndFinishes() {
        MainActivity main = run.gameScreen();
        // Loads mypage first, so the back key meets an exit page and asks before finishing.
        main.findViewById(R.id.footerLinkButton4).performClick();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Confirming the dialog finishes the screen once the looper runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rulesMenuOpensTheRulesPage() {
        MainActivity main = run.gameScreen();
        // Menu.FIRST is the rules item; it starts an activity that views RULES_URL.
        shadowOf(main).clickMenuItem(android.view.Menu.FIRST);
        Intent rules = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Uri.parse(jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting.RULES_URL), rules.getData());
    }

    @Test
    public void reviewDialogShowsAfterTheTriggerCountOfBoots() {
        // Presets the stored boot count so that this boot is the one that shows the review dialog.
        run.app.getSharedPreferences("jp.melvoza.game.android.ahg.manager.ReviewDialogManager.BOOT_PREF", Context.MODE_PRIVATE).edit()
                .putInt("jp.melvoza.game.android.ahg.manager.ReviewDialogManager.BOOT_COUNT", 10).commit();
        run.gameScreen();
        assertEquals(run.app.getString(jp.melvoza.game.android.ahg.base.R.string.reviewDialogTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void pageHidesTheToolBarAndRefreshesTheWebView() {
        MainActivity main = run.gameScreen();
        // Hiding the toolbar hides the whole footer.
        run.bridge("switchToolBarHidden", "{\"hidden\":true}");
        assertEquals(View.GONE, main.findViewById(R.id.footerLayout).getVisibility());

        String page = "http://127.0.0.1:18765/mypage";
        // The page's refresh loads exactly the URL it passed.
        run.bridge("refreshWebView", "{\"url\":\"" + page + "\"}");
        assertEquals(page, shadowOf(AppRun.webView(main.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void installReferrerFrmIdGoesIntoTheStartUrl() {
        // The referrer broadcast is handled before the boot; its frm_id is appended to the mypage
        // URL the new user lands on.
        run.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(AppRun.PACKAGE)
                .putExtra("referrer", "frm_id=ad42"));
        shadowOf(Looper.getMainLooper()).idle();
        run.gameScreen();
        // No callbackId is needed, because the test waits for the URL and not for a callback.
        run.bridge("startNew", "{}");
        run.waitFor(() -> run.lastUrl().contains("/mypage"));
        assertTrue(run.lastUrl(), run.lastUrl().endsWith("/mypage/?frm_id=ad42"));
    }

    @Test
    public void inviteLinkAndReferrerStoreTheInviteCode() {
        // An invite link that opens the splash stores its code.
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("vcard://invite?code=INV7"))).setup();
        assertEquals("INV7", InvitedReceiver.getCode(run.app));

        // A later install referrer that carries a code replaces the stored one.
        run.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(AppRun.PACKAGE)
                .putExtra("referrer", "code=REF9"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("REF9", InvitedReceiver.getCode(run.app));
    }

    @Test
    public void landingPageStartsTheGameAndPlaysVoices() {
        List<android.media.MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<LandingPageActivity> screen = Robolectric.buildActivity(LandingPageActivity.class).setup();
        LandingPageActivity landing = screen.get();
        // imageButton2 plays voice_001.
        landing.findViewById(R.id.imageButton2).performClick();
        assertTrue(players.stream().anyMatch(player -> player.isPlaying() && shadowOf(player).getSourceResId() == R.raw.voice_001));
        // leaving the screen silences the voice too, and coming back plays the voice on, not the BGM
        screen.pause();
        // Pausing leaves no player playing.
        assertTrue(players.stream().noneMatch(android.media.MediaPlayer::isPlaying));
        screen.resume();
        // After resuming, exactly one player is playing, and it is the voice.
        assertEquals(List.of(R.raw.voice_001), players.stream().filter(android.media.MediaPlayer::isPlaying)
                .map(player -> shadowOf(player).getSourceResId()).collect(Collectors.toList()));

        // imageButton1 starts the game screen and records in preferences that the landing page was
        // used.
        landing.findViewById(R.id.imageButton1).performClick();
        run.nextActivity(MainActivity.class);
        assertTrue(run.app.getSharedPreferences("lp_page_info", Context.MODE_PRIVATE).getBoolean("lp_on", false));
    }

    @Test
    public void openingMovieShowsSkipOnTouchAndSkips() {
        Intent intent = new Intent(run.app, OpeningMovieActivity.class)
                .putExtra(OpeningMovieActivity.INTENT_KEY_MOVIE, "android.resource://" + AppRun.PACKAGE + "/" + R.raw.op_se);
        OpeningMovieActivity movie = Robolectric.buildActivity(OpeningMovieActivity.class, intent).setup().windowFocusChanged(true)
                .windowFocusChanged(false).windowFocusChanged(true).get();
        ViewGroup main = movie.findViewById(jp.melvoza.game.android.ahg.base.R.id.main_view);
        // focus comes back, as after the notification shade, and the one skip button stays one
        Button skip = null;
        // Counts the Button children of the main view and keeps the last one as the skip button.
        int buttons = 0;
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof Button) {
                skip = (Button) main.getChildAt(i);
                buttons++;
            }
        }
        assertEquals(1, buttons);
        // The skip button starts hidden and shows on the first touch of the video.
        assertEquals(View.GONE, skip.getVisibility());
        // A bare ACTION_DOWN at (1, 1) on the video view.
        movie.findViewById(jp.melvoza.game.android.ahg.base.R.id.video_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertTrue(movie.isFinishing());
        // Skipping finishes the movie with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(movie).getResultCode());
    }

    /** A mail app on the device, for the app's mail chooser. */
    private void installMailApp() throws Exception {
        // FileProvider keeps its paths per authority in a static cache, which outlives one test's data folder
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // A compose activity in a made-up mail package, which sentMail later expects as the
        // target.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ShadowPackageManager pm = shadowOf(run.app.getPackageManager());
        pm.addActivityIfNotPresent(mail);
        // Filters for both ways of mailing, ACTION_SEND with message/rfc822 and ACTION_SENDTO with
        // mailto, so the app's mail intent resolves to this activity whichever one it uses.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("message/rfc822");
        pm.addIntentFilterForActivity(mail, send);
        IntentFilter sendTo = new IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, sendTo);
    }

    /** The mail the app handed to the mail app through the chooser. */
    private Intent sentMail() {
        Intent chooser = null;
        // Drains every started activity and keeps the last chooser among them, so other activities
        // started before it are skipped.
        for (Intent next; (next = shadowOf(run.app).getNextStartedActivity()) != null; ) {
            chooser = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : chooser;
        }
        assertNotNull("no mail chooser", chooser);
        // The intent inside the chooser is the mail itself, and it must target the registered mail
        // package.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", mail.getPackage());
        return mail;
    }

    private void assertSupportMail(Intent mail) throws Exception {
        assertEquals(run.app.getString(R.string.inquiryMailAddress), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is the inquiry subject with the app name appended.
        assertEquals(run.app.getString(jp.melvoza.game.android.ahg.R.string.inquiry_mail_subject) + run.app.getString(R.string.app_name),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log is attached through the app's FileProvider authority.
        assertEquals("jp.melvoza.vcard.fileprovider", log.getAuthority());
        // Maps the content path /attached_files/... to the attached_files folder under the app's
        // files directory.
        File attached = new File(run.app.getFilesDir(), log.getPath().replaceFirst("^/attached_files", "attached_files"));
        // Read as ISO-8859-1 so every byte maps to one char whatever the content; the encrypted
        // log must not be empty and must not contain the plain [user info] marker.
        String content = new String(Files.readAllBytes(attached.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.length() > 0);
        assertFalse(content.contains("[user info]"));
    }
}
