package jp.co.cyberagent.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.dto.ParrotTokenResult;
import jp.co.cyberagent.base.dto.ParrotUserToken;
import standin.CaBaseRoutes;
import standin.StandInServer;

/**
 * The CA Base jobs as CaBaseApi drives them, against the stand-in Parrot and Mine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaBaseTest {
    private static final ResourceBundle SETTINGS = ResourceBundle.getBundle("cabase");
    private static final String MINE_ID = SETTINGS.getString("MINE_ID");
    private int updateLogsBefore;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        CaBaseRoutes.setMineAvailable(true);
        updateLogsBefore = logsAtMine("update_application");
        initialize();
    }

    @After
    public void tearDown() {
        Base.destroy();
    }

    /** What CaBaseApi.initialize does, waiting for its callback. */
    private static void initialize() {
        Result<Void, AsyncException> init = new Result<>();
        Base.with(RuntimeEnvironment.getApplication())
                .setEnvironment(Base.Environment.STAGING)
                .setDebug(true)
                .plugin(ParrotBase.create(SETTINGS.getString("APP_ID")))
                .plugin(Mine.create(MINE_ID))
                .create(init);
        await(() -> init.done);
        assertNull(init.error);
    }

    @Test
    public void initializeRegistersTheDeviceOnceAndLogsTheUpdate() {
        String deviceId = ParrotBase.to().getDeviceId();
        assertNotNull(deviceId);
        await(() -> logsAtMine("update_application") > updateLogsBefore);

        // the next process start loads the saved device instead of registering again
        Base.destroy();
        ParrotBase.mUserToken = null;
        initialize();
        assertEquals(deviceId, ParrotBase.to().getDeviceId());
    }

    @Test
    public void createUserTokenIssuesOneAndKeepsIt() {
        String token = call(ParrotBase.to().createUserToken("frm1")).value.token;
        assertTrue(CaBaseRoutes.isValidUserToken(token));
        assertEquals(token, ParrotBase.to().getUserToken());
        // held: no second token is made
        assertEquals(token, call(ParrotBase.to().createUserToken("frm1")).value.token);
    }

    @Test
    public void checkUserTokenTellsValidFromForgotten() {
        call(ParrotBase.to().createUserToken(""));
        assertTrue(call(ParrotBase.to().checkUserToken()).value.isValid);

        ParrotBase.mUserToken = token("never-issued");
        // the server answers 408, which means invalid, not an error
        Result<ParrotTokenResult, ApiException> forgotten = call(ParrotBase.to().checkUserToken());
        assertNull(forgotten.error);
        assertFalse(forgotten.value.isValid);
    }

    @Test
    public void resetUserTokenReplacesAndSavesIt() throws Exception {
        String old = call(ParrotBase.to().createUserToken("")).value.token;
        String renewed = call(ParrotBase.to().resetUserToken()).value.token;
        assertNotEquals(old, renewed);
        assertFalse(CaBaseRoutes.isValidUserToken(old));
        assertTrue(CaBaseRoutes.isValidUserToken(renewed));
        DefaultParrotPersister persister = new DefaultParrotPersister(SETTINGS.getString("APP_ID"));
        persister.onCreate(RuntimeEnvironment.getApplication(), Base.to());
        assertEquals(renewed, persister.loadUserToken().token);
    }

    @Test
    public void getFreshUserTokenKeepsAValidTokenAndRenewsAForgottenOne() {
        String token = call(ParrotBase.to().createUserToken("")).value.token;
        assertEquals(token, call(ParrotBase.to().getFreshUserToken()).value.token);

        ParrotBase.mUserToken = token("never-issued");
        String fresh = call(ParrotBase.to().getFreshUserToken()).value.token;
        assertTrue(CaBaseRoutes.isValidUserToken(fresh));
        assertEquals(fresh, ParrotBase.to().getUserToken());
    }

    @Test
    public void melvozaMigrationCreatedThenAppliedGivesANewTokenOfTheUser() {
        String token = call(ParrotBase.to().createUserToken("")).value.token;
        assertNull(call(ParrotBase.to().createMelvozaMigration("encrypted-as-id", true)).error);

        String applied = call(ParrotBase.to().applyMelvozaMigration("encrypted-as-id")).value.token;
        assertNotEquals(token, applied);
        assertTrue(CaBaseRoutes.isValidUserToken(applied));
        assertEquals(applied, ParrotBase.to().getUserToken());

        ApiException unknown = call(ParrotBase.to().applyMelvozaMigration("unknown-as-id")).error;
        assertEquals(404, unknown.getStatus());
    }

    @Test
    public void withoutDeviceOrTokenNothingIsSent() {
        ApiException noToken = call(ParrotBase.to().checkUserToken()).error;
        assertEquals(401, noToken.getStatus());
        assertEquals("api.token.empty", noToken.getCode());

        ParrotBase.to().purgeDeviceFromMemory();
        ApiException noDevice = call(ParrotBase.to().createUserToken("")).error;
        assertEquals(401, noDevice.getStatus());
        assertEquals("api.device.empty", noDevice.getCode());
    }

    @Test
    public void activityLogsReachMineAndLeaveTheTable() {
        int launched = logsAtMine("launch_application");
        int stopped = logsAtMine("stop_application");
        Robolectric.buildActivity(Activity.class).setup().pause();
        await(() -> logsAtMine("launch_application") > launched && logsAtMine("stop_application") > stopped);
        await(() -> storedLogs() == 0);
    }

    @Test
    public void logsAreKeptAfterA5xxAndSentWithTheNextBatch() {
        await(() -> storedLogs() == 0);
        CaBaseRoutes.setMineAvailable(false);
        ApiException down = call(Mine.to().addActionLog().actionType("kept").version("1").build().request()).error;
        assertEquals(503, down.getStatus());
        assertEquals(1, storedLogs());

        CaBaseRoutes.setMineAvailable(true);
        assertTrue(call(Mine.to().addActionLog().actionType("next").version("1").build().request()).value);
        assertEquals(0, storedLogs());
        assertEquals(1, logsAtMine("kept"));
    }

    private static int storedLogs() {
        return new MineLogTable(RuntimeEnvironment.getApplication()).findLimit(100).size();
    }

    private static int logsAtMine(String actionType) {
        int count = 0;
        List<JsonObject> logs = CaBaseRoutes.logs(MINE_ID);
        synchronized (logs) {
            for (JsonObject log : logs) {
                count += log.get("action_type").getAsString().equals(actionType) ? 1 : 0;
            }
        }
        return count;
    }

    private static ParrotUserToken token(String value) {
        ParrotUserToken token = new ParrotUserToken();
        token.token = value;
        return token;
    }

    private static <T, E extends AsyncException> Result<T, E> call(Async<T, E> async) {
        Result<T, E> result = new Result<>();
        async.done(result);
        await(() -> result.done);
        return result;
    }

    /** Runs the main looper, where the SDK delivers its results, until the condition holds. */
    private static void await(BooleanSupplier condition) {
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

    private static final class Result<T, E extends Exception> implements Callback<T, E> {
        volatile T value;
        volatile E error;
        volatile boolean done;

        @Override
        public void onResult(T result, E error) {
            this.value = result;
            this.error = error;
            this.done = true;
        }
    }
}
