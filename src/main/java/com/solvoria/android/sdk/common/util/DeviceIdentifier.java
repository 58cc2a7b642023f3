/*
 * Reads the device's ANDROID_ID from the secure settings; isAvailable treats a null, empty or
 * whitespace-only value as unavailable.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 端末の識別子 (ANDROID_ID) です。
 */
public final class DeviceIdentifier {

    private DeviceIdentifier() {
    }

    public static boolean isAvailable(Context context) {
        return StringUtil.isNotBlank(getIdentifier(context));
    }

    public static String getIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
