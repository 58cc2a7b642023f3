/*
 * Static checks of the running Android release and of this app's versionName.
 */
package jp.co.cyberagent.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class VersionUtil {
    private VersionUtil() {
    }

    public static boolean isLollipopOrLater() {
        // True on API level 21 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns null when the package cannot be found.
     */
    public static String getAppVersionName(Context context) {
        try {
            // Flag 0 asks only for the basic package info, which includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
