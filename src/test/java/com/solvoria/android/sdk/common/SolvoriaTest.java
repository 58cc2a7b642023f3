/*
 * Robolectric tests of the SDK's OAuth login and logout, token storage, bootstrap deep links and
 * token expiry, run against the local server started by StandInServer. Each test gets a fresh SDK
 * from Solvoria.create on a plain Application, plus a bare FragmentActivity whose fragment manager
 * hosts the login dialog. tearDown dismisses any dialog and destroys the SDK, so the next create
 * starts over. The page's part of each flow is played by hand: a URL is fetched or written out and
 * handed to the dialog's WebViewClient.onPageStarted. Callbacks answer from worker threads, so
 * await idles the main looper until the Answer is done.
 */
package com.solvoria.android.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.exception.ConflictAuthorizationException;
import com.solvoria.android.sdk.common.exception.SolvoriaException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

// the manifest's AppCustomApplication is built by another area; the SDK needs only an Application
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class SolvoriaTest {

    /** Hosts the SDK's dialogs, as the app's FragmentActivity does. */
    public static class HostActivity extends FragmentActivity {
    }

    /** Records the one answer a Solvoria.Callback gets. */
    static class Answer<T> implements Solvoria.Callback<T> {
        /**
         * Set by either callback, so await stops on success and on failure alike.
         */
        boolean done;
        T response;
        SolvoriaException failure;

        @Override
        public void onSuccess(T response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onFailure(SolvoriaException e) {
            failure = e;
            done = true;
        }
    }

    private Application app;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // as the manifest's permission does on a device, so the SDK watches the network
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Solvoria.create(app);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Solvoria.oAuth().notifyDialogDismiss();
        Solvoria.destroy();
    }

    @Test
    public void createSetsUpTheSdkFromTheSettings() {
        Solvoria solvoria = Solvoria.oAuth();
        // A second create returns the instance already made, the same one that oAuth() hands back.
        assertSame(solvoria, Solvoria.create(app));
        assertEquals("vcard", solvoria.getClientId());
        assertTrue(Solvoria.getUserAgent(), Solvoria.getUserAgent().endsWith(" AmbSdk/1.1 (2.9.4)"));
        assertTrue(Solvoria.getUserAgent().contains(" CaWebApp/1.1 (amb100vc;"));
        assertFalse(solvoria.hasOAuthToken());
    }

    @Test
    public void loginStoresTheTokenAndUserThatSurviveARestart() throws Exception {
        // on Wi-Fi the SDK's request pool grows from 3 threads to 4
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The broadcast tells the SDK about the Wi-Fi network set above; idling the main looper
        // delivers it before login starts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Answer<Result> answer = new Answer<>();
        String redirect = openLoginAndPlayThePage(answer);
        await(answer);
        assertNull(answer.failure);
        assertFalse(answer.response.isRegister);
        // The access token is cut out of the redirect URL; for example,
        // "...#access_token=abc&token_type=x" gives "abc".
        String accessToken = redirect.replaceAll(".*access_token=([^&]+).*", "$1");
        assertEquals(accessToken, Solvoria.oAuth().getOAuthToken().getAccessToken());
        String userId = Solvoria.oAuth().getLoginUserId();
        // The stored user id is an m followed by digits, such as m123.
        assertTrue(userId, userId.matches("m\\d+"));

        // Destroying the SDK and creating it again acts as a process restart, so the token and
        // user must come back from storage rather than memory.
        Solvoria.destroy();
        Solvoria restarted = Solvoria.create(app);
        assertTrue(restarted.hasOAuthToken());
        assertEquals(accessToken, restarted.getOAuthToken().getAccessToken());
        assertFalse(restarted.getOAuthToken().isExpired());
        assertEquals(userId, restarted.getLoginUserId());
    }

    @Test
    public void logoutClearsTheStoredUser() throws Exception {
        Answer<Result> login = new Answer<>();
        openLoginAndPlayThePage(login);
        await(login);
        assertTrue(Solvoria.oAuth().hasOAuthToken());

        Answer<Void> logout = new Answer<>();
        Solvoria.oAuth().logout(activity.getSupportFragmentManager(), logout);
        idle();
        // the logout page's script goes to the logout success URL
        WebView webView = dialog().getWebView();
        // Starting the logout success URL is what completes the logout; without it the callback is
        // never answered and await fails after 10 seconds.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, AuthUrls.logoutSuccessUrl, null);
        await(logout);
        assertNull(logout.failure);
        assertFalse(Solvoria.oAuth().hasOAuthToken());
        assertNull(Solvoria.oAuth().getLoginUserId());
    }

    @Test
    public void bootstrapLinkSavesFrmIdAndRestartsTheApp() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("amb100vc://bootstrap?frm_id=f42"));
        // The bootstrap link returns true: it saves frm_id, starts the bare scheme URI and
        // finishes the activity. A link to another host gets false.
        assertTrue(Solvoria.onNewIntent(activity, link));
        assertEquals("f42", BootstrapSchemeHandler.getFrmId(app));
        assertEquals(Uri.parse("amb100vc://"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());

        assertFalse(Solvoria.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("amb100vc://other"))));
    }

    @Test
    public void tokenExpiry() {
        // An expiry one millisecond in the past counts as expired, while computeExpire("3600")
        // gives a time ahead of now.
        assertTrue(new OAuthToken("a", "r", System.currentTimeMillis() - 1).isExpired());
        assertFalse(new OAuthToken("a", "r", OAuthToken.computeExpire("3600")).isExpired());
        // no expires_in: the token has no expiry
        assertFalse(new OAuthToken("a", "r", OAuthToken.computeExpire(null)).isExpired());
    }

    @Test
    public void backKeyCancelsTheLogin() {
        Answer<Result> answer = new Answer<>();
        Solvoria.oAuth().login(activity.getSupportFragmentManager(), answer);
        idle();
        AbstractOAuthDialogFragment dialog = dialog();
        // Back arrives as a key-up at the dialog's key listener, which fails the login with error
        // code 1002.
        dialog.onKey(dialog.getDialog(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(answer);
        assertEquals(1002, answer.failure.getErrorCode());
        assertFalse(Solvoria.oAuth().hasOAuthToken());
    }

    @Test
    public void errorRedirectFailsTheLogin() {
        Answer<Result> answer = new Answer<>();
        Solvoria.oAuth().login(activity.getSupportFragmentManager(), answer);
        idle();
        WebView webView = dialog().getWebView();
        shadowOf(webView).getWebViewClient().onPageStarted(webView,
                Config.REDIRECT_URL + "#error=access_denied&error_description=denied", null);
        await(answer);
        assertEquals(1103, answer.failure.getErrorCode());
        assertFalse(Solvoria.oAuth().hasOAuthToken());
    }

    @Test
    public void secondLoginWhileTheDialogIsOpenConflicts() {
        // The first dialog is still open when the second login arrives, so only the second
        // callback is checked for the conflict.
        Solvoria.oAuth().login(activity.getSupportFragmentManager(), new Answer<Result>());
        Answer<Result> second = new Answer<>();
        Solvoria.oAuth().login(activity.getSupportFragmentManager(), second);
        await(second);
        assertTrue(second.failure instanceof ConflictAuthorizationException);
    }

    /** Opens the login dialog and does what the authorize page does: its redirect goes to the dialog's client. */
    private String openLoginAndPlayThePage(Answer<Result> answer) throws Exception {
        Solvoria.oAuth().login(activity.getSupportFragmentManager(), answer);
        idle();
        WebView webView = dialog().getWebView();
        // Fetches the authorize URL the dialog loaded without following redirects, so the 302's
        // Location header is where the page would send the WebView.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String redirect = page.getHeaderField("Location");
        page.disconnect();
        // Handing that URL to the client's onPageStarted is how the dialog sees the redirect,
        // since the shadow WebView loads nothing itself.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);
        return redirect;
    }

    private AbstractOAuthDialogFragment dialog() {
        AbstractOAuthDialogFragment dialog =
                (AbstractOAuthDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_tag");
        assertNotNull(dialog);
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the callback is answered; replies come from the SDK's worker threads. */
    private static void await(Answer<?> answer) {
        // Fails after 10 seconds without an answer; each round idles the main looper, where
        // replies are posted, and then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!answer.done) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
