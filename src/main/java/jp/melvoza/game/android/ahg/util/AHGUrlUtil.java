/*
 * Resolves the URLs of three web pages, coin purchase, birthday input and birthday failure, from
 * GameSetting values. Each getter applies the same three-way rule and falls back to a built-in
 * default path. Relative values and defaults are turned into full URLs by the inherited
 * getSiteUrl.
 */
package jp.melvoza.game.android.ahg.util;

import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.UrlUtil;

public class AHGUrlUtil extends UrlUtil {

    private static final String DEFAULT_GAME_COIN_PURCHASE_PAGE_PATH = "/coin-list.html";

    private static final String DEFAULT_GAME_BIRTHDAY_INPUT_PAGE_PATH = "/migration-birthday.html";

    private static final String DEFAULT_GAME_BIRTHDAY_FAILURE_PAGE_PATH = "/migration-birthday-failed.html";

    /**
     * Copied from GameSetting when this class initialises; the getters read only these copies.
     */
    private static final String PURCHASE_ORIGINAL_URL = GameSetting.GAME_COIN_PURCHASE_PAGE_URL;

    private static final String BIRTHDAY_INPUT_ORIGINAL_URL = GameSetting.GAME_BIRTHDAY_INPUT_PAGE_URL;

    private static final String BIRTHDAY_FAILURE_ORIGINAL_URL = GameSetting.GAME_BIRTHDAY_FAILURE_PAGE_URL;

    public static String getPurchaseOriginalUrl() {
        String purchaseOriginalUrl = PURCHASE_ORIGINAL_URL;
        if (null == purchaseOriginalUrl || purchaseOriginalUrl.isEmpty()) {
            purchaseOriginalUrl = getSiteUrl(DEFAULT_GAME_COIN_PURCHASE_PAGE_PATH);
        } else if (purchaseOriginalUrl.startsWith("file://")) {
            // ローカルにあるファイルを開く場合
            return purchaseOriginalUrl;
        } else {
            // GAME_COIN_PURCHASE_PAGE_URLが指定されている場合はサイトURLを付与する
            purchaseOriginalUrl = getSiteUrl(purchaseOriginalUrl);
        }
        return purchaseOriginalUrl;
    }

    /**
     * Uses the same rule as getPurchaseOriginalUrl; an empty setting gives
     * getSiteUrl("/migration-birthday.html").
     */
    public static String getBirthdayInputOriginalUrl() {
        String purchaseOriginalUrl = BIRTHDAY_INPUT_ORIGINAL_URL;
        if (null == purchaseOriginalUrl || purchaseOriginalUrl.isEmpty()) {
            purchaseOriginalUrl = getSiteUrl(DEFAULT_GAME_BIRTHDAY_INPUT_PAGE_PATH);
        } else if (purchaseOriginalUrl.startsWith("file://")) {
            // ローカルにあるファイルを開く場合
            return purchaseOriginalUrl;
        } else {
            // GAME_BIRTHDAY_INPUT_PAGE_URLが指定されている場合はサイトURLを付与する
            purchaseOriginalUrl = getSiteUrl(purchaseOriginalUrl);
        }
        return purchaseOriginalUrl;
    }

    /**
     * Uses the same rule as getPurchaseOriginalUrl; an empty setting gives
     * getSiteUrl("/migration-birthday-failed.html").
     */
    public static String getBirthdayFailureOriginalUrl() {
        String purchaseOriginalUrl = BIRTHDAY_FAILURE_ORIGINAL_URL;
        if (null == purchaseOriginalUrl || purchaseOriginalUrl.isEmpty()) {
            purchaseOriginalUrl = getSiteUrl(DEFAULT_GAME_BIRTHDAY_FAILURE_PAGE_PATH);
        } else if (purchaseOriginalUrl.startsWith("file://")) {
            // ローカルにあるファイルを開く場合
            return purchaseOriginalUrl;
        } else {
            // GAME_BIRTHDAY_FAILURE_PAGE_URLが指定されている場合はサイトURLを付与する
            purchaseOriginalUrl = getSiteUrl(purchaseOriginalUrl);
        }
        return purchaseOriginalUrl;
    }
}
