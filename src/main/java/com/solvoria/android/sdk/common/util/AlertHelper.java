/*
 * Shows a message as an OK dialog when given an Activity, or as a long Toast on any other context.
 */
package com.solvoria.android.sdk.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * メッセージを表示します。
 */
public final class AlertHelper {

    private AlertHelper() {
    }

    /** A dialog on an Activity, a Toast on any other context. */
    public static void show(Context context, String message) {
        if (context instanceof Activity) {
            showAlert((Activity) context, message);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showAlert(Activity activity, String message) {
        // A dialog needs a live activity window, so a null or finishing activity shows nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
