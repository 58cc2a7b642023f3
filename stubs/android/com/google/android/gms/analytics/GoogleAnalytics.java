/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which no registry here serves:
 * only the members the app calls. It keeps its flags and the activities it is told about, and sends nothing.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<String> reportedActivities = new ArrayList<>();
    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean isDryRunEnabled() {
        return true;
    }

    public void reportActivityStart(Activity activity) {
        reportedActivities.add("start " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        reportedActivities.add("stop " + activity.getClass().getName());
    }
}
