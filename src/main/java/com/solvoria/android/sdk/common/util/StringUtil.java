/*
 * Blank checks for strings; trim strips only characters up to U+0020, so other Unicode whitespace
 * counts as non-blank.
 */
package com.solvoria.android.sdk.common.util;

/**
 * 文字列の判定です。
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** Null, empty or whitespace only. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }
}
