/*
 * Receives the Play Store install-referrer broadcast and, when the referrer starts with "frm_id=",
 * stores the whole string in private shared preferences. getFrmId reads the value back and returns
 * an empty string until one has been saved. NativeApi passes this value into the store link it
 * builds.
 */
package jp.melvoza.game.android.ahg.base.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 計測タグに必要なフレームIDを取得するReceiver
 * インストール時のreferrerを受け取り、frm_idを保存する。
 */
public class FrmIdReceiver extends BroadcastReceiver {

    private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String PARAM_NAME_REFERRER = "referrer";

    private static final String SHARED_PREF_NAME = "ReferrerPref";
    private static final String SHARED_PREF_PARAM_NAME_FRM_ID = "frmId";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored, so this receiver does nothing with other intents.
        if (!INSTALL_REFERRER.equals(intent.getAction())) {
            return;
        }

        String referrer = intent.getStringExtra(PARAM_NAME_REFERRER);
        if (!(TextUtils.isEmpty(referrer))
                && referrer.startsWith("frm_id=")) { // "frm_id="で始まるreferrerのみ保存する
            // The whole referrer is stored, including the "frm_id=" prefix and any parameters
            // after it; a later matching broadcast overwrites the earlier value.
            save(SHARED_PREF_PARAM_NAME_FRM_ID, referrer, context);
        }
    }

    private static SharedPreferences getStorage(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getFrmId(Context context) {
        return getStorage(context).getString(SHARED_PREF_PARAM_NAME_FRM_ID, "");
    }

    private static void save(String key, String value, Context context) {
        SharedPreferences.Editor editor = getStorage(context).edit();
        editor.putString(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getFrmId sees the new value right away.
        editor.apply();
    }

}
