package jp.melvoza.game.android.ahg.base.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsManager {
    /**
     * Firebase 初期化.
     * @param activity Activity
     */
    public static void startFirebaseAnalytics(Activity activity) {
        // The result is discarded. The call only creates the instance early.
        FirebaseAnalytics.getInstance(activity);
    }
    /**
     * Firebase 測定(EventLog).
     * @param activity イベントの発生したActivity
     * @param name 実行された内部イベント名
     * @param params イベントデータ (文字列やBundleなど、任意のデータ)
     */
    public static void setFirebaseAnalyticsEventLog(Activity activity, String name, Bundle params) {
        final FirebaseAnalytics tracker = FirebaseAnalytics.getInstance(activity);
        // name and params go to logEvent unchecked, and the instance is fetched on every call.
        tracker.logEvent(name, params);
    }
}
