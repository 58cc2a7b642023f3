/*
 * Application subclass that publishes itself and a background-music controller through static
 * fields, and lazily builds one analytics Tracker per tracker name. The constructor stores the
 * instance before onCreate runs, so initCrashReport can hand that static reference to
 * CrashReportManager. onCreate then registers a lifecycle handler, starts crash reporting and
 * fetches the BgmController. getTracker is synchronized, so concurrent callers share a single
 * cached map.
 */
package jp.melvoza.game.android.ahg.base.application;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.analytics.GoogleAnalyticsManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.widget.BgmController;

public class CustomApplication extends Application {
    private static final String TAG = "CustomApplication";
    public static CustomApplication application;
    /**
     * Filled by getTracker under its lock: a tracker is created once per name and reused after
     * that.
     */
    HashMap<GoogleAnalyticsManager.TrackerName, Tracker> mTrackers = new HashMap<>();
    public static BgmController bgmController;

    public CustomApplication() {
        // Set during construction, before onCreate, so initCrashReport and static callers see a
        // non-null instance.
        application = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

        // Initialize crash report library
        initCrashReport();
        bgmController = BgmController.getInstance(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        LogUtil.d(TAG, "onLowMemory() CALLED!!!!!");
        super.onLowMemory();
    }

    /**
     * Gets the {@link Tracker} for the given tracker name, creating it on first use.
     * @return tracker
     */
    synchronized public Tracker getTracker(GoogleAnalyticsManager.TrackerName trackerId) {
        LogUtil.d(TAG, "getTracker() START");
        // The first request for a name builds the tracker from the name's value(). Later requests
        // return the cached object.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(trackerId.value());
            mTrackers.put(trackerId, t);
            LogUtil.d(TAG, "getTracker() : OptOut : " + analytics.getAppOptOut());
            LogUtil.d(TAG, "getTracker() : DryRun : " + analytics.isDryRunEnabled());
        }
        return mTrackers.get(trackerId);
    }


    // /////////////////////
    // Crash report Init //
    // /////////////////////
    private void initCrashReport() {
        // Passes the static field, which the constructor has already set to this instance.
        CrashReportManager.init(application);
    }



}
