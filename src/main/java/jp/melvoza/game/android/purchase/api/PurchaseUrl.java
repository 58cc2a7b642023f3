/*
 * Maps each purchase API request kind to a full endpoint URL for the environment chosen at setup.
 * create picks one of three EnvironmentUrl subclasses and stores it in one static field shared by
 * every caller. apiUrl and environment read that field and throw UninitializedException until
 * create has run, and destroy clears it again. Each URL is the environment's host, which a bundle
 * setting can replace, followed by a fixed path.
 */
package jp.melvoza.game.android.purchase.api;

import java.util.ResourceBundle;

import jp.melvoza.game.android.purchase.AHGPurchase;
import jp.melvoza.game.android.purchase.exception.UninitializedException;

class PurchaseUrl {

    public static final String TAG = "PurchaseApi";

    /**
     * The single environment holder shared by all static methods; it is null before create runs
     * and after destroy.
     */
    private static EnvironmentUrl mEnvInstance;

    /**
     * Resolves the URL by delegating to the matching EnvironmentUrl method, so the host setting is
     * read again from the bundle on every call. For example, after create(STAGING) with no
     * PURCHASE_API_URL setting, NATIVEAPI_SECURITY_KEY yields the staging host plus
     * /native/securityKey.
     */
    static String apiUrl(final PurchaseApi.NativeApi api) {
        checkCreate();

        switch (api) {
            case NATIVEAPI_PRODUCT_LIST:
                return mEnvInstance.productListUrl();
            case NATIVEAPI_ACCOUNT_INFO:
                return mEnvInstance.getAccountInfoUrl();
            case NATIVEAPI_CHECK_PURCHASE_LIMIT:
                return mEnvInstance.checkPurchaseLimitUrl();
            case NATIVEAPI_SECURITY_KEY:
                return mEnvInstance.securityKeyUrl();
            case NATIVEAPI_GRANT_BILLING_COIN:
                return mEnvInstance.grantBillingCoinUrl();
            case NATIVEAPI_DEKA_ACCOUNT_INFO:
                return mEnvInstance.dekaAccountInfoUrl();
            case NATIVEAPI_COIN_EXCHANGE:
                return mEnvInstance.exchangeCoinUrl();
            case NATIVEAPI_REGIST_BIRTHDAY:
                return mEnvInstance.registBirthdayUrl();
            case NATIVEAPI_COIN_ALERT_AMOUNT:
                return mEnvInstance.alertAmountUrl();
            // Any enum constant not listed here yields an empty string rather than an exception,
            // so callers must check for it.
            default:
                return "";
        }

    }

    /**
     * Replaces any existing holder without needing destroy first, and an unrecognised environment
     * falls back to the development URLs. A null environment throws NullPointerException from the
     * switch.
     */
    static void create(final AHGPurchase.Environment environment) {
        switch (environment) {
            case DEVELOPMENT:
                mEnvInstance = new DevelopmentUrl();
                break;
            case STAGING:
                mEnvInstance = new StagingUrl();
                break;
            case PRODUCTION:
                mEnvInstance = new ProductionUrl();
                break;
            default:
                mEnvInstance = new DevelopmentUrl();
                break;
        }
    }

    static AHGPurchase.Environment environment() {
        checkCreate();
        return mEnvInstance.environment();
    }

    static void destroy() {
        mEnvInstance = null;
    }

    static boolean isCreated() {
        return mEnvInstance != null;
    }

    /**
     * Guard used by apiUrl and environment; the message carries TAG so the failure points to this
     * class.
     */
    private static void checkCreate() {
        if (mEnvInstance == null) {
            throw new UninitializedException(TAG, "mEnvInstance is null");
        }
    }

    /** The optional setting PURCHASE_API_URL (bundle "game_platform") replaces the environment's host. */
    private static String hostSetting(final String host) {
        // The bundle itself must exist, because ResourceBundle.getBundle throws
        // MissingResourceException otherwise; only the key inside it is optional.
        ResourceBundle bundle = ResourceBundle.getBundle("game_platform");
        return bundle.containsKey("PURCHASE_API_URL") ? bundle.getString("PURCHASE_API_URL") : host;
    }

    /**
     * Subclasses supply only the host and the environment constant, and every endpoint is built by
     * appending its path to serverUrl.
     */
    private abstract static class EnvironmentUrl {
        abstract AHGPurchase.Environment environment();
        abstract String serverUrl();
        String productListUrl() { return serverUrl() + "/native/getProductList"; } // 商品取得API
        String getAccountInfoUrl() { return serverUrl() + "/native/getAccount"; } // アカウント情報取得API
        String checkPurchaseLimitUrl() { return serverUrl() + "/native/checkPurchaseLimit"; } // 購入制限チェックAPI
        String securityKeyUrl() { return serverUrl() + "/native/securityKey"; } // セキュリティキー取得API
        String dekaAccountInfoUrl() { return serverUrl() + "/native/getAccountDetail"; } // アカウント詳細取得API
        String grantBillingCoinUrl() { return serverUrl() + "/native/grantCoin"; } // コイン付与API
        String exchangeCoinUrl() { return serverUrl() + "/native/nexchange"; } // コイン交換API
        String registBirthdayUrl() { return serverUrl() + "/native/registBirthday"; } // 生年月日登録API
        String alertAmountUrl() { return serverUrl() + "/native/mamount"; } // アラート金額取得API
    }

    private static class DevelopmentUrl extends EnvironmentUrl {
        @Override AHGPurchase.Environment environment() {
            return AHGPurchase.Environment.DEVELOPMENT;
        }
        @Override String serverUrl() {
            return hostSetting("http://dev.native-api.game.example");
        }
    }

    private static class StagingUrl extends EnvironmentUrl {
        @Override AHGPurchase.Environment environment() {
            return AHGPurchase.Environment.STAGING;
        }
        @Override String serverUrl() {
            return hostSetting("https://stg.native-api.game.example");
        }
    }

    private static class ProductionUrl extends EnvironmentUrl {
        @Override AHGPurchase.Environment environment() {
            return AHGPurchase.Environment.PRODUCTION;
        }
        @Override String serverUrl() {
            return hostSetting("https://native-api.game.example");
        }
    }

}
