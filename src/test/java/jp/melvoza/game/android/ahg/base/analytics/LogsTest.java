/*
 * Checks two pieces of stored app data under Robolectric. The first is the crash log that
 * CustomUncaughtExceptionHandler writes: getExceptionLog must read it back, but it must not appear
 * as plain text in any file of the files directory. The second is the referrer saved by
 * FrmIdReceiver, which keeps only frm_id referrers.
 */
package jp.melvoza.game.android.ahg.base.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.melvoza.game.android.ahg.base.api.FrmIdReceiver;
import jp.melvoza.game.android.ahg.base.application.CustomApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The uncaught-exception log (kept encrypted with CipherUtil's native key), and the install referrer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class LogsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uncaughtExceptionIsKeptEncryptedAndReadBack() throws Exception {
        // The default handler is saved, cleared before start and restored in finally, so the
        // handler start installs is the one called and later tests get the earlier handler back.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            CustomUncaughtExceptionHandler.start(app);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom in battle"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(CustomUncaughtExceptionHandler.getExceptionLog(app).contains("boom in battle"));
        // The message must be absent from the raw bytes of every file in the files directory,
        // while getExceptionLog still returns it.
        assertFalse(contentsOfFilesDir().contains("boom in battle"));
    }

    @Test
    public void onlyFrmIdReferrersAreKept() {
        FrmIdReceiver receiver = new FrmIdReceiver();
        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        // A referrer without frm_id leaves the stored value as the empty string; a frm_id referrer
        // is then kept whole, key included.
        assertEquals("", FrmIdReceiver.getFrmId(app));
        receiver.onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "frm_id=camp42"));
        assertEquals("frm_id=camp42", FrmIdReceiver.getFrmId(app));
    }

    private String contentsOfFilesDir() throws Exception {
        StringBuilder all = new StringBuilder();
        File[] files = app.getFilesDir().listFiles();
        // An empty files directory fails here, so the absence check can't pass when nothing was
        // written.
        assertTrue(files != null && files.length > 0);
        for (File file : files) {
            all.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return all.toString();
    }
}
