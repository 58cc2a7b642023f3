/*
 * Application subclass that publishes its single instance through a static field when constructed,
 * then on creation sets up the game configuration with the application context and starts the
 * CaBase SDK. The constructor assigns the field before onCreate runs, so initCaBaseApi passes a
 * live instance. The SDK gets fixed environment and id values from CaBaseSetting.
 */
package jp.melvoza.game.android.ahg.application;

import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.base.application.CustomApplication;
import jp.melvoza.game.android.ahg.config.AHGConfig;
import jp.melvoza.game.android.ahg.setting.CaBaseSetting;

public class AHGCustomApplication extends CustomApplication {
    private static final String TAG = AHGCustomApplication.class.getSimpleName();

    /**
     * Read by initCaBaseApi; if that static method is called before this class is constructed, it
     * passes null to CaBaseApi.
     */
    static public AHGCustomApplication application;

    public AHGCustomApplication() {
        AHGCustomApplication.application = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AHGConfig.initialize(getApplicationContext());
        initCaBaseApi();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * CaBase SDKの初期化処理
     */
    static public void initCaBaseApi() {
        CaBaseApi.initialize(
                application,
                CaBaseSetting.CAB_ENVIRONMENT,
                CaBaseSetting.CAB_APP_ID,
                CaBaseSetting.CAB_MINE_ID
        );
    }
}
