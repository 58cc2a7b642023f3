/*
 * Static helpers that read the app's own package data and manifest metadata through
 * PackageManager, plus a debug flag that subclasses set with setDebug. getPackageName,
 * getVersionName and getVersionCode each call getPackageInfo afresh. When the lookup fails,
 * getPackageInfo reports a non-fatal exception and returns a placeholder PackageInfo.
 * getApplicationInfo returns an empty string when the key or context is missing, when the lookup
 * fails, or when no string value exists.
 */
package jp.melvoza.game.android.ahg.base.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;

public class BaseConfig {

    /** Debug flag for debugging */
    private static boolean IS_DEBUG;

	protected static void setDebug(boolean isDebug) {
		IS_DEBUG = isDebug;
	}
	
    public static boolean isDebug() {
        return IS_DEBUG;
    }

	public static PackageInfo getPackageInfo(Context con) {
		PackageInfo info;
		try {
			info = con.getPackageManager().getPackageInfo(con.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
            CrashReportManager.sendLogNonFatalException(e);
            // The placeholder lets callers read fields without failing: the package name is empty,
            // the version is "0.0.0" and the code is 0.
            info = new PackageInfo();
			info.packageName = "";
			info.versionName = "0.0.0";
			info.versionCode = 0;
		}
		return info;
	}

	/**
	 * Package name
	 * @param con
	 * @return Package name or empty string
	 */
	public static String getPackageName(Context con) {
		PackageInfo info = getPackageInfo(con); 
		return (info == null) ? "" : info.packageName;
	}

	/**
	 * Version name
	 * @param con
	 * @return Version name(Ex.1.0.0) or empty string
	 */
    public static String getVersionName(Context con) {
    	PackageInfo info = getPackageInfo(con);
    	return (info == null) ? "" : info.versionName;
    }
    
    /**
     * Version code
     * @param con
     * @return Version code(Ex.1)
     */
    public static int getVersionCode(Context con) {
    	PackageInfo info = getPackageInfo(con);
    	return (info == null) ? 0 : info.versionCode;
    }

	public static String getApplicationInfo(String key, Context context) {
		// Returning early keeps a null context away from getPackageManager.
		if (TextUtils.isEmpty(key) || context == null) return "";

		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
            CrashReportManager.sendLogNonFatalException(e);
		}

		// metaData is null when the manifest declares no meta-data. Bundle.getString also yields
		// null for a key whose value is not a String. Each of these cases returns an empty string.
		if (applicationInfo == null
				|| applicationInfo.metaData == null
				|| applicationInfo.metaData.getString(key) == null) {
			return "";
		}
		return applicationInfo.metaData.getString(key);
	}
}
