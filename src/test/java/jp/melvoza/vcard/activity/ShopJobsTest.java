package jp.melvoza.vcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import jp.melvoza.game.android.ahg.activity.AHGGamePurchase;
import jp.melvoza.game.android.ahg.base.logger.PurchaseFileSaveLogger;
import jp.melvoza.game.android.purchase.AHGPurchaseAlertDialogFragment;
import jp.melvoza.game.android.purchase.AHGPurchaseDialogFragment;
import jp.melvoza.game.android.purchase.PlayStoreForTests;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The coin shop's jobs run from the game screen of a new game user, as the page calls them. Billing is the real
 * library (no Play store here: unpaid) unless a test puts the test-only store under it. The CA Base plug-in keeps
 * the Parrot user token in static fields, so the tests of one run share a user: they count balances from where they
 * start, and the birthday test, which needs none stored yet, runs first by name.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopJobsTest {
    private static final String COIN_120 = "jp.melvoza.vcard.coin120";
    private static final String COIN_1200 = "jp.melvoza.vcard.coin1200";
    private static final String COIN_9800 = "jp.melvoza.vcard.coin9800";
    private static final String COIN_PAGE = "/app/coin-list.html";

    private AppRun run;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        main = run.gameScreen();
        run.bridge("startNew", "{}");
        run.waitFor(() -> run.lastUrl().contains("/mypage"));
        // the page finished loading: the silent re-grant finds no Play store here and says so
        pageFinished();
        errorShown();
        AHGPurchaseDialogFragment.dismissPurchaseDialog(main.getSupportFragmentManager());
        run.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(AHGPurchaseDialogFragment.TAG) == null);
    }

    @After
    public void tearDown() {
        run.end();
    }

    /** The WebView tells the app the page finished loading, as it does after every load. */
    private void pageFinished() {
        WebView web = AppRun.webView(main.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().onPageFinished(web, run.lastUrl());
    }

    private JSONObject balance(int callbackId) throws Exception {
        run.bridge("getBalanceData", "{\"callbackId\":" + callbackId + "}");
        return new JSONObject(run.callback(callbackId));
    }

    /** Registers a valid birthday from the page and waits until the app goes back to the coin page. */
    private void birthday(int year, int month, int day) {
        run.bridge("registBirthday", "{\"year\":" + year + ",\"month\":" + month + ",\"day\":" + day + "}");
        run.waitFor(() -> run.lastUrl().endsWith(COIN_PAGE) && (run.spinner == null || run.spinner.get().isDestroyed()));
    }

    /** The dialog the given fragment shows in the activity, once it shows. */
    private AlertDialog dialog(Supplier<FragmentActivity> activity, String tag) {
        AlertDialog[] dialog = new AlertDialog[1];
        run.waitFor(() -> {
            DialogFragment fragment = activity.get() == null ? null
                    : (DialogFragment) activity.get().getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && (dialog[0] = (AlertDialog) fragment.getDialog()) != null;
        });
        return dialog[0];
    }

    /** The user confirms the monthly amount alert over the shop's spinner; returns its message. */
    private String confirmAmount() {
        AlertDialog alert = dialog(() -> run.spinner == null ? null : run.spinner.get(), AHGPurchaseAlertDialogFragment.TAG);
        String message = shadowOf(alert).getMessage().toString();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return message;
    }

    private String errorShown() {
        return shadowOf(dialog(() -> main, AHGPurchaseDialogFragment.TAG)).getMessage().toString();
    }

    @Test
    public void birthdayAskedForByAPurchaseIsStoredWhenValidAndFutureOrImpossibleDatesGoToTheFailurePage() {
        run.bridge("purchaseCoin", "{\"productId\":\"" + COIN_120 + "\",\"callbackId\":1}");
        run.waitFor(() -> run.lastUrl().endsWith("/app/migration-birthday.html"));
        run.bridge("registBirthday", "{\"year\":" + (java.time.LocalDate.now().getYear() + 1) + ",\"month\":1,\"day\":1}");
        assertTrue(run.lastUrl(), run.lastUrl().endsWith("/app/migration-birthday-failed.html"));
        run.bridge("backToProductList", "{}");
        run.bridge("registBirthday", "{\"year\":2001,\"month\":2,\"day\":30}");
        assertTrue(run.lastUrl(), run.lastUrl().endsWith("/app/migration-birthday-failed.html"));
        birthday(2000, 1, 15);
        assertEquals(main.getString(jp.melvoza.vcard.R.string.registerBirthdaySuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productDataGivesThePageBalancesPriceMatchedProductsAndCampaigns() throws Exception {
        PlayStoreForTests.install(main).sells(COIN_120, "\uffe5120").sells(COIN_1200, "\uffe51,300");
        run.bridge("getProductData", "{\"callbackId\":2}");
        JSONObject page = new JSONObject(run.callback(2));
        assertEquals(page.getInt("purchasedBalance") + page.getInt("earnedBalance"), page.getInt("totalBalance"));
        // the 1200 yen product is left out: Play's price differs from the server's
        JSONArray products = page.getJSONArray("productList");
        assertEquals(1, products.length());
        assertEquals(COIN_120, products.getJSONObject(0).getString("productId"));
        assertEquals(12, products.getJSONObject(0).getInt("amount"));
        assertEquals("http://127.0.0.1:18765/game/banner/coin.png", page.getString("bannerUrl"));
        assertEquals(10, page.getJSONArray("enabledCampaigns").getJSONObject(0).getJSONObject("bonusAmountMap").getInt(COIN_1200));
    }

    @Test
    public void paidPurchaseIsGrantedAndTheGameScreenAndPageAreTold() throws Exception {
        PlayStoreForTests store = PlayStoreForTests.install(main).sells(COIN_120, "\uffe5120");
        List<PurchaseInfo> told = new ArrayList<>();
        AHGGamePurchase.PurchaseCallback screen = AHGGamePurchase.purchaseCallback;
        AHGGamePurchase.purchaseCallback = info -> {
            told.add(info);
            screen.onSuccessPurchase(info);
        };
        birthday(1990, 1, 1);
        int before = balance(3).getInt("totalBalance");
        store.userPaysFor = COIN_120;
        run.bridge("purchaseCoin", "{\"productId\":\"" + COIN_120 + "\",\"callbackId\":4}");
        JSONObject page = new JSONObject(run.callback(4));
        assertEquals(before + 12, page.getInt("totalBalance"));
        assertEquals("120", told.get(0).getPrice());
        assertTrue(store.owned.isEmpty());
        // the purchase log that the support mail attaches holds this purchase, in order
        String log = new PurchaseFileSaveLogger().getLog(run.app);
        int start = log.indexOf("<onStartPurchase>\n productID: " + COIN_120);
        assertTrue(log, start >= 0 && start < log.indexOf("<onSuccessPurchase>"));
    }

    @Test
    public void purchaseChecksLimitConfirmsAmountGetsKeyThenBillingAnswersUnpaid() throws Exception {
        birthday(1990, 1, 1);
        int before = balance(5).getInt("totalBalance");
        run.bridge("purchaseCoin", "{\"productId\":\"" + COIN_9800 + "\",\"callbackId\":6}");
        assertTrue(confirmAmount().contains(",000"));
        assertTrue(errorShown().contains("Google"));
        assertEquals(before, balance(7).getInt("totalBalance"));
    }

    @Test
    public void pageLoadSilentlyRegrantsAnOwnedPurchaseAndTheBalanceShowsIt() throws Exception {
        PlayStoreForTests store = PlayStoreForTests.install(main).sells(COIN_120, "\uffe5120");
        int before = balance(8).getInt("purchasedBalance");
        store.buy(COIN_120);
        pageFinished();
        run.waitFor(store.owned::isEmpty);
        assertEquals(before + 12, balance(9).getInt("purchasedBalance"));
    }

    @Test
    public void presentNativeCoinGrantsTheDefaultCoinOnce() {
        run.bridge("presentNativeCoin", "{\"callbackId\":10}");
        assertEquals("{status:'success'}", run.callback(10));
        run.bridge("presentNativeCoin", "{\"callbackId\":11}");
        assertEquals("{status:'already'}", run.callback(11));
    }

    @Test
    public void footerCoinButtonAndPurchaseUrlsOpenThePurchasePage() {
        main.findViewById(jp.melvoza.vcard.R.id.footerLinkButton1).performClick();
        assertTrue(run.lastUrl(), run.lastUrl().endsWith(COIN_PAGE));
        run.bridge("startGame", "{}");
        run.waitFor(() -> run.lastUrl().contains("/mypage"));
        WebView web = AppRun.webView(main.getWindow().getDecorView());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18765/shop/coin?from=banner"));
        assertTrue(run.lastUrl(), run.lastUrl().endsWith(COIN_PAGE));
    }

    @Test
    public void serverRefusalOfAPurchaseIsShownOnTheGameScreen() {
        run.bridge("purchaseCoin", "{\"productId\":\"jp.melvoza.vcard.unlisted\",\"callbackId\":12}");
        // the server answers 400: the purchase API refuses a product it does not list
        String error = errorShown();
        assertTrue(error, error.startsWith("入力内容に誤りがあります。"));
    }
}
