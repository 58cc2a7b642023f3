/*
 * Returns the fixed text shown when registration cannot continue.
 */
package com.solvoria.android.sdk.common.message;

/**
 * 会員登録画面で表示するメッセージです。
 */
public final class Messages {

    private Messages() {
    }

    public static String getRegisterErrorMessage() {
        return "会員登録を続けられませんでした。もう一度お試しください。";
    }
}
