/*
 * Exercises the AHGPurchase static API end to end under Robolectric against a local purchase
 * server. setUp creates it on a bare FragmentActivity and sets auth info for a fresh random user,
 * and tearDown destroys it. Each public call goes through call, which hands it an Outcome
 * callback. await then pumps the main looper until that callback fires: it starts the
 * AHGPurchaseActivity the flow asks for, destroys it once it finishes, and answers the amount
 * alert. PlayStoreForTests, installed on the host, sells the products and records what is owned.
 * The fields userContinues, alertShown and interruptOnce carry each test's choices into await.
 */
package jp.melvoza.game.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import jp.melvoza.game.android.purchase.exception.AHGPurchaseException;
import jp.melvoza.game.android.purchase.result.Balance;
import jp.melvoza.game.android.purchase.result.Exchange;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The coin shop driven as the game screen drives it (AHGGamePurchase): create with the host
 * activity, user agent and API key, set the Parrot auth info, then the public calls, against the
 * stand-in purchase server. The host is a bare FragmentActivity in a plain Application, so the
 * app's own start stays out of these runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AHGPurchaseTest {
    private static final String COIN_120 = "jp.melvoza.vcard.coin120";
    private static final String COIN_1200 = "jp.melvoza.vcard.coin1200";
    private static final String COIN_9800 = "jp.melvoza.vcard.coin9800";

    private FragmentActivity host;
    /**
     * The spinner activity await started last; tearDown destroys it if a test ends with it still
     * alive.
     */
    private ActivityController<AHGPurchaseActivity> spinner;
    /**
     * A new random token per test, so each test acts as a new user on the server.
     */
    private String userToken;

    /** The outcome one public call reports to its callback. */
    static class Outcome<T> implements AHGPurchase.Callback<T> {
        T result;
        AHGPurchaseException failure;
        boolean canceled;
        /**
         * Set by each of the three callbacks; await stops on it, and result, failure or canceled
         * tells which one came.
         */
        boolean done;

        @Override public void onSuccess(T r) { result = r; done = true; }
        @Override public void onCancel() { canceled = true; done = true; }
        @Override public void onFailure(AHGPurchaseException e) { failure = e; done = true; }
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The API key is read from the game resource bundle on the test classpath.
        AHGPurchase.create(host, AHGPurchase.Environment.PRODUCTION, "vcard-test",
                ResourceBundle.getBundle("game").getString("GAME_API_KEY"), false);
        userToken = "user-" + UUID.randomUUID();
        // Only the user token and package are set; the other auth fields stay null unless a test
        // sets fuller auth info.
        AHGPurchase.setAuthInfo(new AHGPurchaseAuthInfo(userToken, "jp.melvoza.vcard", null, null, null, null));
    }

    @After
    public void tearDown() {
        // AHGPurchase is destroyed before a live spinner is driven to destroy, so neither outlives
        // the test.
        AHGPurchase.destroy();
        if (spinner != null && !spinner.get().isDestroyed()) {
            spinner.pause().stop().destroy();
        }
    }

    /** How the user answers the amount alert when it shows: null leaves it open. */
    private Boolean userContinues;
    /**
     * The amount alert's message, set once when await answers it; while it is non-null, later
     * alerts are left alone.
     */
    private String alertShown;
    /** Leaves and returns to the app once while the spinner shows (Home, then back). */
    private boolean interruptOnce;

    /**
     * Runs the main looper and plays the system and the user: starts the spinner activity the
     * flow asks for and ends it once finished, answers the amount alert.
     */
    private <T> Outcome<T> await(Outcome<T> outcome) throws InterruptedException {
        // At most 500 rounds of looper idle plus a 10 ms sleep, roughly five seconds, before
        // failing with no answer.
        for (int i = 0; i < 500 && !outcome.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A spinner is built only when none exists or the current one is finishing, so a start
            // request made while one is open is consumed and ignored.
            if (started != null && AHGPurchaseActivity.class.getName().equals(started.getComponent().getClassName())
                    && (spinner == null || spinner.get().isFinishing())) {
                ActivityController<AHGPurchaseActivity> previous = spinner;
                // Built from the started intent, so the activity receives the extras the flow put
                // in it.
                spinner = Robolectric.buildActivity(AHGPurchaseActivity.class, started).setup();
                if (previous != null && !previous.get().isDestroyed()) {
                    previous.pause().stop().destroy();
                }
                if (interruptOnce) {
                    interruptOnce = false;
                    // Pause, stop, restart, start and resume act out leaving with Home and coming
                    // back, done once on the first spinner built after the flag is set.
                    spinner.pause().stop().restart().start().resume();
                }
            }
            if (spinner != null && spinner.get().isFinishing() && !spinner.get().isDestroyed()) {
                // A finishing spinner is driven all the way to destroy, as the system would do.
                spinner.pause().stop().destroy();
            }
            // The alert fragment is looked up in the spinner's fragment manager by its TAG; its
            // dialog can still be null just after the fragment is added, hence the getDialog
            // check.
            DialogFragment alert = spinner == null ? null : (DialogFragment) spinner.get().getSupportFragmentManager()
                    .findFragmentByTag(AHGPurchaseAlertDialogFragment.TAG);
            // The alert is answered only if the test chose an answer and no alert was answered
            // before: true presses positive, false negative.
            if (alert != null && alert.getDialog() != null && userContinues != null && alertShown == null) {
                alertShown = shadowOf((AlertDialog) alert.getDialog()).getMessage().toString();
                ((AlertDialog) alert.getDialog()).getButton(userContinues
                        ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            Thread.sleep(10);
        }
        assertTrue("no answer", outcome.done);
        return outcome;
    }

    private <T> Outcome<T> call(java.util.function.Consumer<AHGPurchase.Callback<T>> publicCall) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        publicCall.accept(outcome);
        return await(outcome);
    }

    private Balance balance() throws InterruptedException {
        // The explicit type argument is needed because the method reference alone doesn't fix T.
        return this.<Balance>call(AHGPurchase::getAccountStatus).result;
    }

    private Outcome<String> birthday(String date) throws InterruptedException {
        return call(cb -> AHGPurchase.registerBirthday(date, cb));
    }

    private Outcome<Map<String, PurchaseInfo>> purchase(String productId) throws InterruptedException {
        return call(cb -> AHGPurchase.purchaseCoinFlow(productId, cb));
    }

    @Test
    public void purchaseInterruptedByLeavingTheAppBlocksNoLaterOne() throws Exception {
        PlayStoreForTests store = PlayStoreForTests.install(host).sells(COIN_1200, "\uffe51,200");
        // The birthday is registered first, so the purchase isn't stopped by the missing-birthday
        // check seen in the last test.
        birthday("1990-01-01");
        userContinues = true;
        store.userPaysFor = COIN_1200;
        interruptOnce = true;
        // The first purchase is interrupted once while its spinner shows and must still succeed; a
        // second one must succeed too and leave its spinner destroyed.
        assertNull(purchase(COIN_1200).failure);
        assertNull(purchase(COIN_1200).failure);
        assertTrue(spinner.get().isDestroyed());
    }

    @Test
    public void receiptWithoutAnIssuedKeyIsRefusedAndNotConsumed() throws Exception {
        PlayStoreForTests store = PlayStoreForTests.install(host).sells(COIN_120, "\uffe5120");
        // The receipt comes straight from store.buy, outside purchaseCoinFlow; reGrantByPurchase
        // must fail with 40401, leave the purchase owned rather than consumed, and add no coins.
        jp.melvoza.game.android.purchase.util.Purchase bought =
                new jp.melvoza.game.android.purchase.util.Purchase("inapp", store.buy(COIN_120));
        Outcome<Map<String, PurchaseInfo>> outcome =
                call(cb -> AHGPurchase.reGrantByPurchase(java.util.Collections.singletonList(bought), cb));
        assertEquals(40401, outcome.failure.getErrorCode());
        assertEquals(1, store.owned.size());
        assertEquals(0, (int) balance().getPurchasedBalance());
    }

    @Test
    public void exchangeMovesTheMelvozaPointsOnce() throws Exception {
        // Exchange uses fuller auth info with client id and tokens built from the user token.
        AHGPurchaseAuthInfo deka = new AHGPurchaseAuthInfo(userToken, "jp.melvoza.vcard", "client-1",
                "access-" + userToken, "as-" + userToken, "");
        AHGPurchase.setAuthInfo(deka);
        Exchange exchange = this.<Exchange>call(AHGPurchase::exchangeCoin).result;
        assertEquals(30, (int) exchange.getPaidAmount());
        assertEquals(5, (int) exchange.getEarnedAmount());
        // A second exchange moves nothing, so points move once; back on the plain auth info the
        // balance shows the 30 paid coins.
        assertEquals(0, (int) this.<Exchange>call(AHGPurchase::exchangeCoin).result.getPaidAmount());
        AHGPurchase.setAuthInfo(new AHGPurchaseAuthInfo(userToken, "jp.melvoza.vcard", null, null, null, null));
        assertEquals(30, (int) balance().getPurchasedBalance());
    }

    @Test
    public void withoutBirthdayThePurchaseAsksForItAndOverTheMonthlyLimitItIsBlocked() throws Exception {
        PlayStoreForTests store = PlayStoreForTests.install(host).sells(COIN_9800, "\uffe59,800");
        store.userPaysFor = COIN_9800;
        // With no birthday registered, the purchase fails with 40003 and the message INPUT.
        AHGPurchaseException input = purchase(COIN_9800).failure;
        assertEquals(40003, input.getErrorCode());
        assertEquals("INPUT", input.getMessage());
        // A birthday exactly ten years ago today; the same product then fails with the same code,
        // NG in its output message, and nothing left owned in the store.
        birthday(java.time.LocalDate.now().minusYears(10).toString());
        AHGPurchaseException limit = purchase(COIN_9800).failure;
        assertEquals(40003, limit.getErrorCode());
        assertTrue(limit.getOutputMessage(), limit.getOutputMessage().contains("NG"));
        assertTrue(store.owned.isEmpty());
    }
}
