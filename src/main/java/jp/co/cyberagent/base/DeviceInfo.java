/*
 * Captures the running device's model, OS version and a fixed OS name, and compares two such
 * records field by field.
 */
package jp.co.cyberagent.base;

import android.os.Build;
import android.text.TextUtils;

class DeviceInfo {
    public String model;
    public String osVersion;
    public String osName;

    public static DeviceInfo current() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.model = Build.MODEL;
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.osName = "Android";
        return deviceInfo;
    }

    public boolean matches(DeviceInfo deviceInfo) {
        // TextUtils.equals treats two nulls as equal, so a field missing on both sides still
        // matches; a null argument never matches.
        return deviceInfo != null
                && TextUtils.equals(model, deviceInfo.model)
                && TextUtils.equals(osVersion, deviceInfo.osVersion)
                && TextUtils.equals(osName, deviceInfo.osName);
    }
}
