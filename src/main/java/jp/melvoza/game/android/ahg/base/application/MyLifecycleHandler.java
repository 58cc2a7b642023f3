/*
 * Counts activity resumes and pauses in static fields, so any code can ask whether the app is in
 * the foreground once this handler is registered with the Application.
 */
package jp.melvoza.game.android.ahg.base.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 表示中のActivity数を数え、アプリがフォアグラウンドにあるかを判定するクラス
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Both counters only grow and the foreground test compares them; for example resume, resume,
     * pause leaves resumed 2 and paused 1, so the app still counts as foreground.
     */
    private static int resumed;
    private static int paused;

    /**
     * @return onResume済みでonPauseしていないActivityがある場合 true
     */
    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
