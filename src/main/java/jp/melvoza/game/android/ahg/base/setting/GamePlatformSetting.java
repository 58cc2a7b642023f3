/*
 * Holds platform-wide settings read once, when the class initializes, from the "game_platform"
 * resource bundle. Each key is converted by a BaseSetting reader into a public constant. If the
 * bundle is missing, getBundle throws MissingResourceException and the class fails to initialize.
 * A missing key just yields an empty string or an empty collection.
 */
package jp.melvoza.game.android.ahg.base.setting;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;

public class GamePlatformSetting extends BaseSetting {

	/**
	 * Declared before the constants because static initializers run in textual order. If it were
	 * placed later, it would still be null when they read it.
	 */
	private static final ResourceBundle resourceBundle = ResourceBundle.getBundle("game_platform");

	public static final String ENVIRONMENT = BaseSetting.getString("ENVIRONMENT", resourceBundle);

	public static final String URL_BUY_COIN = BaseSetting.getString("URL_BUY_COIN", resourceBundle);

	public static final String GAME_NATIVE_API_URL = BaseSetting.getString("GAME_NATIVE_API_URL", resourceBundle);

	public static final String GAME_NATIVE_API_SSL_URL = BaseSetting.getString("GAME_NATIVE_API_SSL_URL", resourceBundle);

	public static final String VERSION_CHECK_PATH = BaseSetting.getString("VERSION_CHECK_PATH", resourceBundle);

	public static final String NATIVE_REGISTER_PATH = BaseSetting.getString("NATIVE_REGISTER_PATH", resourceBundle);

	public static final String NATIVE_MIGRATED_APP_PATH = BaseSetting.getString("NATIVE_MIGRATED_APP_PATH", resourceBundle);

	public static final String NATIVE_GRANT_DEFAULT_COIN_PATH = BaseSetting.getString("NATIVE_GRANT_DEFAULT_COIN_PATH", resourceBundle);

	public static final String NATIVE_REFUND_PATH = BaseSetting.getString("NATIVE_REFUND_PATH", resourceBundle);

	public static final String GAME_COMMON_API_USER_SESSION_API_URL = BaseSetting.getString(
			"GAME_COMMON_API_USER_SESSION_API_URL", resourceBundle);

	public static final String USERAGENT_CONSTANT = BaseSetting.getString("USERAGENT_CONSTANT", resourceBundle);

	/**
	 * Space-separated in the bundle. These lists are separate from the same-named ones GameSetting
	 * reads from its own bundle.
	 */
	public static final List<String> LOGIN_DOMAIN_LIST = BaseSetting.getList("LOGIN_DOMAIN_LIST", resourceBundle);

	public static final List<String> BROWSER_START_DOMAIN_LIST = BaseSetting.getList("BROWSER_START_DOMAIN_LIST", resourceBundle);

	public static final List<String> FOOTER_LINK_DISABLE_LIST = BaseSetting.getList("FOOTER_LINK_DISABLE_LIST", resourceBundle);

	public static final String PARAM_NAME_FRM_ID = BaseSetting.getString("PARAM_NAME_FRM_ID", resourceBundle);

	/**
	 * The field name and bundle key differ: the key read is DEKA_BUY_COIN_URL.
	 */
	public static final List<String> DEKA_BUY_COIN_URL_LIST = BaseSetting.getList("DEKA_BUY_COIN_URL", resourceBundle);

	public static final String RULES_URL = BaseSetting.getString("RULES_URL", resourceBundle);

	/**
	 * Parsed by getMap as space-separated "key:value" pairs, kept in file order.
	 */
	public static final LinkedHashMap<String, String> URL_SCHEMA_MAP = BaseSetting.getMap("URL_SCHEMA_MAP", resourceBundle);

	/**
	 * The bundle key is FUNC_RESTRICTION_PATH, not the field name. Likewise, BLACKLIST_URL_PATH
	 * below reads BLACKLIST_PATH.
	 */
	public static final String FUNC_RESTRICTION_URL_PATH = BaseSetting.getString("FUNC_RESTRICTION_PATH", resourceBundle);

	public static final String BLACKLIST_URL_PATH = BaseSetting.getString("BLACKLIST_PATH", resourceBundle);

	public static final String GP_NOTI_API_URL = BaseSetting.getString("GP_NOTI_API_URL", resourceBundle);


}
