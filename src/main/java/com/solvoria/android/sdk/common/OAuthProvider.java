/*
 * Lists sign-in providers. The ordinal is the provider ID, so DEFAULT is 0 and inserting a
 * constant shifts every later ID.
 */
package com.solvoria.android.sdk.common;

/**
 * ログインに使うプロバイダーです。ordinal がプロバイダーIDになります。
 */
public enum OAuthProvider {
    DEFAULT,
    MELVOZA,
    FACEBOOK,
    TWITTER,
    MIXI,
    GOOGLE,
    YAHOO,
    RAKUTEN
}
