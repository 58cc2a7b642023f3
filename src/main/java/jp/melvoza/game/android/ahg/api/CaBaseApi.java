/*
 * Wraps the CABase SDK for the game: it starts Base with the Parrot, Mine and DekaGraph plugins,
 * then exposes Parrot user-token and account-migration calls, DekaGraph login and logout, and Mine
 * action logging. Each asynchronous call reports back through a ParrotCallback, with SDK
 * exceptions and null results turned into onFailure with one of the CALLBACK_FAIL_CODE_* values.
 * Base starts asynchronously, so initialize() sets up a shared CountDownLatch that
 * checkUserToken() waits on, for up to ten seconds, before it asks Parrot whether the stored token
 * is valid. Calls through ParrotBase.to(), DekaGraph.to() or Mine.to() expect initialize() to have
 * run first.
 */
package jp.melvoza.game.android.ahg.api;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.UninitializedException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.melvoza.game.android.ahg.activity.AHGMainActivity;
import jp.melvoza.game.android.ahg.application.AHGCustomApplication;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportNonFatalException;
import jp.melvoza.game.android.ahg.base.util.CookieUtil;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.config.AHGConfig;
import jp.melvoza.game.android.ahg.util.CipherUtil;
import jp.co.cyberagent.base.Base;
import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.Mine;
import jp.co.cyberagent.base.ParrotBase;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.deka.DekaGraph;
import jp.co.cyberagent.base.dto.ParrotTokenResult;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

public class CaBaseApi {
    private static final String TAG = "CaBaseApi";

    /**
     * Accepted values of the environment argument of initialize(); getCABEnvironment maps
     * "staging" to STAGING and "product" to PRODUCT.
     */
    public static final String CABASE_ENVIRONMENT_STG = "staging";
    public static final String CABASE_ENVIRONMENT_PRD = "product";

    /**
     * Passed with DekaGraph login and logout failures, where statusCode holds the Solvoria error
     * code instead of an HTTP status.
     */
    public static final int CALLBACK_FAIL_CODE_NO_USE = -1;
    /**
     * NORMAL is used when no user token is stored, CLIENT when isClientError() is true or
     * DekaGraph is not ready, SERVER for any other ApiException, and UNKNOWN when a call succeeds
     * but returns a null result.
     */
    public static final int CALLBACK_FAIL_CODE_NORMAL = 0;
    public static final int CALLBACK_FAIL_CODE_CLIENT = 1;
    public static final int CALLBACK_FAIL_CODE_SERVER = 2;
    public static final int CALLBACK_FAIL_CODE_UNKNOWN = 9;

    /**
     * Non-null only from startInitialize() until finishInitialize() runs, so a non-null value
     * means Base initialization is still in progress; all writes go through the two synchronized
     * methods.
     */
    private static CountDownLatch initializeLatch;

    /**
     * Creates the latch before Base starts, so a checkUserToken() call made while the asynchronous
     * create() is still running waits for it instead of reaching Parrot too early. Invalid
     * arguments throw from validateCabDefine before Base is configured.
     */
    public static void initialize(Application application, @NonNull String environment, @NonNull String appId, @NonNull String mineId) {
        LogUtil.d(TAG, "initialize() START : ENVIRONMENT = " + environment + ", APP_ID = " + appId + ", MINE_ID = " + mineId);

        startInitialize();
        // CAB変数のバリデーションチェック
        validateCabDefine(environment, appId, mineId);

        Base.with(application)
                .setEnvironment(getCABEnvironment(environment)) // STG(Staging) か PRD(Product)の選択
                .setDebug(AHGConfig.isDebug()) // デバッグ用
                .plugin(ParrotBase.create(appId))
                .plugin(Mine.create(mineId))
                .plugin(DekaGraph.create(application))
                .create(new Callback<Void, AsyncException>() {
                    @Override
                    public void onResult(Void aVoid, AsyncException e) {
                        // Runs on both success and failure; the exception is passed on, but
                        // finishInitialize only uses it to release the latch.
                        finishInitialize(e);
                    }
        });
    }

    private static synchronized void startInitialize(){
        initializeLatch = new CountDownLatch(1);
    }

    /**
     * Clearing the field after countDown() sends later checkUserToken() calls straight to
     * checkUserTokenInParrot. A second call after the field has been cleared does nothing.
     */
    private static synchronized void finishInitialize(AsyncException e){
        if(initializeLatch != null){
            // NOTE:CABase初期化処理が失敗した場合も、成功した場合も、countDown()をしてawait中のスレッドを解放する。
            initializeLatch.countDown();
            initializeLatch = null;
        }
    }

    public static void destroy(){
        Base.destroy();
    }

    /**
     * Probing with DekaGraph.to() throws UninitializedException when the plugin is not ready; in
     * that case it attempts a re-initialization and returns that result instead.
     */
    public static boolean isInitializedDekaGraph(){
        try{
            DekaGraph.to();

        } catch (UninitializedException e){
            LogUtil.w(TAG, "isInitializedDekaGraph() is Error.", e);
            return initializeDekaGraph();
        }
        return true;
    }

    /**
     * Creates DekaGraph from the application and probes it again. If the probe still throws, it
     * calls create once more and returns false, so the caller fails for now and a later call can
     * retry.
     */
    public static boolean initializeDekaGraph(){
        DekaGraph.create(AHGCustomApplication.application);
        try{
            DekaGraph.to();

        } catch (UninitializedException e){
            LogUtil.w(TAG, "initializedDekaGraph() is Error.", e);
            DekaGraph.create(AHGCustomApplication.application);
            return false;
        }
        return true;
    }

    /**
     * Throws IllegalArgumentException for the first empty value, checking environment, appId and
     * mineId in that order.
     */
    private static void validateCabDefine(@NonNull String environment, @NonNull String appId, @NonNull String mineId){
        if(TextUtils.isEmpty(environment)){
            throw new IllegalArgumentException("The ENVIRONMENT variable of CAB is Empty.");
        }
        if(getCABEnvironment(environment) == null){
            throw new IllegalArgumentException("The ENVIRONMENT variable of CAB is Invalid. value = " + environment);
        }

        if(TextUtils.isEmpty(appId)){
            throw new IllegalArgumentException("The APP_ID variable of CAB is Empty.");
        }

        if(TextUtils.isEmpty(mineId)){
            throw new IllegalArgumentException("The MINE_ID variable of CAB is Empty.");
        }
    }

    /**
     * Any string other than the two constants also gives STAGING; for example "prod" maps to
     * STAGING. A null argument throws NullPointerException, because a Java switch on a String
     * dereferences it.
     */
    public static Base.Environment getCABEnvironment(String environment) {
        switch (environment) {
            case CABASE_ENVIRONMENT_STG:
                return Base.Environment.STAGING;
            case CABASE_ENVIRONMENT_PRD:
                return Base.Environment.PRODUCT;
            default:
                return Base.Environment.STAGING;
        }
    }
    /**
     * Keys of the map that createUserMigration passes to onSuccess.
     */
    public static final String PARROT_MIGRATE_UID_KEY = "parrot_migrate_uid";
    public static final String PARROT_MIGRATE_TOKEN_KEY = "parrot_migrate_token";

    public interface MelvozaCallback<D> {
        public void onSuccess(D data);
        public void onFailure(@NonNull int failureCode, @NonNull String message);
    }

    /**
     * failureCode is one of the CALLBACK_FAIL_CODE_* values. statusCode is the HTTP status, or -1
     * or an Solvoria error code for local failures.
     */
    public interface ParrotCallback<D> {
        public void onSuccess(D data);
        public void onFailure(int statusCode, @NonNull String errorCode, @NonNull int failureCode);
    }

    /**
     * The result reaches the callback on whatever thread ParrotBase delivers it on, because no
     * callbackOn handler is set here; only checkUserTokenInParrot forces the main thread.
     */
    public static void createUserToken(@NonNull String frmId, @NonNull ParrotCallback<String> callback) {
        LogUtil.d(TAG, "createUserToken() START : frm_id = " + frmId);

        ParrotBase.to().createUserToken(frmId).done(new Callback<ParrotUserToken, ApiException>() {
            @Override
            public void onResult(ParrotUserToken parrotUserToken, ApiException e) {
                // checkApiException has already called onFailure when it returns false, so
                // returning here prevents a second callback.
                if (!checkApiException(e, callback)) return;

                if (parrotUserToken != null) {
                    callback.onSuccess(parrotUserToken.token);
                } else {
                    callbackUnknownFailure(callback, Thread.currentThread().getStackTrace()[0].getMethodName());
                }
            }
        });
    }

    /**
     * Synchronized on the class, like startInitialize and finishInitialize, so the latch cannot
     * change while this method decides whether to wait.
     */
    public synchronized static void checkUserToken(@NonNull final ParrotCallback<Boolean> callback){
        LogUtil.d(TAG, "checkUserToken() START");

        // NOTE: CABaseの初期化処理は非同期で動いているので、
        // マルチスレッドを待ち合わせるためにCountDownLatchを使用する。
        if(initializeLatch != null){
            checkUserTokenAfterCabaseInit(callback);
        } else {
            checkUserTokenInParrot(callback);
        }
    }

    /**
     * Waits on a new thread so the caller, usually the main thread, is never blocked while CABase
     * finishes starting.
     */
    private static void checkUserTokenAfterCabaseInit(@NonNull ParrotCallback<Boolean> callback){
        LogUtil.d(TAG, "checkUserTokenAfterCabInit() START");

        final ParrotCallback<Boolean> cBack = callback;
        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                // User Tokenのチェックを実行する前にCABaseの初期化処理の完了を待つ(最大10秒)。
                if(initializeLatch != null){
                    try {
                        // When the 10-second timeout runs out, the wait simply ends and the token
                        // check runs anyway. finishInitialize can set the field to null between
                        // the null check and this call; the resulting NullPointerException is
                        // caught and reported the same way as an interrupt.
                        initializeLatch.await(10000, TimeUnit.MILLISECONDS);

                    } catch (InterruptedException | NullPointerException e){
                        CrashReportManager.sendLogNonFatalException(new CrashReportNonFatalException("Exception is occurred in checkUserToken() : e=" + e));
                    }
                }
                checkUserTokenInParrot(cBack);
            }
        }).start();
    }

    /**
     * CABase初期化後にUser Tokenの正当性チェックを実行する。
     */
    private static void checkUserTokenInParrot(@NonNull ParrotCallback<Boolean> callback){
        // Without a stored token, Parrot is not called; the result is status 401 with
        // "api.token.empty" and NORMAL. On a background thread, such as the one from
        // checkUserTokenAfterCabaseInit, the call is posted to the main looper so that callers get
        // this failure on the main thread, the same thread as the network result below.
        if(!hasUserToken()){
            if(!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                final ParrotCallback<Boolean> cBack = callback;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cBack.onFailure(401, "api.token.empty",CALLBACK_FAIL_CODE_NORMAL);
                    }
                });
            } else {
                callback.onFailure(401, "api.token.empty",CALLBACK_FAIL_CODE_NORMAL);
            }
            return;
        }

        // callbackOn with a main-looper Handler makes Parrot deliver onResult on the main thread.
        ParrotBase.to().checkUserToken().callbackOn(new Handler(Looper.getMainLooper())).done(new Callback<ParrotTokenResult, ApiException>() {
            @Override
            public void onResult(ParrotTokenResult parrotTokenResult, ApiException e) {
                // A 408 status is reported as onSuccess(false), as if the token were invalid,
                // before checkApiException runs, so no crash report and no onFailure are produced
                // for a timeout.
                if(e != null && e.getStatus() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    callback.onSuccess(false);
                    return;
                }
                if (!checkApiException(e, callback)) return;

                if (parrotTokenResult != null) {
                    callback.onSuccess(parrotTokenResult.isValid);
                } else {
                    callbackUnknownFailure(callback, Thread.currentThread().getStackTrace()[0].getMethodName());
                }
            }
        });
    }

    public static void resetUserToken(@NonNull ParrotCallback<String> callback) {
        LogUtil.d(TAG, "resetUserToken() START");

        ParrotBase.to().resetUserToken().done(new Callback<ParrotUserToken, ApiException>() {
            @Override
            public void onResult(ParrotUserToken parrotUserToken, ApiException e) {
                if (!checkApiException(e, callback)) return;

                if (parrotUserToken != null) {
                    callback.onSuccess(parrotUserToken.token);
                } else {
                    callbackUnknownFailure(callback, Thread.currentThread().getStackTrace()[0].getMethodName());
                }
            }
        });
    }

    public static void getFreshUserToken(@NonNull ParrotCallback<String> callback) {
        LogUtil.d(TAG, "getFreshUserToken() START");

        ParrotBase.to().getFreshUserToken().done(new Callback<ParrotUserToken, ApiException>() {
            @Override
            public void onResult(ParrotUserToken parrotUserToken, ApiException e) {
                if (!checkApiException(e, callback)) return;

                if (parrotUserToken != null) {
                    callback.onSuccess(parrotUserToken.token);
                } else {
                    callbackUnknownFailure(callback, Thread.currentThread().getStackTrace()[0].getMethodName());
                }
            }
        });
    }

    /**
     * On success the callback gets a two-entry map taken from the response: the user uid under
     * PARROT_MIGRATE_UID_KEY and the migration token under PARROT_MIGRATE_TOKEN_KEY.
     */
    public static void createUserMigration(@NonNull ParrotCallback<Map<String,String>> callback) {
        LogUtil.d(TAG, "createUserMigration() START");

        ParrotBase.to().createUserMigration().done(new Callback<ParrotUserMigrationCreateResponse, ApiException>() {
            @Override
            public void onResult(ParrotUserMigrationCreateResponse response, ApiException e) {
                if (!checkApiException(e, callback)) return;

                if (response != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(PARROT_MIGRATE_UID_KEY, response.user.uid);
                    map.put(PARROT_MIGRATE_TOKEN_KEY, response.migration.token);

                    callback.onSuccess(map);
                } else {
                    callbackUnknownFailure(callback, Thread.currentThread().getStackTrace()[0].getMethodName());
                }
            }
        });
    }

    public static void applyUserMigration(@NonNull String uid, @NonNull String migrationToken, @NonNull ParrotCallback<String> callback) {
        LogUtil.d(TAG, "applyUserMigration() START");

        ParrotBase.to().applyUserMigration(uid, migrationToken).done(new Callback<ParrotUserToken, ApiException>() {
            @Override
            public void onResult(ParrotUserToken parrotUserToken, ApiException e) {
                if (!checkApiException(e, callback)) return;

                if (parrotUserToken != null) {
                    callback.onSuccess(parrotUserToken.token);
                } else {
                    callbackUnknownFailure(callback, Thread.currentThread().getStackTrace()[0].getMethodName());
                }
            }
        });
    }

    /**
     * Has no result data, so only null is passed to onSuccess; a null result is not treated as an
     * unknown failure here.
     */
    public static void createMelvozaMigration(@NonNull String melvozaCode, @NonNull ParrotCallback<Void> callback) {
        LogUtil.d(TAG, "createMelvozaMigration() START");

        ParrotBase.to().createMelvozaMigration(melvozaCode, true).done(new Callback<Void, ApiException>() {
            @Override
            public void onResult(Void aVoid, ApiException e) {
                if (!checkApiException(e, callback)) return;

                callback.onSuccess(aVoid);
            }
        });
    }

    public static void applyMelvozaMigration(@NonNull String migrationToken, @NonNull ParrotCallback<String> callback) {
        LogUtil.d(TAG, "applyMelvozaMigration() START");

        ParrotBase.to().applyMelvozaMigration(migrationToken).done(new Callback<ParrotUserToken, ApiException>() {
            @Override
            public void onResult(ParrotUserToken parrotUserToken, ApiException e) {
                if (!checkApiException(e, callback)) return;

                if (parrotUserToken != null) {
                    callback.onSuccess(parrotUserToken.token);
                } else {
                    callbackUnknownFailure(callback, Thread.currentThread().getStackTrace()[0].getMethodName());
                }
            }
        });
    }


    /**
     * Follows the same path as createMelvozaMigration: any ApiException goes to onFailure,
     * otherwise onSuccess(null).
     */
    public static void createGoogleMigration(@NonNull String googleCode, @NonNull ParrotCallback<Void> callback) {
        LogUtil.d(TAG, "createGoogleMigration() START");

        ParrotBase.to().createGoogleMigration(googleCode, true).done(new Callback<Void, ApiException>() {
            @Override
            public void onResult(Void aVoid, ApiException e) {
                if (!checkApiException(e, callback)) return;

                callback.onSuccess(aVoid);
            }
        });
    }

    public static void applyGoogleMigration(@NonNull String migrationToken, @NonNull ParrotCallback<String> callback) {
        LogUtil.d(TAG, "applyGoogleMigration() START");

        ParrotBase.to().applyGoogleMigration(migrationToken).done(new Callback<ParrotUserToken, ApiException>() {
            @Override
            public void onResult(ParrotUserToken parrotUserToken, ApiException e) {
                if (!checkApiException(e, callback)) return;

                if (parrotUserToken != null) {
                    callback.onSuccess(parrotUserToken.token);
                } else {
                    callbackUnknownFailure(callback, Thread.currentThread().getStackTrace()[0].getMethodName());
                }
            }
        });
    }

    /**
     * Returns true only when e is null. Otherwise it logs the error, sends it as a non-fatal crash
     * report and calls onFailure with the HTTP status and error code. For example, a 404 with
     * isClientError() true gives onFailure(404, code, CLIENT), and a status for which
     * isClientError() is false gives SERVER.
     */
    private static boolean checkApiException(ApiException e, ParrotCallback callback) {
        if (e != null) {
            LogUtil.e(TAG, e.getCode(), e);
            CrashReportManager.sendLogNonFatalException(e);

            if (e.isClientError()) {
                callback.onFailure(e.getStatus(), e.getCode(), CALLBACK_FAIL_CODE_CLIENT);
            } else {
                callback.onFailure(e.getStatus(), e.getCode(), CALLBACK_FAIL_CODE_SERVER);
            }
            return false;
        }
        return true;
    }

    /**
     * Reports a non-fatal with the given method name, then fails with status -1, a fixed message
     * and UNKNOWN.
     */
    private static void callbackUnknownFailure(@NonNull ParrotCallback callback, @NonNull String calledMethodName) {
        CrashReportManager.sendLogNonFatalException("Unknown ERROR occurred in CaBaseApi. (" + calledMethodName + ")");
        callback.onFailure(-1, "Unknown ERROR occurred in CaBaseApi.", CALLBACK_FAIL_CODE_UNKNOWN);
    }

    public static void melvozaLogin(@NonNull FragmentActivity activity, @NonNull final ParrotCallback<String> callback) {
        if(!isInitializedDekaGraph()){
            // Fails with status -1 and CALLBACK_FAIL_CODE_CLIENT.
            callback.onFailure(-1, "Exception occurred. DekaGraph is not initialized.", CALLBACK_FAIL_CODE_CLIENT);
            return;
        }

        // Solvoria failures pass their error code as statusCode, with CALLBACK_FAIL_CODE_NO_USE.
        DekaGraph.to().login(activity.getSupportFragmentManager(), new Solvoria.Callback<Result>() {
            @Override
            public void onSuccess(Result result) {
                // The login Result is not passed on; callers only learn that login succeeded.
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(SolvoriaException e) {
                LogUtil.e(TAG, "melvozaLogin onFailure errorcode:" + e.getErrorCode());
                callback.onFailure(e.getErrorCode(), e.getMessage(), CALLBACK_FAIL_CODE_NO_USE);
            }
        });
    }

    /**
     * Fails before any cookie handling when DekaGraph is not ready or holds no OAuth token, in
     * both cases with status -1 and CLIENT.
     */
    public static void melvozaLogout(@NonNull AHGMainActivity activity, @NonNull ArrayList<String> subDomainStrings, @NonNull final ParrotCallback<Void> callback) {
        if(!isInitializedDekaGraph()){
            callback.onFailure(-1, "Exception occurred. DekaGraph is not initialized.", CALLBACK_FAIL_CODE_CLIENT);
            return;
        }

        if(!DekaGraph.to().hasOAuthToken()){
            callback.onFailure(-1, "Exception occurred. DekaGraph is not Logined.", CALLBACK_FAIL_CODE_CLIENT);
            return;
        }

        // ログアウト処理の前にCookieを退避する。
        CookieUtil.backupMelvozaJpSubDomainCookies(subDomainStrings);

        DekaGraph.to().logout(activity.getSupportFragmentManager(), new Solvoria.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // 退避したCookieを戻す
                CookieUtil.insertMelvozaJpSubDomainCookies();
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(SolvoriaException e) {
                callback.onFailure(e.getErrorCode(), e.getMessage(), CALLBACK_FAIL_CODE_NO_USE);
            }
        });
    }

    /**
     * The next three getters read their values from ParrotBase, so they need CABase to be
     * initialized.
     */
    public static String getAppId() {
        return ParrotBase.to().getAppId();
    }

    public static String getDeviceId() {
        return ParrotBase.to().getDeviceId();
    }

    public static String getUserToken() {
        return ParrotBase.to().getUserToken();
    }

    public static boolean hasDeviceId() {
        return !TextUtils.isEmpty(getDeviceId());
    }

    /**
     * Treats both null and an empty string as no token; checkUserTokenInParrot uses this to skip
     * the network call.
     */
    public static boolean hasUserToken() {
        return !TextUtils.isEmpty(getUserToken());
    }

    /**
     * uid and token are joined with no separator before being passed to CipherUtil with deviceId,
     * so uid "ab" with token "c" gives the same input as uid "a" with token "bc".
     */
    public static String encrypt(@NonNull String deviceId, @NonNull String uid, @NonNull String token) {
        return CipherUtil.encrypt(deviceId, uid + token);
    }

    /**
     * Takes the version name from AHGConfig so that callers with a Context need not supply it.
     */
    public static void addActionLog(@NonNull Context context, String serviceUserId, String actionType, Map<String, Object> contents) {
        String version = AHGConfig.getVersionName(context);
        sendActionLog(serviceUserId, actionType, version, contents);
    }

    /**
     * Builds a Mine action-log request and sends it without waiting for the result; the callback
     * ignores both the result and any ApiException, so callers get no error.
     */
    public static void sendActionLog(String serviceUserId, String actionType, String version, Map<String, Object> contents) {
        Mine.to()
                .addActionLog()
                .serviceUserId(serviceUserId)
                .actionType(actionType)
                .version(version)
                .contents(contents)
                .build()
                .request()
                .done(new Callback<Boolean, ApiException>() {
                    @Override
                    public void onResult(Boolean aBoolean, ApiException e) {
                        // NOTE: ログ送信の成否は扱わない。
                    }
                });
    }
}
