/*
 * Loads game-specific settings from the "game" resource bundle into public constants during class
 * initialization. The first group is set by field initializers. The second group is declared as
 * blank finals and assigned in the static block. That block runs after every field initializer
 * above it, so both groups see the loaded bundle. Each value comes from a BaseSetting reader, so
 * missing keys give empty strings, empty lists, false, 0 or the default passed explicitly at the
 * call.
 */
package jp.melvoza.game.android.ahg.base.setting;

import java.util.List;
import java.util.ResourceBundle;

public class GameSetting extends BaseSetting {

	/**
	 * Must stay above every initializer that reads it, since static initializers run top to
	 * bottom.
	 */
	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("game");

	public static final String GAME_DOMAIN = BaseSetting.getString("GAME_DOMAIN", resourceBundle);

	public static final String URL_HOME = BaseSetting.getString("URL_HOME", resourceBundle);

	public static final String AUTH_DOMAIN = BaseSetting.getString("AUTH_DOMAIN", resourceBundle);

	public static final String GAME_COIN_PURCHASE_PAGE_URL = BaseSetting.getString("GAME_COIN_PURCHASE_PAGE_URL", resourceBundle);

	public static final String GAME_BIRTHDAY_INPUT_PAGE_URL = BaseSetting.getString("GAME_BIRTHDAY_INPUT_PAGE_URL", resourceBundle);

	public static final String GAME_BIRTHDAY_FAILURE_PAGE_URL = BaseSetting.getString("GAME_BIRTHDAY_FAILURE_PAGE_URL", resourceBundle);

	public static final String GAME_COIN_PURCHASE_RSA = BaseSetting.getString("GAME_COIN_PURCHASE_RSA", resourceBundle);

	public static final String GAME_API_SCHEME = BaseSetting.getString("GAME_API_SCHEME", resourceBundle);

	public static final String GAME_API_DOMAIN = BaseSetting.getString("GAME_API_DOMAIN", resourceBundle);

	public static final String GAME_ERROR_RESTART_PATH = BaseSetting.getString("GAME_ERROR_RESTART_PATH", resourceBundle);

	public static final String GAME_API_REGISTER_PATH = BaseSetting.getString("GAME_API_REGISTER_PATH", resourceBundle);

	public static final String GAME_API_ENTRY_PATH = BaseSetting.getString("GAME_API_ENTRY_PATH", resourceBundle);

	public static final String GAME_API_CONTINUE_PATH = BaseSetting.getString("GAME_API_CONTINUE_PATH", resourceBundle);

	public static final String GAME_API_LOGIN_PATH = BaseSetting.getString("GAME_API_LOGIN_PATH", resourceBundle);

	public static final String GAME_API_USER_PATH = BaseSetting.getString("GAME_API_USER_PATH", resourceBundle);

	public static final String GAME_API_BACKUP_PATH = BaseSetting.getString("GAME_API_BACKUP_PATH", resourceBundle);

	public static final String GAME_API_BACKUP_CHECK_PATH = BaseSetting.getString("GAME_API_BACKUP_CHECK_PATH", resourceBundle);

	public static final String GAME_API_KEY = BaseSetting.getString("GAME_API_KEY", resourceBundle);

	/**
	 * The primitive from getBoolean is autoboxed into this Boolean, so it is never null.
	 */
	public static final Boolean GAME_MIGRATION_EXCHANGE_COIN = BaseSetting.getBoolean("GAME_MIGRATION_EXCHANGE_COIN", resourceBundle, false);

	public static final String GP_NOTI_GAME_CODE = BaseSetting.getString("GP_NOTI_GAME_CODE", resourceBundle);

	public static final String GP_NOTI_GAME_KEY = BaseSetting.getString("GP_NOTI_GAME_KEY", resourceBundle);

	public static final String GP_NOTI_GAME_SECRET = BaseSetting.getString("GP_NOTI_GAME_SECRET", resourceBundle);

	/**
	 * Blank final: the compiler requires the static block to assign it exactly once, as with each
	 * field declared without a value below.
	 */
	public static final String BASICAUTH_USERNAME;

	public static final String BASICAUTH_PASS;

	public static final String GAME_CODE;

	public static final String COOKIE_NAME_SESSION;

	public static final String BUNDLE_ID;

	public static final Boolean HEADER_TRANSPARENT;

	public static final Boolean FOOTER_TRANSPARENT;

	public static final List<String> FOOTER_LINK_DISABLE_LIST;

	public static final List<String> BROWSER_START_DOMAIN_LIST;

	public static final List<String> GAME_CLEAR_HISTORY_URL_LIST;

	public static final List<String> DISABLE_HWA_BUILD_MODEL_LIST;

	public static final String GOOGLE_SENDER_ID;

	public static final List<String> GAME_EXIT_ON_BACK_URL_LIST;

	public static final boolean BUTTON_TEXT;

	public static final boolean ENABLE_REVIEW_DIALOG;

	public static final int BOOT_TRIGGER_COUNT;

	public static final String BOOT_STRAP_URL;

	public static final boolean DISABLE_EASY_LOGIN;

	public static final Boolean USE_GUEST_PLAY;

	public static final int SHOW_OPTIONAL_DIALOG_COUNT;

	public static final String TUTORIAL_FINISH_URL;

	public static final List<String> CAMP_TRACKING_URL;

	public static final List<String> CAMP_TRACKING_NUMBERS;

	public static final Boolean USE_GOOGLE_ANALYTICS;

	public static final int FORCE_GC_INTERVAL_SECOND;

	public static final Boolean ENABLE_CLOSE_CHECK;

	public static final String CLOSE_REFUND_DOMAIN;

	public static final String CLOSE_REFUND_PAGE;

	public static final String CLOSE_REFUND_LOGIN_PAGE;

	public static final String CLOSE_REFUND_END_PAGE;

	public static final boolean USE_TEST_PRODUCT_ID;

	public static final String BACKUP_COOKIE_KEY;

	static {
		// The assignment order here need not follow the declaration order of these fields. Each
		// call only needs resourceBundle, which is already set.
		GAME_CODE = getString("GAME_CODE", resourceBundle);

		COOKIE_NAME_SESSION = getString("COOKIE_NAME_SESSION", resourceBundle);

		BASICAUTH_USERNAME = getString("BASICAUTH_USERNAME", resourceBundle);
		BASICAUTH_PASS = getString("BASICAUTH_PASS", resourceBundle);
		BUNDLE_ID = getString("BUNDLE_ID", resourceBundle);
		// Two-argument getBoolean: a missing or blank key gives false.
		HEADER_TRANSPARENT = getBoolean("HEADER_TRANSPARENT", resourceBundle);
		FOOTER_TRANSPARENT = getBoolean("FOOTER_TRANSPARENT", resourceBundle);
		// These two lists share names with GamePlatformSetting's, but they come from the "game"
		// bundle and are independent of them.
		FOOTER_LINK_DISABLE_LIST = getList("FOOTER_LINK_DISABLE_LIST", resourceBundle);
		BROWSER_START_DOMAIN_LIST = getList("BROWSER_START_DOMAIN_LIST", resourceBundle);
		GAME_CLEAR_HISTORY_URL_LIST = getList("GAME_CLEAR_HISTORY_URL_LIST", resourceBundle);
		GAME_EXIT_ON_BACK_URL_LIST = getList("GAME_EXIT_ON_BACK_URL_LIST", resourceBundle);
		BUTTON_TEXT = getBoolean("BUTTON_TEXT", resourceBundle);
		DISABLE_EASY_LOGIN = getBoolean("DISABLE_EASY_LOGIN", resourceBundle);
		// Comma-separated, unlike the space-separated lists above, so an entry may contain spaces:
		// "A B, C" yields ["A B", "C"].
		DISABLE_HWA_BUILD_MODEL_LIST = getListSplitCamma("DISABLE_HWA_BUILD_MODEL_LIST", resourceBundle);
		GOOGLE_SENDER_ID = getString("GOOGLE_SENDER_ID", resourceBundle);
		BOOT_STRAP_URL = getString("BOOT_STRAP_URL", resourceBundle);
		TUTORIAL_FINISH_URL = getString("TUTORIAL_FINISH_URL", resourceBundle);
		CAMP_TRACKING_URL = getList("CAMP_TRACKING_URL", resourceBundle);
		CAMP_TRACKING_NUMBERS = getList("CAMP_TRACKING_NUMBERS", resourceBundle);
		// Defaults to true when the key is missing or blank. Any other value not equal to "true"
		// ignoring case, such as "1", gives false.
		ENABLE_REVIEW_DIALOG = getBoolean("ENABLE_REVIEW_DIALOG", resourceBundle, true);
		// Falls back to 10 when the key is missing or not an integer, for example "ten" or "1.5".
		BOOT_TRIGGER_COUNT = getInt("BOOT_TRIGGER_COUNT", resourceBundle, 10);
		USE_GUEST_PLAY = getBoolean("USE_GUEST_PLAY", resourceBundle);
		SHOW_OPTIONAL_DIALOG_COUNT = getInt("SHOW_OPTIONAL_DIALOG_COUNT", resourceBundle, 10);
		USE_GOOGLE_ANALYTICS = getBoolean("USE_GOOGLE_ANALYTICS", resourceBundle, false);
		// An explicit 0 default, giving the same result as the two-argument getInt.
		FORCE_GC_INTERVAL_SECOND = getInt("FORCE_GC_INTERVAL_SECOND", resourceBundle, 0);
		ENABLE_CLOSE_CHECK = getBoolean("ENABLE_CLOSE_CHECK", resourceBundle, false);
		// Passing "" matches the two-argument getString, so these four refund strings are empty
		// when absent.
		CLOSE_REFUND_DOMAIN = getString("CLOSE_REFUND_DOMAIN", resourceBundle, "");
		CLOSE_REFUND_PAGE = getString("CLOSE_REFUND_PAGE", resourceBundle, "");
		CLOSE_REFUND_LOGIN_PAGE = getString("CLOSE_REFUND_LOGIN_PAGE", resourceBundle, "");
		CLOSE_REFUND_END_PAGE = getString("CLOSE_REFUND_END_PAGE", resourceBundle, "");
		// Defaults to true, so the key must be present with a value other than "true" to give
		// false.
		USE_TEST_PRODUCT_ID = getBoolean("USE_TEST_PRODUCT_ID", resourceBundle, true);
		BACKUP_COOKIE_KEY = getString("BACKUP_COOKIE_KEY", resourceBundle, "");
	}
}
