/*
 * Decodes Base64 with android.util.Base64, which throws IllegalArgumentException on malformed
 * input.
 */
package com.solvoria.android.sdk.common.util;

import android.util.Base64;

/**
 * Base64 の変換です。
 */
public final class Base64Util {

    private Base64Util() {
    }

    /** flags are android.util.Base64's. */
    public static byte[] decode(String value, int flags) {
        return Base64.decode(value, flags);
    }
}
