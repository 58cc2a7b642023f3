package jp.melvoza.vcard.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.solvoria.android.sdk.common.Solvoria;

import jp.co.cyberagent.base.ParrotBase;
import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.purchase.AHGPurchaseActivity;
import standin.BaseRoutes;
import standin.StandInServer;

/**
 * Test helper: runs the app as a user does, from the launcher, against the stand-in server, and plays the game
 * page's part (the WebView loads nothing under Robolectric) by handing its WebViewClient the URLs the page would
 * go to.
 */
final class AppRun {
    static final String PACKAGE = "jp.melvoza.vcard";

    final Application app;
    /** every URL the game WebView was told to load, javascript: callbacks included, in order */
    final List<String> loaded = new ArrayList<>();
    /** the game screen's controller, for intents that reach the running screen (onNewIntent) */
    ActivityController<MainActivity> game;
    private WebView web;
    /** the coin shop's spinner activity, started and ended as the system does when the shop asks */
    ActivityController<AHGPurchaseActivity> spinner;

    AppRun() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BaseRoutes.publishVersion(PACKAGE, "1.0.0", "1.0.0");
        BaseRoutes.restrictFunctions(PACKAGE);
        // a fresh process: the app's user caches start empty
        ReflectionHelpers.setStaticField(AHGUserData.class, "mParrotUser", null);
        ReflectionHelpers.setStaticField(AHGUserData.class, "mMelvozaUser", null);
        ReflectionHelpers.setStaticField(ParrotBase.class, "mUserToken", null);
    }

    /**
     * The process ends (call it after each test): the SDKs' process-wide state goes with it, so that the next test's
     * Application starts them again as a new process does.
     */
    void end() {
        if (spinner != null && !spinner.get().isDestroyed()) {
            spinner.pause().stop().destroy();
        }
        Solvoria.create(app).notifyDialogDismiss();
        Solvoria.destroy();
        ReflectionHelpers.setStaticField(ParrotBase.class, "mDevice", null);
        CaBaseApi.destroy();
    }

    /** Launcher -> splash -> start page. */
    StartPageActivity startPage() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(StartPageActivity.class, nextActivity(StartPageActivity.class)).setup().get();
    }

    /** Start page -> start button -> the game screen, booted until its WebView loads a page. */
    MainActivity gameScreen() {
        MainActivity main = openGameScreen();
        waitFor(() -> lastUrl().startsWith("http"));
        return main;
    }

    /** Start page -> start button -> the game screen, as it starts to boot. */
    MainActivity openGameScreen() {
        startPage().findViewById(jp.melvoza.vcard.R.id.startButton).performClick();
        game = Robolectric.buildActivity(MainActivity.class, nextActivity(MainActivity.class)).setup();
        MainActivity main = game.get();
        web = webView(main.getWindow().getDecorView());
        assertNotNull("no game WebView", web);
        return main;
    }

    /** The next activity the app started, which must be of the given class. */
    Intent nextActivity(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent() != null && type.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** Hands the page's bridge call to the WebViewClient, as the page's script does. */
    boolean bridge(String method, String paramsJson) {
        String url = "native-bridge://?{\"method\":\"" + method + "\",\"params\":" + paramsJson + "}";
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        noteUrl();
        return handled;
    }

    /** Waits for the page's JS callback with the given id and returns its JSON argument. */
    String callback(int callbackId) {
        String suffix = "," + callbackId + ");";
        String[] found = new String[1];
        waitFor(() -> {
            for (String url : loaded) {
                if (url.startsWith("javascript:nativeBridge.executeCallback(") && url.endsWith(suffix)) {
                    found[0] = url.substring("javascript:nativeBridge.executeCallback(".length(), url.length() - suffix.length());
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    String lastUrl() {
        return String.valueOf(shadowOf(web).getLastLoadedUrl());
    }

    /** Idles the main looper task by task, noting each URL the WebView was told to load, until the condition holds. */
    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                // the looper's clock moves with the real one, so that delayed posts (fades, splash delays) come due
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
            noteUrl();
            playSpinner();
        }
    }

    private void playSpinner() {
        if (spinner != null && spinner.get().isFinishing() && !spinner.get().isDestroyed()) {
            spinner.pause().stop().destroy();
        }
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null && next.getComponent() != null
                && AHGPurchaseActivity.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(app).getNextStartedActivity();
            if (spinner == null || spinner.get().isDestroyed()) {
                spinner = Robolectric.buildActivity(AHGPurchaseActivity.class, next).setup();
            }
        }
    }

    private void noteUrl() {
        if (web != null) {
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && (loaded.isEmpty() || !loaded.get(loaded.size() - 1).equals(url))) {
                loaded.add(url);
            }
        }
    }

    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = webView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
