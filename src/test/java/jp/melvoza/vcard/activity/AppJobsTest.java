package jp.melvoza.vcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.BaseRoutes;
import standin.StandInServer;

/** The app's jobs, run from the launcher as a user does. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private static final String PACKAGE = "jp.melvoza.vcard";
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BaseRoutes.publishVersion(PACKAGE, "1.0.0", "1.0.0");
        BaseRoutes.restrictFunctions(PACKAGE);
    }

    @Test
    public void launcherGoesToTheStartPage() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitForNextActivity();
        assertEquals(StartPageActivity.class.getName(), next.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(StartPageActivity.class, next).setup().get();
        start.findViewById(jp.melvoza.vcard.R.id.startButton).performClick();
        Intent game = waitForNextActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
    }

    @Test
    public void firstBootShowsTheMigrationPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.webkit.WebView web = webView(main.getWindow().getDecorView());
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("/app/migration-term-confirmation.html"));
    }

    static android.webkit.WebView webView(android.view.View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = webView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent waitForNextActivity() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
