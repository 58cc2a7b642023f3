/*
 * Stand-in for Google Analytics v4's Tracker: keeps the hits it is handed, sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final int configResId;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void send(Map<String, String> params) {
        sentHits.add(params);
    }

    /** The hits handed to send so far (the stand-in's own view of what it would send). */
    public List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}
