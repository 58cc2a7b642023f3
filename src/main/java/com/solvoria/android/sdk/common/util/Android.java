package com.solvoria.android.sdk.common.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 端末のアカウントを読みます。
 */
public final class Android {

    private Android() {
    }

    /** Accounts can be listed without the user's choice only before Android O, with GET_ACCOUNTS. */
    public static boolean isAuthenticationManagerAvailable(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && context.checkCallingOrSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
    }

    /** The Google accounts, whose names are mail addresses. */
    public static Account[] getAccountsByType(Context context) {
        return AccountManager.get(context).getAccountsByType("com.google");
    }
}
