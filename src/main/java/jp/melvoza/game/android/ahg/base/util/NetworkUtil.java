/*
 * Asks ConnectivityManager whether the active network is connected.
 */
package jp.melvoza.game.android.ahg.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 端末のネットワーク接続状態を確認するクラス
 */
public class NetworkUtil {

    /**
     * ネットワークに接続済みかどうか
     *
     * @param context Context
     * @return 接続済みの場合 true
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated as no connection.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which also counts as offline.
        return info != null && info.isConnected();
    }
}
