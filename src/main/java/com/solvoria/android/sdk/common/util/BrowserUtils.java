/*
 * Opens URLs in an outside app, checks whether an activity can still be used, and brings an
 * activity back in front of the browser.
 */
package com.solvoria.android.sdk.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 外部ブラウザの操作です。
 */
public final class BrowserUtils {

    private BrowserUtils() {
    }

    /** False when the URL is empty or no app opens it. */
    public static boolean tryOpenBrowser(Context context, String url) {
        if (StringUtil.isBlank(url)) {
            return false;
        }
        // NEW_TASK lets this start from a context that is not an activity, such as the application
        // context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static boolean isActivityAvailable(Activity activity) {
        // A null, finishing or destroyed activity counts as unavailable; isDestroyed needs API 17
        // or later.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Brings the activity back over the browser it opened. */
    public static void closeBrowser(Activity activity) {
        // CLEAR_TOP with SINGLE_TOP reuses the running instance of this activity class. The intent
        // reaches its onNewIntent, and activities above it in its task are removed, so no second
        // instance is created.
        Intent intent = new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
