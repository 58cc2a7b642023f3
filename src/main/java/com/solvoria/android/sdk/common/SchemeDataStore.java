/*
 * Stores the frm_id received through the bootstrap scheme in the preference store "scheme_datas".
 */
package com.solvoria.android.sdk.common;

import android.content.Context;

import com.solvoria.android.sdk.common.util.PreferenceStore;

/**
 *
 * スキーム経由で受け取った値を保持するクラス。
 *
 */
class SchemeDataStore extends PreferenceStore {

    SchemeDataStore(Context context) {
        super(context, "scheme_datas", 0);
    }

    public void setFrmId(String frmId) {
        putString("key_frm_id", frmId);
    }

    public String getFrmId() {
        // Returns null when nothing has been saved.
        return getString("key_frm_id", null);
    }
}
