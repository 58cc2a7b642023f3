/*
 * Splash screen built on AbstractSplashActivity. It creates the Solvoria SDK with the application
 * object, supplies an empty list of tasks to run during the splash, names AHGMainActivity as the
 * screen that follows, and logs each lifecycle step.
 */
package jp.melvoza.game.android.ahg.activity;

import android.app.Activity;
import android.os.Bundle;

import com.solvoria.android.sdk.common.Solvoria;

import java.util.ArrayList;
import java.util.List;

import jp.melvoza.game.android.ahg.application.AHGCustomApplication;
import jp.melvoza.game.android.ahg.base.activity.AbstractSplashActivity;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

public class AHGSplashActivity extends AbstractSplashActivity {
    private static final String TAG = AHGSplashActivity.class.getSimpleName();

    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "-> onCreate()");
        super.onCreate(savedInstanceState);

        // Solvoria is created with the application object, after the base class's onCreate has run.
        Solvoria.create(AHGCustomApplication.application);
    }

    /**
     * splash画面中に行う処理タスクを返す
     *
     * @return splash画面中に行う処理タスク
     */
    protected List<Runnable> getSplashTask() {
        // No splash tasks are given, so an empty list is returned; each call creates a new list.
        return new ArrayList<Runnable>();

    }

    /**
     * #onResume()
     */
    protected void onResume() {
        // Each lifecycle override calls super first and only then logs, so the log follows the
        // base class's work.
        super.onResume();
        LogUtil.d(TAG, "-> onResume()");
    }

    /**
     * #onStart()
     */
    protected void onStart() {
        super.onStart();
        LogUtil.d(TAG, "-> onStart()");
    }

    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG, "-> onStop()");
    }

    /**
     * #onDestroy()
     */
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "-> onDestroy()");
    }

    @Override
    protected Class<? extends Activity> getNextActivity() {
        // AHGMainActivity is the only next screen this splash returns.
        return AHGMainActivity.class;
    }
}
