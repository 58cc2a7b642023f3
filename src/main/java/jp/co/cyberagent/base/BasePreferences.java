/*
 * Wraps the private "cabase" shared-preferences file with typed accessors for stored device info,
 * the last saved app version name and a one-way old Parrot migration flag.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import jp.co.cyberagent.base.util.SharedPreferenceHelper;

class BasePreferences extends SharedPreferenceHelper {
    private BasePreferences(Context context) {
        super(context, "cabase", Context.MODE_PRIVATE);
    }

    public static BasePreferences create(Context context) {
        return new BasePreferences(context);
    }

    public void saveDeviceInfo(DeviceInfo deviceInfo) {
        putObject("device_info", deviceInfo);
    }

    public DeviceInfo getDeviceInfo() {
        return getObject("device_info", DeviceInfo.class);
    }

    public void saveAppVersionName(String versionName) {
        putString("app_version_name", versionName);
    }

    public String getAppVersionName() {
        // Returns an empty string, not null, when no version was saved.
        return getString("app_version_name", "");
    }

    public void markOldParrotMigration() {
        // Only ever sets true; nothing here clears the flag.
        putBoolean("old_parrot_migration", true);
    }

    public Boolean isOldParrotMigrated() {
        // Reads false until markOldParrotMigration has run.
        return getBoolean("old_parrot_migration", false);
    }
}
