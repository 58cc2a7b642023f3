/*
 * Fetches the power and activity system services from a Context, returning null instead of
 * throwing when the lookup raises a SecurityException or yields an object of another type.
 */
package jp.melvoza.game.common.gpnoti.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

public class SystemUtils {
    public static PowerManager getPowerManager(Context context) {
        try {
            return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        } catch (SecurityException e) {
            return null;
        } catch (ClassCastException e) {
            return null;
        }
    }

    public static ActivityManager getActivityManager(Context context) {
        try {
            return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        } catch (SecurityException e) {
            return null;
        } catch (ClassCastException e) {
            return null;
        }
    }
}
