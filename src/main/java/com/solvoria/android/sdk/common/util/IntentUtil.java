package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Intent の組み立てです。
 */
public final class IntentUtil {

    private IntentUtil() {
    }

    /** An explicit Intent for the one service that answers action; null when none or several do. */
    public static Intent getExplicitServiceIntent(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.size() != 1) {
            return null;
        }
        ResolveInfo info = services.get(0);
        return intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
    }
}
