/*
 * Sends Google Analytics activity reports and events, all gated by one static disable flag. The
 * flag starts from GameSetting.USE_GOOGLE_ANALYTICS and is overwritten by setGaOptOut, which also
 * sets the library's app-level opt-out. Events go through the private gaTracking, which gets the
 * Tracker for a TrackerName from CustomApplication and sends a category, action and label event.
 * The manager's fields and methods are all static, so the singleton instance holds no state of its
 * own.
 */
package jp.melvoza.game.android.ahg.base.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.application.CustomApplication;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * Google Analyticsのインスタンス化、測定を行う.
 */
public class GoogleAnalyticsManager {
    private static final String TAG = "GoogleAnalyticsManager";

    /** for Tracker names. */
    public enum TrackerName {
        APP_TRACKER(R.xml.app_tracker),
        GLOBAL_TRACKER(R.xml.global_tracker),
        ECOMMERCE_TRACKER(R.xml.ecommerce_tracker);

        /**
         * Id of the tracker's XML configuration in R.xml, exposed through value().
         */
        private int value;
        TrackerName(int _value) {
            this.value = _value;
        }
        public int value() {
            return value;
        }
    }

    /** private instance. */
    private static GoogleAnalyticsManager _instance;
    /** analytics off. */
    private static boolean _disableGoogleAnalytics = GameSetting.USE_GOOGLE_ANALYTICS ? false : true;

    private GoogleAnalyticsManager() {}

    /**
     * JavaのSingleton.
     * @return Instance
     */
    public static GoogleAnalyticsManager getInstance() {
        if (_instance == null) {
            _instance = new GoogleAnalyticsManager();
        }
        return _instance;
    }

    /**
     * @param activity activity
     * @param setOptOut setOptOut
     */
    public static void setGaOptOut(Activity activity, boolean setOptOut) {
        // The flag is overwritten rather than combined, so passing false turns reporting back on
        // even when GameSetting.USE_GOOGLE_ANALYTICS is off.
        GoogleAnalytics.getInstance(activity).setAppOptOut(setOptOut);
        _disableGoogleAnalytics = setOptOut;
    }

    /**
     * @param trackerId name
     * @return getTracker
     */
    public static Tracker getTracker(TrackerName trackerId) {
        // Needs CustomApplication.application to be set; building or reusing the tracker is left
        // to that object.
        return CustomApplication.application.getTracker(trackerId);
    }

    /**
     * start track (from Activity).
     * @param activity Activity
     */
    public static void reportActivityStart(Activity activity) {
        if(_disableGoogleAnalytics) { return; }
        LogUtil.d(TAG, "reportActivityStart() : GoogleAnalytics reportActivityStart()");
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }

    /**
     * stop track (from Activity).
     * @param activity Activity
     */
    public static void reportActivityStop(Activity activity) {
        if(_disableGoogleAnalytics) { return; }
        LogUtil.d(TAG, "reportActivityStop() : GoogleAnalytics reportActivityStop()");
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }

    /**
     * 初回起動のGA測定.
     */
    public static void gaTrackingFirstBoot() {
        if (_disableGoogleAnalytics) { return; }
        LogUtil.d(TAG, "gaTrackingFirstBoot() START");
        // Sends category "launch" and action "first_launch" on the app tracker, with the Japanese
        // label for first launch.
        gaTracking(TrackerName.APP_TRACKER, "launch", "first_launch", "初回起動");
    }


    /**
     * 新規会員登録のGA測定.
     */
    public static void gaTrackingNewRegist() {
        if (_disableGoogleAnalytics) { return; }
        LogUtil.d(TAG, "gaTrackingNewRegist() START");
        gaTracking(TrackerName.APP_TRACKER, "regist", "regist", "新規会員登録(インストール)");
    }

    /**
     * GA測定.
     * @param category category = Event Category
     * @param action action = Event Action
     * @param label label = Event Label
     */
    public static void gaTracking(String category, String action, String label) {
        // Public entry point for events; they always go to APP_TRACKER.
        gaTracking(TrackerName.APP_TRACKER, category, action, label);
    }

    /**
     * 指定TrackerでのGAイベント測定.
     * @param trackerId tracker id
     * @param category category = Event Category
     * @param action action = Event Action
     * @param label label = Event Label
     */
    private static void gaTracking(TrackerName trackerId,
            String category, String action, String label) {
        // Checked here as well because the public overload calls this without a check of its own.
        if (_disableGoogleAnalytics) { return; }
        LogUtil.d(TAG, "gaTracking() START");

        Tracker tracker = getTracker(trackerId);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        // The event carries only a category, an action and a label, with no value field.
        tracker.send(builder.setCategory(category)
            .setAction(action)
            .setLabel(label)
            .build());
    }
}
