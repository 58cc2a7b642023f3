/*
 * Reads SDK settings once, when the class is first used, from the resource bundle that
 * BundleRegistry returns for "solvoria", and exposes them as constants. Text settings are trimmed,
 * and they are null when the bundle or the key is missing. Flags are true only for the value
 * "true" in any letter case.
 */
package com.solvoria.android.sdk.common;

import java.util.ResourceBundle;

/**
 * SDKの設定値です。値は solvoria.properties から読み込みます。
 */
public final class Config {

    /**
     * This field must stay above the constants: static fields initialise in order, so any constant
     * declared before it would read a null bundle and come out null or false.
     */
    private static final ResourceBundle BUNDLE = BundleRegistry.getBundle("solvoria");

    public static final String CLIENT_ID = string("CLIENT_ID");
    public static final String SCOPE = string("SCOPE");
    public static final String APP_ID = string("APP_ID");
    public static final String SCHEME_SUFFIX = string("SCHEME_SUFFIX");
    public static final String MODE = string("MODE");
    public static final String AUTHORIZE_URL = string("AUTHORIZE_URL");
    public static final String REDIRECT_URL = string("REDIRECT_URL");
    public static final String REAUTH_REDIRECT_URL = string("REAUTH_REDIRECT_URL");
    public static final String CALLBACK_URL = string("CALLBACK_URL");
    public static final String CONNECT_CALLBACK_URL = string("CONNECT_CALLBACK_URL");
    public static final String DAUTH_REDIRECT_URL = string("DAUTH_REDIRECT_URL");
    public static final String SCHEME_START_APP = string("SCHEME_START_APP");
    public static final String USER_AGENT = string("USER_AGENT");

    public static final boolean IS_DEBUG = flag("IS_DEBUG");
    public static final boolean IS_FULL_SCREEN = flag("IS_FULL_SCREEN");
    public static final boolean SSO_ENABLE = flag("SSO_ENABLE");
    public static final boolean BROWSER_SSO_ENABLE = flag("BROWSER_SSO_ENABLE");
    public static final boolean SET_REDIRECT_URL = flag("SET_REDIRECT_URL");
    public static final boolean BOOTSTRAP_AUTO_EXECUTE = flag("BOOTSTRAP_AUTO_EXECUTE");
    public static final boolean ACCEPT_HEADER_GZIP_DEFLATE = flag("ACCEPT_HEADER_GZIP_DEFLATE");

    private Config() {
    }

    /** A key that the bundle lacks reads as null. */
    static String string(String key) {
        // Trimming drops stray spaces around a value, so "true " still parses as true.
        return BUNDLE != null && BUNDLE.containsKey(key) ? BUNDLE.getString(key).trim() : null;
    }

    private static boolean flag(String key) {
        // Boolean.parseBoolean(null) is false, so a missing key turns the flag off; "TRUE" gives
        // true, but "yes" or "1" gives false.
        return Boolean.parseBoolean(string(key));
    }
}
