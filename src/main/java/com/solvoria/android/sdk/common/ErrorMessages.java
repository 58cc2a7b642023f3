/*
 * Returns the fixed Japanese texts the SDK shows to the user. These are the failure messages, the
 * labels of a dialog that confirms leaving registration, and the title, buttons, mail subject and
 * body of a support dialog. Two of the methods return patterns that callers fill with
 * String.format.
 */
package com.solvoria.android.sdk.common;

/**
 * SDKが表示するメッセージです。
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    public static String getActivityNotFoundMessage() {
        return "このリンクを開けるアプリがありません。";
    }

    public static String getLoginFailureMessage() {
        return "ログインに失敗しました。もう一度ログインしてください。";
    }

    public static String getSsoFailureMessage() {
        return "アカウントの連携に失敗しました。もう一度ログインしてください。";
    }

    public static String getRegisterDialogTitle() {
        return "会員登録";
    }

    public static String getRegisterDialogMessage() {
        return "会員登録を中止しますか？";
    }

    public static String getRegisterCancelText() {
        return "いいえ";
    }

    public static String getRegisterOkText() {
        return "はい";
    }

    public static String getSupportDialogTitle() {
        return "ログインできません";
    }

    /** %s: app version name */
    public static String getSupportMailMessageFormat() {
        return "このアプリ (ver.%s) ではログインできませんでした。サポートにお問い合わせください。";
    }

    public static String getSupportCancelText() {
        return "閉じる";
    }

    public static String getSupportSendText() {
        return "問い合わせる";
    }

    public static String getSupportMailSubject() {
        return "ログインについてのお問い合わせ";
    }

    /** %1$s: app version name, %2$s: package name */
    public static String getSupportMailBody() {
        // Positional markers let the version and package be reused or reordered;
        // String.format(body, "v", "pkg") puts v on the first line and pkg on the second.
        return "アプリのバージョン: %1$s\nパッケージ: %2$s\n\nお問い合わせ内容:\n";
    }
}
