/*
 * Builds an intent that opens a mail app for one recipient by wrapping the address in a mailto:
 * URI for ACTION_SENDTO.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * メール送信の Intent を作ります。
 */
public final class IntentHelper {

    private IntentHelper() {
    }

    public static Intent createEmailIntent(Context context, String address) {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
    }
}
