/*
 * Checks two boot-time behaviours through AppRun: a first boot ends on the migration terms page,
 * and a bridge call the app doesn't know is answered as unsupported.
 */
package jp.melvoza.vcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's jobs, run from the launcher as a user does. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.end();
    }

    @Test
    public void firstBootGoesFromTheStartPageToTheMigrationPage() {
        run.gameScreen();
        assertTrue(run.lastUrl(), run.lastUrl().endsWith("/app/migration-term-confirmation.html"));
    }

    @Test
    public void unknownBridgeMethodAnswersUnsupported() {
        run.gameScreen();
        assertTrue(run.bridge("noSuchMethod", "{\"callbackId\":7}"));
        // The answer comes back through the page's JS callback with the given id, not as the
        // return value of bridge.
        assertEquals("{status:'unsupported'}", run.callback(7));
    }
}
