/*
 * Runs GpNotiApi, the app's wrapper over the GpNoti library, against a local push server on which
 * the game's code and key are registered. The main test follows the order the wrapper is used in:
 * register the device token, set the user id and register again to link it, then send the
 * first-boot event and the user tags. Because the server sees each call only some time after it
 * returns, the test polls the server after each step. The second test calls the library directly
 * to show the server refusing to link a user to an unregistered token.
 */
package jp.melvoza.game.android.ahg.base.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.function.BooleanSupplier;

import jp.melvoza.game.android.ahg.base.application.CustomApplication;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.GpNotiException;
import jp.melvoza.game.common.gpnoti.model.Client;
import jp.melvoza.game.common.gpnoti.model.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BaseRoutes;
import standin.StandInServer;

/** GpNoti through GpNotiApi against the stand-in push server: client, user, event and tags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class GpNotiApiTest {
    private static final String CODE = GameSetting.GP_NOTI_GAME_CODE;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        BaseRoutes.registerGame(CODE, GameSetting.GP_NOTI_GAME_KEY);
        Context context = RuntimeEnvironment.getApplication();
        // Initialized in every setup, so each test starts with a ready singleton.
        GpNotiApi.getInstance().initialize(context);
    }

    @Test
    public void registersClientThenUserThenSendsEventAndTags() {
        GpNotiApi api = GpNotiApi.getInstance();
        assertTrue(api.isInitialized());

        api.setRegisterClient("fcm-token-1");
        // Before any user id is set, the token is registered with an empty linked user.
        waitFor(() -> "".equals(BaseRoutes.linkedUser(CODE, "fcm-token-1")));

        api.setUserId("user-1");
        // Re-registering the same token after setUserId is what carries the user to the server;
        // the library also records the id on its side.
        api.setRegisterClient("fcm-token-1");
        waitFor(() -> "user-1".equals(BaseRoutes.linkedUser(CODE, "fcm-token-1")));
        waitFor(() -> GpNoti.getInstance().isSetUserId("user-1"));

        api.firstBootProcess();
        // The event is matched by its prefix only, since this test doesn't fix the text after the
        // equals sign.
        waitFor(() -> BaseRoutes.events(CODE, "user-1").contains("Launch Android="));

        api.setUserTag("19900101", "female", "ja");
        // Three tag values must become three server tags; the gender value is stored under GENDER.
        waitFor(() -> BaseRoutes.tags(CODE, "user-1").size() == 3);
        assertEquals("female", BaseRoutes.tags(CODE, "user-1").get("GENDER"));
    }

    @Test
    public void linkingAUserToAnUnknownDeviceIsRefused() {
        try {
            // A token that was never registered: the exception message must carry the server's
            // error code.
            new Client("user-2", "never-registered", Environment.production).updateUserId(GpNoti.getInstance());
            fail();
        } catch (GpNotiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("CLIENT_NOT_FOUND"));
        }
    }

    /**
     * Polls every 20 ms for up to ten seconds without running the main looper, and fails with
     * AssertionError on timeout or interrupt.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
