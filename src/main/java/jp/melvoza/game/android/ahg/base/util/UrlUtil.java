package jp.melvoza.game.android.ahg.base.util;

import jp.melvoza.game.android.ahg.base.setting.GameSetting;

/**
 * URLに関するUtil.
 */
public class UrlUtil {

    /**
     * Site and auth URLs always use plain http. API URLs take their scheme from GAME_API_SCHEME
     * instead.
     */
    protected final static String URL_SCHEMA = "http://";

    /**
     * 認証ページのURLを取得.
     *
     * @return 認証ページのURL
     */
    public static String getAuthUrl() {
        // An empty AUTH_DOMAIN makes auth share the site URL.
        if (GameSetting.AUTH_DOMAIN.equals("")) {
            return getSiteUrl();
        }
        return URL_SCHEMA + GameSetting.AUTH_DOMAIN;
    }

    /**
     * サイトURLを取得.
     *
     * @return サイトURL
     */
    public static String getSiteUrl() {
        return URL_SCHEMA + GameSetting.GAME_DOMAIN;
    }

    /**
     * サイトURLを取得.
     *
     * @param path 付加するパス
     * @return サイトURL
     */
    public static String getSiteUrl(String path) {
        return getSiteUrl() + path;
    }

    /**
     * APIURLを取得.
     *
     * @return APIのURL
     */
    public static String getApiUrl() {
        return GameSetting.GAME_API_SCHEME + GameSetting.GAME_API_DOMAIN;
    }

    /**
     * APIURLを取得.
     *
     * @param path 付加するパス
     * @return APIのURL
     */
    public static String getApiUrl(String path) {
        return getApiUrl() + path;
    }
}
