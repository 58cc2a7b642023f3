/*
 * Persists a boot time and a session id in the preference store named session_datas; an unset boot
 * time reads as 0 and an unset session id as null.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;

class SessionStore extends com.solvoria.android.sdk.common.util.PreferenceStore {

    SessionStore(Context context) {
        super(context, "session_datas", 0);
    }

    public void setBootTime(long bootTime) {
        putLong("key_boot_time", bootTime);
    }

    public long getBootTime() {
        return getLong("key_boot_time", 0L);
    }

    public String getSessionId() {
        return getString("session_id", null);
    }

    public void setSessionId(String sessionId) {
        putString("session_id", sessionId);
    }
}
