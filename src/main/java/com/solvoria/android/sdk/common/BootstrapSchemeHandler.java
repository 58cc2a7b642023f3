/*
 * Handles an incoming deep link whose host is "bootstrap". It stores the frm_id query value in
 * SchemeDataStore, launches the host app through the scheme configured in Config, and finishes the
 * receiving activity. getFrmId reads the stored value back later and turns blank values into null.
 */
package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.util.AlertHelper;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.StringUtil;

public class BootstrapSchemeHandler {

    private final static String LOG_TAG = "c0";

    /**
     * Application context, so the stored data keeps no reference to a caller's Activity.
     */
    private final Context appContext;

    public BootstrapSchemeHandler(Context context) {
        this.appContext = context.getApplicationContext();
    }

    boolean handleBootstrapIntent(Activity activity, Intent intent) {
        Uri uri = intent.getData();
        AmLog.d(LOG_TAG, "received scheme Uri : %s", uri);
        // Only this host is handled; any other URI, or an intent without data, returns false and
        // changes nothing.
        if (uri != null && "bootstrap".equals(uri.getHost())) {
            // The query value may be absent, in which case null is saved.
            String frmId = uri.getQueryParameter("frm_id");
            saveFrmId(frmId);
            startApp(activity);
            // The activity is finished even when no app could be started.
            activity.finish();
            return true;
        }
        return false;
    }

    void saveFrmId(String frmId) {
        new SchemeDataStore(appContext).setFrmId(frmId);
        AmLog.d(LOG_TAG, "saved frm_id : %s", frmId);
    }

    static String getFrmId(Context context) {
        String frmId = new SchemeDataStore(context).getFrmId();
        // Null and blank stored values both come back as null, so callers need only a null check.
        if (!StringUtil.isNotBlank(frmId)) {
            return null;
        } else {
            return frmId;
        }
    }

    private static void startApp(Activity activity) {

        AmLog.d(LOG_TAG, "startApp from %s", activity);
        String scheme = Config.SCHEME_START_APP;
        String schemeStartApp = TextUtils.isEmpty(scheme) ? null : scheme + "://";
        if (tryStartActivity(activity, schemeStartApp)) {
            return;
        }

        // The failure is reported only in debug builds; otherwise it is silent.
        if (Config.IS_DEBUG) {
            String DEBUG_MSG = "can't start app. Do you set SCHEME_START_APP in solvoria.properties?";
            AlertHelper.showAlert(activity, DEBUG_MSG);
            AmLog.e(LOG_TAG, DEBUG_MSG);
        }
    }

    private static boolean tryStartActivity(Activity activity, String schemeUrl) {
        if (TextUtils.isEmpty(schemeUrl)) return false;

        Uri uri = Uri.parse(schemeUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // CLEAR_TOP together with SINGLE_TOP reuses a running target activity instead of stacking
        // a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            AmLog.d(LOG_TAG, e);
            return false;
        }
    }
}
