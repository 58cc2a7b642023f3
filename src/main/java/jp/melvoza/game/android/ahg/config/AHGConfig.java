/*
 * Static configuration entry point. initialize copies the build-time debug flag into the base
 * config and hands a freshly built User-Agent to Util. getUserAgent builds the same string lazily
 * and caches it. The string is the platform default User-Agent. When the configured suffix is
 * non-empty, a space and that suffix are appended, with its ${versionName} and ${packageName}
 * placeholders filled in.
 */
package jp.melvoza.game.android.ahg.config;

import android.content.Context;
import android.text.TextUtils;

import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.config.UserAgentWrapper;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.setting.CaBaseSetting;

public class AHGConfig extends BaseConfig {

    @SuppressWarnings("unused")
    private static final String TAG = AHGConfig.class.getSimpleName();

    /** デバッグ設定 */
    private static final boolean IS_DEBUG = CaBaseSetting.IS_DEBUG;

    /**
     * An empty value means not built yet. initialize does not fill this cache, so the first
     * getUserAgent call builds the string again.
     */
    private static String userAgent = "";

    /** コンフィグ情報コンストラクタ */
    private AHGConfig() {
        // static のみ
    }

    /**
     * 初期化メソッド
     * <p>
     * アプリケーション開始後、最初に呼び出して下さい。
     * </p>
     * @param context コンテキスト
     */
    public static void initialize(final Context context) {
        // Sets the debug flag before the User-Agent is built, so anything reading the flag during
        // that build sees the configured value.
        setDebug(IS_DEBUG);
        Util.setUserAgent(createUserAgent(context));
    }

    /**
     * プロジェクトがデバッグモードかどうかを返却します。
     * @return デバッグモードの場合はTrue．リリースに設定されている場合はFalse
     */
    public static boolean isDebug() {
        return IS_DEBUG;
    }

    /**
     * アプリケーションのUserAgentを取得します.
     * @param context コンテキスト
     * @return User-Agent
     */
    public static String getUserAgent(final Context context) {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = createUserAgent(context);
        }
        return userAgent;
    }

    /**
     * アプリケーションのUserAgentを作成します.
     * @param context コンテキスト
     * @return create UserAgent
     */
    private static String createUserAgent(final Context context) {
        // Example: a suffix "App/${versionName}" with version name 1.2 yields the default string,
        // a space, then "App/1.2".
        final StringBuilder builder = new StringBuilder(UserAgentWrapper.getDefaultUserAgent(context));
        final String caBUserAgent = CaBaseSetting.CAB_USER_AGENT;
        if (TextUtils.isEmpty(caBUserAgent) == false) {
            builder.append(' ');
            String userAgent = caBUserAgent;
            // replace substitutes every occurrence of the placeholder, not only the first.
            if (userAgent.contains("${versionName}")) {
                userAgent = userAgent.replace("${versionName}", getVersionName(context));
            }
            if (userAgent.contains("${packageName}")) {
                userAgent = userAgent.replace("${packageName}", getPackageName(context));
            }
            builder.append(userAgent);
        }
        return builder.toString();
    }

}
