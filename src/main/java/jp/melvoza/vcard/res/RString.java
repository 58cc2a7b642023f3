/*
 * Holds the Japanese user-facing error patterns that ExceptionFactory passes to MessageFormat. All
 * but the VR load message end with a {0} slot that puts detail text on a new line.
 */
package jp.melvoza.vcard.res;

public class RString {

    private RString() {}

    public static String errorNotFoundVrVideoView() {
        return "VR動画再生用ビューが見つかりません。\n[{0}]";
    }
    public static String errorNotFoundVideoView() {
        return "動画再生用ビューが見つかりません。\n[{0}]";
    }
    public static String errorFailedToLoadVR() {
        return "VR動画の読み込みに失敗しました。ご使用の端末では再生できません。";
    }
    public static String errorFailedToLoadStdMovie() {
        return "動画の読み込みに失敗しました。\n[{0}]";
    }
    public static String errorNotFoundVideoUrl() {
        return "動画のパスが見つかりませんでした。\n[{0}]";
    }
}
