/*
 * Tests the base SDK as the app uses it through CaBaseApi. It covers device registration at start,
 * user tokens (create, check, reset and refresh), migrating a user to a new token, and action logs
 * that either reach the server or wait in a local table. setUp starts the local server with log
 * intake on, clears the in-memory user token, and waits for the device id that the Application's
 * start-up queues on the main looper. tearDown drops the device from memory and destroys the SDKs,
 * as a process end would, so each test starts up again. Results arrive on the main looper, so
 * every call is awaited by idling it.
 */
package jp.co.cyberagent.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.dto.ParrotTokenResult;
import jp.co.cyberagent.base.dto.ParrotUserToken;
import com.solvoria.android.sdk.common.Solvoria;

import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.setting.CaBaseSetting;
import standin.CaBaseRoutes;
import standin.StandInServer;

/**
 * The CA Base jobs as the app runs them: its Application starts the SDK through CaBaseApi.initialize, and the
 * tests call CaBaseApi as the game layer does, against the stand-in Parrot and Mine.
 */
@RunWith(RobolectricTestRunner.class)
public class CaBaseTest {
    private static final String MINE_ID = CaBaseSetting.CAB_MINE_ID;
    /**
     * Number of update_application logs already at the server before this test, so a new one can
     * be told apart from earlier tests' logs.
     */
    private int updateLogsBefore;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        CaBaseRoutes.setMineAvailable(true);
        // Counted before waiting for the device, so an update log sent during this start-up counts
        // as new.
        updateLogsBefore = logsAtMine("update_application");
        // a new process: no user token in memory; the app's start has queued the SDK's setup on the main looper
        ParrotBase.mUserToken = null;
        await(() -> CaBaseApi.getDeviceId() != null);
    }

    @After
    public void tearDown() {
        // the process ends, and with it the SDKs the Application started
        ParrotBase.to().purgeDeviceFromMemory();
        CaBaseApi.destroy();
        Solvoria.destroy();
    }

    @Test
    public void initializeRegistersTheDeviceOnceAndLogsTheUpdate() {
        String deviceId = CaBaseApi.getDeviceId();
        // The first start logs update_application; the count rising above the value taken in setUp
        // shows that it was sent.
        await(() -> logsAtMine("update_application") > updateLogsBefore);

        // the next process start loads the saved device instead of registering again
        ParrotBase.to().purgeDeviceFromMemory();
        CaBaseApi.destroy();
        CaBaseApi.initialize(RuntimeEnvironment.getApplication(), CaBaseSetting.CAB_ENVIRONMENT,
                CaBaseSetting.CAB_APP_ID, MINE_ID);
        // Waits for setup to finish and for a device id; the id must equal the first one, which
        // shows that the saved device was loaded.
        await(() -> Base.isSetup() && CaBaseApi.getDeviceId() != null);
        assertEquals(deviceId, CaBaseApi.getDeviceId());
    }

    @Test
    public void createUserTokenIssuesOneAndKeepsIt() {
        // The explicit <String> gives call its type argument, which the implicitly typed lambda
        // cannot supply; the second call must return the same token.
        String token = CaBaseTest.<String>call(cb -> CaBaseApi.createUserToken("frm1", cb)).value;
        assertTrue(CaBaseRoutes.isValidUserToken(token));
        assertEquals(token, CaBaseApi.getUserToken());
        // held: no second token is made
        assertEquals(token, CaBaseTest.<String>call(cb -> CaBaseApi.createUserToken("frm1", cb)).value);
    }

    @Test
    public void checkUserTokenTellsValidFromForgotten() {
        CaBaseTest.<String>call(cb -> CaBaseApi.createUserToken("", cb));
        // A just-created token checks as valid; the method reference fixes the type as Boolean
        // without a witness.
        assertEquals(Boolean.TRUE, call(CaBaseApi::checkUserToken).value);

        // With the held token replaced by one the server never issued, the check answers FALSE
        // instead of failing.
        ParrotBase.mUserToken = token("never-issued");
        // the server answers 408, which means invalid, not an error
        Result<Boolean> forgotten = call(CaBaseApi::checkUserToken);
        assertEquals(Boolean.FALSE, forgotten.value);
    }

    @Test
    public void resetUserTokenReplacesAndSavesIt() throws Exception {
        String old = CaBaseTest.<String>call(cb -> CaBaseApi.createUserToken("", cb)).value;
        String renewed = call(CaBaseApi::resetUserToken).value;
        assertNotEquals(old, renewed);
        // Resetting invalidates the old token at the server as well as issuing a new one.
        assertFalse(CaBaseRoutes.isValidUserToken(old));
        assertTrue(CaBaseRoutes.isValidUserToken(renewed));
        // A new persister reads the token back from storage, which shows that the reset was saved
        // and not only held in memory.
        DefaultParrotPersister persister = new DefaultParrotPersister(CaBaseSetting.CAB_APP_ID);
        persister.onCreate(RuntimeEnvironment.getApplication(), Base.to());
        assertEquals(renewed, persister.loadUserToken().token);
    }

    @Test
    public void getFreshUserTokenKeepsAValidTokenAndRenewsAForgottenOne() {
        String token = CaBaseTest.<String>call(cb -> CaBaseApi.createUserToken("", cb)).value;
        // A valid token comes back unchanged; after it is swapped for an unknown one, a new valid
        // token is issued and held.
        assertEquals(token, call(CaBaseApi::getFreshUserToken).value);

        ParrotBase.mUserToken = token("never-issued");
        String fresh = call(CaBaseApi::getFreshUserToken).value;
        assertTrue(CaBaseRoutes.isValidUserToken(fresh));
        assertEquals(fresh, CaBaseApi.getUserToken());
    }

    @Test
    public void melvozaMigrationCreatedThenAppliedGivesANewTokenOfTheUser() {
        String token = CaBaseTest.<String>call(cb -> CaBaseApi.createUserToken("", cb)).value;
        // Creating a migration answers with Void, so only done is checked; the explicitly typed
        // lambda parameter gives call its type argument.
        assertTrue(call((CaBaseApi.ParrotCallback<Void> cb) -> CaBaseApi.createMelvozaMigration("encrypted-as-id", cb)).done);

        String applied = CaBaseTest.<String>call(cb -> CaBaseApi.applyMelvozaMigration("encrypted-as-id", cb)).value;
        assertNotEquals(token, applied);
        assertTrue(CaBaseRoutes.isValidUserToken(applied));
        assertEquals(applied, CaBaseApi.getUserToken());

        // Applying a migration for an id that was never created fails with status 404.
        assertEquals(404, CaBaseTest.<String>call(cb -> CaBaseApi.applyMelvozaMigration("unknown-as-id", cb)).status);
    }

    @Test
    public void withoutDeviceOrTokenNothingIsSent() {
        // With no token held after setUp, the callback gets status 401 with api.token.empty; once
        // the device is dropped, creating a token gets 401 with api.device.empty.
        Result<Boolean> noToken = call(CaBaseApi::checkUserToken);
        assertEquals(401, noToken.status);
        assertEquals("api.token.empty", noToken.code);

        ParrotBase.to().purgeDeviceFromMemory();
        Result<String> noDevice = CaBaseTest.<String>call(cb -> CaBaseApi.createUserToken("", cb));
        assertEquals(401, noDevice.status);
        assertEquals("api.device.empty", noDevice.code);
    }

    @Test
    public void activityLogsReachMineAndLeaveTheTable() {
        int launched = logsAtMine("launch_application");
        int stopped = logsAtMine("stop_application");
        // Starting and pausing a bare activity makes the SDK log launch_application and
        // stop_application; the test waits for both to reach the server, then for the local table
        // to empty.
        Robolectric.buildActivity(Activity.class).setup().pause();
        await(() -> logsAtMine("launch_application") > launched && logsAtMine("stop_application") > stopped);
        await(() -> storedLogs() == 0);
    }

    @Test
    public void logsAreKeptAfterA5xxAndSentWithTheNextBatch() {
        // Starts from an empty local table so that the one kept log can be counted exactly.
        await(() -> storedLogs() == 0);
        CaBaseRoutes.setMineAvailable(false);
        // With log intake off, the server answers 503 and the log stays in the table as one row.
        ApiException down = sdkCall(Mine.to().addActionLog().actionType("kept").version("1").build().request()).error;
        assertEquals(503, down.getStatus());
        assertEquals(1, storedLogs());

        CaBaseRoutes.setMineAvailable(true);
        // The next send succeeds and carries the kept log with it, leaving the table empty and
        // exactly one "kept" log at the server.
        assertTrue(sdkCall(Mine.to().addActionLog().actionType("next").version("1").build().request()).value);
        assertEquals(0, storedLogs());
        assertEquals(1, logsAtMine("kept"));
    }

    private static int storedLogs() {
        // Reads at most 100 rows, so a table with more would still count as 100.
        return new MineLogTable(RuntimeEnvironment.getApplication()).findLimit(100).size();
    }

    private static int logsAtMine(String actionType) {
        int count = 0;
        List<JsonObject> logs = CaBaseRoutes.logs(MINE_ID);
        // The list is read under its own lock because the server can add to it while the test
        // counts.
        synchronized (logs) {
            for (JsonObject log : logs) {
                count += log.get("action_type").getAsString().equals(actionType) ? 1 : 0;
            }
        }
        return count;
    }

    /** What CaBaseApi hands its callback. */
    private static final class Result<D> implements CaBaseApi.ParrotCallback<D> {
        volatile D value;
        volatile int status;
        volatile String code;
        volatile boolean done;

        @Override
        public void onSuccess(D data) {
            value = data;
            done = true;
        }

        @Override
        public void onFailure(int statusCode, String errorCode, int failureCode) {
            status = statusCode;
            code = errorCode;
            done = true;
        }
    }

    /**
     * Runs one CaBaseApi call with a fresh Result as its callback and returns once either callback
     * has fired.
     */
    private static <D> Result<D> call(java.util.function.Consumer<CaBaseApi.ParrotCallback<D>> api) {
        Result<D> result = new Result<>();
        api.accept(result);
        await(() -> result.done);
        return result;
    }

    private static ParrotUserToken token(String value) {
        ParrotUserToken token = new ParrotUserToken();
        token.token = value;
        return token;
    }

    /**
     * Same as call, but for an SDK Async, whose single onResult reports both the value and the
     * error.
     */
    private static <T, E extends AsyncException> SdkResult<T, E> sdkCall(Async<T, E> async) {
        SdkResult<T, E> result = new SdkResult<>();
        async.done(result);
        await(() -> result.done);
        return result;
    }

    /** Runs the main looper, where the SDK delivers its results, until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // Waits at most 15 seconds; each round idles the main looper and then sleeps 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final class SdkResult<T, E extends Exception> implements Callback<T, E> {
        volatile T value;
        volatile E error;
        volatile boolean done;

        /**
         * Records both arguments as given; each test reads whichever one applies.
         */
        @Override
        public void onResult(T result, E error) {
            this.value = result;
            this.error = error;
            this.done = true;
        }
    }
}
