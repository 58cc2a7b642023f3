/*
 * Drives a minimal subclass of AbstractSplashActivity under Robolectric against a local server.
 * Each test sets that server's version, restriction and blacklist data before it builds the
 * activity. The test then pumps the main looper through waitFor or idle until the splash reaches
 * its outcome. The outcomes checked are the start of AbstractMainActivity, a network error dialog,
 * a forced store update, an optional update that can be dismissed, and a toast after a bad version
 * reply. Every route is keyed on the same package name.
 */
package jp.melvoza.game.android.ahg.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.api.NativeApi;
import jp.melvoza.game.android.ahg.base.application.CustomApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BaseRoutes;
import standin.StandInServer;

/** The splash of ahg.base: network check, version check and its dialogs, blacklist, then the next screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class SplashActivityTest {
    /**
     * Package name under which every route in this class publishes data; the forced-update test
     * also expects it inside the store link's data.
     */
    private static final String PACKAGE = "jp.melvoza.vcard";

    /** The concrete app's splash is not in the build yet: the base with no extra tasks. */
    public static class Splash extends AbstractSplashActivity {
        @Override
        protected List<Runnable> getSplashTask() {
            // An empty list adds no splash tasks of its own, so the tests see only the base
            // splash's steps.
            return Collections.emptyList();
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Default for every test: both version values are 1.0.0, so a test that changes nothing
        // sees an up-to-date app; tests that need an update republish before building the
        // activity.
        BaseRoutes.publishVersion(PACKAGE, "1.0.0", "1.0.0");
        BaseRoutes.restrictFunctions(PACKAGE);
    }

    @Test
    public void upToDateAppGoesToTheNextScreenAndKeepsTheBlacklist() {
        // Set before setup so the blacklist is already on the server when the splash asks for it.
        BaseRoutes.setBlacklist(PACKAGE, "shop.example.jp");
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();

        // Polled rather than read once, since the next screen starts only after posted work has
        // run on the main looper.
        Intent next = waitForNextActivity();
        assertEquals(AbstractMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // The blacklist may land after the next screen starts, so it is polled as well instead of
        // asserted at once.
        waitFor(() -> NativeApi.getBlackList().contains("shop.example.jp"));
    }

    @Test
    public void noNetworkShowsTheErrorDialogOnly() {
        // With no active network the dialog is already there right after setup, so it is read
        // without polling.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alertDialogNetworkErrorMessage), shadowOf(dialog).getMessage().toString());
        // Clicking and idling runs the button handler; the splash must finish without queuing any
        // next activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(splash.get().isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void requiredVersionForcesTheUpdateThroughTheStore() {
        BaseRoutes.publishVersion(PACKAGE, "2.0.0", "2.0.0");
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();

        AlertDialog dialog = waitForDialog();
        // The required-update dialog can't be cancelled, so its positive button is the only way
        // out.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The button's result is a VIEW intent whose data carries the package name.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains(PACKAGE));
        // Finishing comes after the store intent, so it is polled; the second
        // getNextStartedActivity check shows nothing was started after the store intent.
        waitFor(splash.get()::isFinishing);
        assertTrue(splash.get().isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cancellingTheOptionalUpdateDialogGoesOn() {
        // A newer first value over an unchanged second value gives the optional dialog instead of
        // the forced one.
        BaseRoutes.publishVersion(PACKAGE, "1.1.0", "1.0.0");
        Robolectric.buildActivity(Splash.class).setup();

        AlertDialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.alertDialogOptionUpdateMessage), shadowOf(dialog).getMessage().toString());
        // cancel(), the back-button path, must not stop the flow: the splash carries on to the
        // next screen.
        dialog.cancel();
        assertEquals(AbstractMainActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorEndsTheSplashWithAMessage() {
        // An unparsable version makes the check fail, so the splash shows the generic error toast
        // and finishes without starting a screen.
        BaseRoutes.publishVersion(PACKAGE, "not-a-version", "1");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        waitFor(splash::isFinishing);
        assertEquals(app.getString(R.string.messageFailedOtherError), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    private AlertDialog waitForDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent waitForNextActivity() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps the
        // first non-null read for the caller.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The splash works on its own threads and posts back to the main looper: run the looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // Ten-second limit; each round checks the condition first, then runs the looper and sleeps
        // 20 ms, and a timeout or interrupt fails the test with AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
