/*
 * Reads this app's own version name from the package manager and falls back to an empty string, so
 * callers never receive null.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * このアプリのパッケージ情報です。
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /** "" when the version name cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest declares none, which is mapped to "" here.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
