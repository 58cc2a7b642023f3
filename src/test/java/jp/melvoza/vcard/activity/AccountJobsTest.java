/*
 * Drives the account flows end to end through AppRun. Each test boots the game screen from the
 * launcher, fires the page's bridge calls and waits on the URLs the WebView is told to load. The
 * login and logout dialogs are played by handing their WebViewClient the URLs a real page would
 * reach; the first login redirect is fetched from the local server. Tests change server state
 * (maintenance, closure, bans) and the close check setting, and tearDown puts both back.
 */
package jp.melvoza.vcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import com.solvoria.android.sdk.common.Constants;
import com.solvoria.android.sdk.common.LogoutDialogFragment;
import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.dialog.AbstractWebDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import sun.misc.Unsafe;

import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.purchase.PlayStoreForTests;
import jp.melvoza.vcard.R;
import standin.CaBaseRoutes;
import standin.GameApiRoutes;

/** The game screen's account jobs, run from the launcher as a user does; the Melvoza login page is played by the test. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() throws Exception {
        // Reopens the game routes first, undoing any close, maintain or ban from the test, then
        // turns the close check off before ending the run.
        GameApiRoutes.running().reopen();
        closeCheck(false);
        run.end();
    }

    @Test
    public void startNewRegistersAndLogsInANewUser() {
        startNew();
        assertTrue(AHGUserData.isAlreadyLogin(run.app));
        // The stored user id must be the one the routes assign to the token the app now holds.
        assertEquals(CaBaseRoutes.userIdOf(CaBaseApi.getUserToken()), AHGUserData.getAHGParrotUser(run.app).parrotUserId);
    }

    @Test
    public void bootOfALoggedInUserLogsStraightIn() {
        startNew();
        // Marks where the second boot's URLs start in loaded, so the check below sees only those
        // and not the first boot's.
        int before = run.loaded.size();
        run.gameScreen();
        run.waitFor(() -> run.lastUrl().contains("/mypage"));
        // A logged-in user's boot must reach mypage without passing any migration page.
        assertFalse(run.loaded.subList(before, run.loaded.size()).toString().contains("/app/migration"));
    }

    @Test
    public void closedServiceShowsTheRefundEndPageAfterTheRefundPeriod() throws Exception {
        closeCheck(true);
        // close(false) sends the boot to the refund end page, while close(true), used in the tests
        // below, sends it to the refund login page.
        GameApiRoutes.running().close(false);
        run.gameScreen();
        assertEquals("http://127.0.0.1:18765/refund/end", run.lastUrl());
    }

    @Test
    public void refundLoginTakesTheMelvozaAccountToTheRefundPage() throws Exception {
        closeCheck(true);
        GameApiRoutes.running().close(true);
        MainActivity main = run.gameScreen();
        assertEquals("http://127.0.0.1:18765/refund/login", run.lastUrl());

        // refundLogin opens the login dialog; passing a null redirect has playLogin fetch a new
        // account from the server.
        assertTrue(run.bridge("refundLogin", "{\"callbackId\":1}"));
        playLogin(main, null);
        playLogout(main);
        run.waitFor(() -> run.lastUrl().endsWith("/app/migration-complete-for-refund-login.html"));

        assertTrue(run.bridge("refundMargeFinish", "{\"callbackId\":2}"));
        String parrotId = AHGUserData.getAHGParrotUser(run.app).parrotUserId;
        // userId is the game user after the merge, and android=0&ios=0 because this user bought no
        // coins.
        run.waitFor(() -> run.lastUrl().startsWith("http://127.0.0.1:18765/refund/check?userId=" + parrotId + "&android=0&ios=0"));
        // No bridge call along the way may have been answered as unsupported.
        assertFalse(run.loaded.toString().contains("unsupported"));
    }

    @Test
    public void closedServiceShowsABuyerTheRefundPageWithThePaidCoinsBoughtOnPlay() throws Exception {
        MainActivity main = startNew();
        // Registering a birthday takes the page to the coin list, where the purchase below starts.
        run.bridge("registBirthday", "{\"year\":1990,\"month\":1,\"day\":1}");
        run.waitFor(() -> run.lastUrl().endsWith("/app/coin-list.html"));
        // Installed only now, with the game screen as host, so the helper the purchase goes
        // through is the one wired to this store.
        PlayStoreForTests store = PlayStoreForTests.install(main).sells("jp.melvoza.vcard.coin120", "\uffe5120");
        // Setting userPaysFor makes the purchase screen succeed instead of cancelling.
        store.userPaysFor = "jp.melvoza.vcard.coin120";
        run.bridge("purchaseCoin", "{\"productId\":\"jp.melvoza.vcard.coin120\",\"callbackId\":2}");
        // Waits for the page's purchase callback, which only comes once the posted purchase result
        // has run on the main looper.
        run.callback(2);

        closeCheck(true);
        GameApiRoutes.running().close(true);
        run.gameScreen();
        // coin120 gives 12 paid coins (stubs/server/standin/products.json)
        assertEquals("http://127.0.0.1:18765/refund/check?userId=" + AHGUserData.getAHGParrotUser(run.app).parrotUserId
                + "&android=12&ios=0", run.lastUrl());
    }

    @Test
    public void oldUserAgreesSignsInAndIsMigrated() throws Exception {
        MainActivity main = run.gameScreen();
        assertTrue(run.bridge("agreeWithTerms", "{\"callbackId\":1}"));
        assertTrue(run.lastUrl(), run.lastUrl().endsWith("/app/migration-start.html"));

        assertTrue(run.bridge("startWithOldUser", "{\"callbackId\":2}"));
        playLogin(main, null);
        playLogout(main);
        run.waitFor(() -> run.lastUrl().endsWith("/app/migration-complete.html"));
        // the Melvoza account's coins were exchanged into the game balance on the way
        assertTrue(run.bridge("getBalanceData", "{\"callbackId\":4}"));
        assertEquals(35, new org.json.JSONObject(run.callback(4)).getInt("totalBalance"));
        assertTrue(run.bridge("startGame", "{\"callbackId\":3}"));
        run.waitFor(() -> run.lastUrl().contains("/mypage"));
        // After migration the account's id is stored with the user data.
        assertFalse(AHGUserData.getAHGMelvozaUser(run.app).asId.isEmpty());
    }

    @Test
    public void backupToTheMelvozaAccountSucceedsOnceThenFails() throws Exception {
        MainActivity main = startNew();
        assertTrue(run.bridge("backupMelvozaNative", "{\"callbackId\":1}"));
        // Keeps the first login's redirect so the second login below can present the same account.
        String redirect = playLogin(main, null);
        playLogout(main);
        run.waitFor(() -> run.lastUrl().endsWith("/app/migration-setting-complete.html"));

        // the same account again: it holds this user's backup already
        assertTrue(run.bridge("backupMelvozaNative", "{\"callbackId\":2}"));
        // Handing over the saved redirect skips the server fetch, which would give out a new
        // account.
        playLogin(main, redirect);
        playLogout(main);
        run.waitFor(() -> run.lastUrl().endsWith("/app/migration-setting-failed.html"));
    }

    @Test
    public void debugLogoutFromTheMenuEndsTheLogin() {
        MainActivity main = startNew();
        // Menu.FIRST + 1 is the debug logout item; clicking it finishes the screen.
        assertTrue(shadowOf(main).clickMenuItem(Menu.FIRST + 1));
        assertTrue(main.isFinishing());
        run.gameScreen();
        // With the login gone, the next boot lands on the first-boot terms page again.
        assertTrue(run.lastUrl(), run.lastUrl().endsWith("/app/migration-term-confirmation.html"));
    }

    @Test
    public void gameApiErrorsTakeTheUserBackToTheStartPageDialog() {
        startNew();
        GameApiRoutes.running().maintain();
        assertEquals(run.app.getString(R.string.maintenanceDefaultMessage), startPageDialogAfterBoot());

        // Reopens before banning, so the next boot gets past maintenance and meets the ban
        // instead.
        GameApiRoutes.running().reopen();
        GameApiRoutes.running().ban(AHGUserData.getAHGParrotUser(run.app).parrotUserId);
        assertEquals(run.app.getString(R.string.authErrorMessageUserBan), startPageDialogAfterBoot());
    }

    @Test
    public void getBaseUrlAnswersTheSiteUrl() {
        run.gameScreen();
        assertTrue(run.bridge("getBaseUrl", "{\"callbackId\":4}"));
        assertEquals("{baseUrl:'http://127.0.0.1:18765'}", run.callback(4));
    }

    /** Sets the close check setting (GameSetting.ENABLE_CLOSE_CHECK), which the app reads once from game.properties. */
    private static void closeCheck(boolean on) throws Exception {
        // getField finds only public fields, so ENABLE_CLOSE_CHECK has to stay public for this
        // lookup.
        Field field = GameSetting.class.getField("ENABLE_CLOSE_CHECK");
        field.get(null); // loads the settings first, or they would overwrite the value set here
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        Unsafe unsafe = (Unsafe) theUnsafe.get(null);
        // Writes straight into the static field's slot without going through Field.set; on is
        // autoboxed, so the field has to hold a Boolean object.
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), on);
    }

    private MainActivity startNew() {
        MainActivity main = run.gameScreen();
        assertTrue(run.bridge("startNew", "{\"callbackId\":1}"));
        run.waitFor(() -> run.lastUrl().contains("/mypage"));
        return main;
    }

    /** Boots the game screen, which goes back to the start page; returns the message of the start page's dialog. */
    private String startPageDialogAfterBoot() {
        // Uses openGameScreen, not gameScreen, because gameScreen would wait for a page load that
        // this boot need not make before it returns to the start page.
        run.openGameScreen();
        Intent back = run.nextActivity(StartPageActivity.class);
        // The start page is built from the intent the app sent, which carries the error that it
        // then shows as a dialog.
        Robolectric.buildActivity(StartPageActivity.class, back).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** Plays the Melvoza login page: hands the dialog's client the authorize redirect (a new account), or a former one. */
    private String playLogin(MainActivity main, String redirect) throws Exception {
        // Waits for the login dialog's WebView to have a page URL, which the fetch below reads.
        WebView web = dialogWebView(main, false);
        if (redirect == null) {
            HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
            // Redirects are not followed, so the 302's Location, the authorize redirect, can be
            // read and handed over instead.
            page.setInstanceFollowRedirects(false);
            assertEquals(302, page.getResponseCode());
            redirect = page.getHeaderField("Location");
            page.disconnect();
        }
        // Reporting the redirect as a page start is how the dialog's client learns the login
        // result, as it would from a real WebView.
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
        return redirect;
    }

    /** Plays the logout page: its script goes to the logout success URL. */
    private void playLogout(MainActivity main) {
        WebView web = dialogWebView(main, true);
        // The logout page's script would navigate to this success URL under the frontend server.
        shadowOf(web).getWebViewClient().onPageStarted(web, Constants.FRONTEND_SERVER_URL + "api/native/logout_success", null);
    }

    private WebView dialogWebView(MainActivity main, boolean logout) {
        // A one-element array lets the wait lambda hand the fragment out.
        AbstractWebDialogFragment[] dialog = new AbstractWebDialogFragment[1];
        run.waitFor(() -> {
            dialog[0] = (AbstractWebDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_tag");
            // The login and logout dialogs are looked up under the same tag, so the fragment must
            // also be the wanted kind; a login dialog must have loaded its URL as well.
            return dialog[0] != null && dialog[0].getWebView() != null && (dialog[0] instanceof LogoutDialogFragment) == logout
                    && (logout || shadowOf(dialog[0].getWebView()).getLastLoadedUrl() != null);
        });
        return dialog[0].getWebView();
    }
}
