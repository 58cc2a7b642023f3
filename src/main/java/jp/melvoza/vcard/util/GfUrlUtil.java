/*
 * Extends AHGUrlUtil with site paths for the account-migration pages, footer link paths and a
 * scene-image address. HTML_START_PAGE_LIST runs each migration page path through getHtmlFileName
 * to get its form without the extension. getMigrationUrl only passes a path on to the inherited
 * getSiteUrl.
 */
package jp.melvoza.vcard.util;

import java.util.Arrays;
import java.util.List;

import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.util.AHGUrlUtil;

public class GfUrlUtil extends AHGUrlUtil {

	/**
	 * replace removes every ".html" in the path, not only one at the end.
	 */
	private static String getHtmlFileName(String path) {
		if (path != null) {
			// "/app/migration-complete.html" gives "/app/migration-complete", which page URLs
			// contain. A null path gives null.
			return path.replace(GAME_HTML_PREFIX, "").replace(".html", "");
		}
		return null;
	}

	/** ゲーム移行完了URL */
	public static final String GAME_MELVOZA_MIGRATION_COMPLETE_URL = "/app/migration-complete.html";

	/** ゲーム移行完了URL（返金ログイン用） */
	public static final String GAME_MELVOZA_MIGRATION_COMPLETE_REFUND_URL = "/app/migration-complete-for-refund-login.html";

	/** プレイヤー認証開始URL */
	public static final String GAME_AUTH_START_UP_URL = "/app/migration-start.html";

	/** バックアップ プレイヤー情報設定済みURL */
	public static final String GAME_BACKUP_MELVOZA_MIGRATION_SUCCESS_URL = "/app/migration-setting-complete.html";

	/** ゲーム移行失敗URL */
	public static final String GAME_BACKUP_MELVOZA_MIGRATION_FAILURE_URL = "/app/migration-setting-failed.html";

	/** ゲーム移行情報引き継ぎ URL */
	public static final String GAME_CHANGE_AUTH_INFORMATION_URL ="/app/migration-information.html";

	/** ゲーム移行 利用規約URL */
	public static final String GAME_TERM_CONFIRMATION_URL = "/app/migration-term-confirmation.html";

	/** COMMON 保存シーンイメージ */
	public static final String URL_SAVE_SCENE_IMAGE = "http://cdn.example/vcard/ratio20/images/scenario/eventcg/download/android";

	public static final String GAME_HTML_PREFIX = "";

	/** マイページ */
	public static final String FOOTER_LINK_MYPAGE = "/mypage";

	/** 通貨チャージ */
	public static final String FOOTER_LINK_BUYCOIN = GamePlatformSetting.URL_BUY_COIN;

	/** 設定  */
	public static final String FOOTER_LINK_SETTING = "/native-app/setting";

	/**
	 * Filled in when the class initializes. The path constants it reads are compile-time
	 * constants, so it does not depend on their order in the file. Arrays.asList returns a
	 * fixed-size list, so add and remove throw UnsupportedOperationException.
	 */
	public static final List<String> HTML_START_PAGE_LIST =
			Arrays.asList(
					getHtmlFileName(GAME_MELVOZA_MIGRATION_COMPLETE_URL),
					getHtmlFileName(GAME_CHANGE_AUTH_INFORMATION_URL),
					getHtmlFileName(GAME_BACKUP_MELVOZA_MIGRATION_SUCCESS_URL),
					getHtmlFileName(GAME_BACKUP_MELVOZA_MIGRATION_FAILURE_URL),
					getHtmlFileName(GAME_AUTH_START_UP_URL),
					getHtmlFileName(GAME_TERM_CONFIRMATION_URL),
					getHtmlFileName(GAME_MELVOZA_MIGRATION_COMPLETE_REFUND_URL)
			);

	/**
	 * 移行用のサイトURLを取得する
	 * @param path
	 * @return
	 */
	public static String getMigrationUrl(String path) {
		// Migration pages use the same site base as the inherited getSiteUrl gives other paths.
		return getSiteUrl(path);
	}


}
