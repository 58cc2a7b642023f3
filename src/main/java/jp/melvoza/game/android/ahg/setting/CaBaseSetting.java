/*
 * Loads configuration constants from the "cabase" resource bundle once, when the class
 * initialises; the debug flag falls back to false, and the string values go through the inherited
 * getString helper.
 */
package jp.melvoza.game.android.ahg.setting;

import java.util.ResourceBundle;

import jp.melvoza.game.android.ahg.base.setting.AbstractSetting;

public class CaBaseSetting extends AbstractSetting {

    /**
     * Declared before the constants because static initialisers run in textual order, and each
     * constant below reads this bundle while the class loads.
     */
    private static final ResourceBundle resourceBundle =
            ResourceBundle.getBundle("cabase");

    public static final Boolean IS_DEBUG
            = getBoolean("IS_DEBUG", resourceBundle, false);

    public static final String CAB_ENVIRONMENT
            = getString("ENVIRONMENT", resourceBundle);

    public static final String CAB_APP_ID
            = getString("APP_ID", resourceBundle);

    public static final String CAB_MINE_ID
            = getString("MINE_ID", resourceBundle);

    public static final String CAB_API_KEY
            = getString("API_KEY", resourceBundle);

    public static final String CAB_USER_AGENT
            = getString("USER_AGENT", resourceBundle);
}
