/*
 * Holds five fixed 16-byte keys in private static arrays, each exposed through its own
 * package-level getter. A 16-byte array is the length an AES SecretKeySpec needs for a 128-bit
 * key. Each getter returns the array itself, so a caller must not write into it, or every later
 * caller would get the changed key.
 */
package com.solvoria.android.sdk.common;

/**
 * Holds the fixed keys used for encryption.
 */
final class CryptKeys {

    private static final byte[] keyPrimary = new byte[]{
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0
    };

    private static final byte[] keyAlternate = new byte[]{
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0
    };

    private static final byte[] keyBackup = new byte[]{
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0
    };

    private static final byte[] keyTertiary = new byte[]{
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0
    };

    private static final byte[] keyFallback = new byte[]{
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0
    };

    static final byte[] getPrimaryKey() {
        return keyPrimary;
    }

    static final byte[] getFallbackKey() {
        return keyFallback;
    }

    static final byte[] getBackupKey() {
        return keyBackup;
    }

    static final byte[] getTertiaryKey() {
        return keyTertiary;
    }

    static final byte[] getAlternateKey() {
        return keyAlternate;
    }
}
