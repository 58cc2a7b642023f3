/*
 * Unchecked, so it can escape static initialisation or setup code without a throws clause,
 * carrying a fixed message about the two required keys.
 */
package com.solvoria.android.sdk.common;

/**
 * solvoria.properties に必須の設定値がない場合に発生します。
 */
public class ConfigurationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigurationException() {
        super("CLIENT_ID and SCOPE must be set in solvoria.properties.");
    }
}
