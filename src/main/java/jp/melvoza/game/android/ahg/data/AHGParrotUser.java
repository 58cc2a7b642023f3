/*
 * Holds two user ids and a login flag as public mutable fields. A null id argument leaves the
 * field at the empty string.
 */
package jp.melvoza.game.android.ahg.data;

/**
 * このクラスは AHG アプリが保持するパロットユーザです。
 * パロットID / ゲームIDとログイン状態を保持する。
 */
public class AHGParrotUser {

    /** パロットユーザID */
    public String parrotUserId = "";

    /** ゲームユーザID */
    public String gameUserId = "";

    /** ログインしているか */
    public boolean isLogin = false;

    public AHGParrotUser(final boolean isLogin, final String parrotUserId,
            final String gameUserId) {
        this.isLogin = isLogin;
        if (parrotUserId != null) {
            this.parrotUserId = parrotUserId;
        }
        if (gameUserId != null) {
            this.gameUserId = gameUserId;
        }
    }

    @Override
    public String toString() {
        // All three fields are printed unmasked.
        return "AHGParrotUser{"
                + "parrotUserId='" + parrotUserId + '\''
                + ", gameUserId='" + gameUserId + '\''
                + ", isLogin=" + isLogin
                + '}';
    }
}
