/*
 * Runs the game's sign-in, account-linking and backup flows by chaining asynchronous CaBaseApi
 * calls and game-server requests, and reports each result through AHGGameCommonApiCallback or
 * UserTokenCheckCallBack. Every game-server request goes through gameApi. It signs the parameter
 * map, encodes it as a query string, JSON or URLENCODED body, adds optional Basic auth and passes
 * the raw status and text to a handler for that endpoint. The handlers turn OK responses into
 * AHGGameCommonApiResult. Everything else becomes an AHGApiException through
 * getErrorGameCommonApiResponse, which maps server error names to message resources and labelled
 * codes. The melvoza flows need DekaGraph to hold an OAuth token and run strictly in order, each
 * step started from the previous step's success callback.
 */
package jp.melvoza.game.android.ahg.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.melvoza.game.android.ahg.R;
import jp.melvoza.game.android.ahg.activity.AHGMainActivity;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.api.BaseApi;
import jp.melvoza.game.android.ahg.base.api.FrmIdReceiver;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.config.AHGConfig;
import jp.melvoza.game.android.ahg.data.AHGMelvozaUser;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.ahg.util.CipherUtil;
import jp.co.cyberagent.base.deka.DekaGraph;

import org.json.JSONException;
import org.json.JSONObject;

public class AHGGameCommonApi extends BaseApi {

    /**
     * Internal callback that lets parrotCreateMelvozaMigration and parrotApplyMelvozaMigration be
     * chained. Failures carry the CaBaseApi status, message and failCode unchanged, and the caller
     * decides from the status whether to go on or to build an AHGApiException.
     */
    private interface ParrotApiCallback<D> {
        void onSuccess(D obj);

        /**
         * 失敗
         * @param status ステータスコード
         * @param message エラーメッセージ
         */
        void onFailure(int status, String message, int failCode);
    }

    /**
     * Log tag for this class; it also prefixes the crash report that gameApi sends when a response
     * body is null.
     */
    private static final String TAG = "AHGGameCommonApi";

    /**
     * Endpoint that gameApiRegister posts to. Each URL getter appends one GameSetting path to a
     * fresh builder from getSiteUrlBuilder.
     */
    public static String getRegisterUrl() {
        return getSiteUrlBuilder()
                .append(GameSetting.GAME_API_REGISTER_PATH)
                .toString();
    }

    /**
     * Endpoint for gameApiEntry, the last step of the melvoza login chain.
     */
    public static String getEntryUrl() {
        return getSiteUrlBuilder()
                .append(GameSetting.GAME_API_ENTRY_PATH)
                .toString();
    }

    /**
     * Endpoint for gameApiContinue, the first server call of loginMelvozaUserProcess.
     */
    public static String getContinueUrl() {
        return getSiteUrlBuilder()
                .append(GameSetting.GAME_API_CONTINUE_PATH)
                .toString();
    }

    /**
     * Endpoint for gameApiLogin.
     */
    public static String getLoginUrl() {
        return getSiteUrlBuilder()
                .append(GameSetting.GAME_API_LOGIN_PATH)
                .toString();
    }

    /**
     * Endpoint for gameApiUser, read with GET, so its parameters travel in the query string.
     */
    public static String getUserUrl() {
        return getSiteUrlBuilder()
                .append(GameSetting.GAME_API_USER_PATH)
                .toString();
    }

    /**
     * Endpoint for gameApiBackup, the last step of parrotBackupMelvozaMigration.
     */
    public static String getBackupUrl() {
        return getSiteUrlBuilder()
                .append(GameSetting.GAME_API_BACKUP_PATH)
                .toString();
    }

    /**
     * Endpoint for gameApiBackupCheck, called before any backup is made.
     */
    public static String getBackupCheckUrl() {
        return getSiteUrlBuilder()
                .append(GameSetting.GAME_API_BACKUP_CHECK_PATH)
                .toString();
    }

    /**
     * Builds the base of every endpoint: GAME_API_SCHEME followed by GAME_API_DOMAIN, or by
     * GAME_DOMAIN when the API domain is null or empty, since TextUtils.isEmpty covers both. The
     * builder is returned unfinished because each caller appends its own path.
     */
    private static StringBuilder getSiteUrlBuilder() {
        StringBuilder builder = new StringBuilder(GameSetting.GAME_API_SCHEME);
        if (TextUtils.isEmpty(GameSetting.GAME_API_DOMAIN)) {
            builder.append(GameSetting.GAME_DOMAIN);
        } else {
            builder.append(GameSetting.GAME_API_DOMAIN);
        }

        return builder;
    }

    // *** PUBLIC METHOD **** //

    /**
     * GameApi ログイン
     * 引数で userToken を指定しない場合は端末保存のものを使う
     * @param userToken (Nullable)
     * @param callback 成功・失敗のコールバック
     */
    public static void loginGameApi(final String userToken, final AHGGameCommonApiCallback callback) {
        String tag = TAG;
        // The log shows the stored token, not the userToken argument, so it can differ from the
        // token that is actually sent.
        LogUtil.d(tag, "login() START!!! : UserToken = " + CaBaseApi.getUserToken());

        // An explicit token always wins; the stored token is only a fallback when the argument is
        // null or empty.
        String token = userToken;

        // When no token is given and none is stored, the caller gets the 900 client error.
        if(TextUtils.isEmpty(token)) {
            if(!CaBaseApi.hasUserToken()) {
                LogUtil.d(tag, "login() : UserToken is Empty!!!");
                callback.onFailure(getClientErrorGameCommonApiResponse());
                return;
            } else {
                token = CaBaseApi.getUserToken();
            }
        }

        // Both the explicit and the fallback token end here. On success gameApiLogin reports
        // parrotId and gameId from the server.
        gameApiLogin(token, callback);
    }

    /**
     * Asks CaBaseApi whether the stored user token is valid and resets it when it is not.
     * checkUserTokenSuccess then receives either the token from the reset or the stored token.
     * Failures report a UserTokenState with the raw status, so the caller can tell an empty token
     * from an expired or missing one.
     */
    public static void checkEnableUserToken(final UserTokenCheckCallBack callback) {
        String tag =  TAG;
        // Device ID and token are logged here only when AHGConfig.isDebug() is true.
        if (AHGConfig.isDebug()) {
            LogUtil.d(tag, "checkEnableUserToken() : DeviceID = " + CaBaseApi.getDeviceId()
                    + ", UserToken = " + CaBaseApi.getUserToken());
        }

        CaBaseApi.checkUserToken(new CaBaseApi.ParrotCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isValid) {
                LogUtil.d(TAG, "checkEnableUserToken() : CaBaseApi.checkUserToken() : onSuccess() : result.isValid = " + isValid);

                // An invalid token is replaced, not reported. Only a failed reset reaches
                // checkUserTokenFailure, as RESET_FAIL with the reset's status.
                if (!isValid) {
                    CaBaseApi.resetUserToken(new CaBaseApi.ParrotCallback<String>() {
                        @Override
                        public void onSuccess(String obj) {
                            LogUtil.d(TAG, "checkEnableUserToken() : CaBaseApi.resetUserToken() onSuccess() : UserToken = " + obj);
                            LogUtil.d(TAG, "checkEnableUserToken() : CaBaseApi.getUserToken() : UserToken = " + CaBaseApi.getUserToken());

                            // Passes the token value from the reset's callback. The log line above
                            // shows whether CaBaseApi.getUserToken() already returns the same
                            // value.
                            callback.checkUserTokenSuccess(obj);
                        }

                        @Override
                        public void onFailure(int status, String message, int failCode) {
                            logParrotCallbackOnFailure("checkEnableUserToken() : CaBaseApi.resetUserToken() onFailure() :", status, message, failCode);
                            callback.checkUserTokenFailure(UserTokenState.RESET_FAIL, status);
                        }
                    });
                } else {
                    // A valid check passes on the stored token as it is now.
                    callback.checkUserTokenSuccess(CaBaseApi.getUserToken());
                }
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                LogUtil.e(TAG, "checkEnableUserToken() : onFailure() :  " + status + " " + message);

                // Maps 401 to EMPTY, 404 to CHECK_FAIL_NOT_FOUND, 408 to CHECK_FAIL_API_EXPIRED
                // and any other status to CHECK_FAIL. The 401 branch only logs, so unlike 404 and
                // 408 it sends no non-fatal report through logParrotCallbackOnFailure.
                switch (status) {
                    case 401:
                        LogUtil.e(TAG, "checkEnableUserToken() : CaBaseApi.checkUserToken() onFailure() : UserToken is Empty!!!");
                        callback.checkUserTokenFailure(UserTokenState.EMPTY, status);
                        break;
                    case 404:
                        logParrotCallbackOnFailure("checkEnableUserToken() : CaBaseApi.checkUserToken() onFailure() :", status, message, failCode);
                        callback.checkUserTokenFailure(UserTokenState.CHECK_FAIL_NOT_FOUND, status);
                        break;
                    case 408:
                        logParrotCallbackOnFailure("checkEnableUserToken() : CaBaseApi.checkUserToken() onFailure() :", status, message, failCode);
                        callback.checkUserTokenFailure(UserTokenState.CHECK_FAIL_API_EXPIRED, status);
                        break;
                    default:
                        logParrotCallbackOnFailure("checkEnableUserToken() : CaBaseApi.checkUserToken() onFailure() :", status, message, failCode);
                        callback.checkUserTokenFailure(UserTokenState.CHECK_FAIL, status);
                        break;
                }
            }
        });
    }

    /**
     * Resets the CaBaseApi user token and reports it as an AHGGameCommonApiResult with status
     * STATUS_OK and the new token in the code field. On failure the CaBaseApi message is used as
     * the error code. Unless the status is STATUS_MAINTENANCE or the text equals a known name, it
     * lands in one of the "999 unknown error" labels.
     */
    public static void resetParrotUserToken(final AHGGameCommonApiCallback callback) {
        CaBaseApi.resetUserToken(new CaBaseApi.ParrotCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                LogUtil.d(TAG, "checkEnableUserToken() : CaBaseApi.resetUserToken() onSuccess() : UserToken = " + obj);
                LogUtil.d(TAG, "checkEnableUserToken() : CaBaseApi.getUserToken() : UserToken = " + CaBaseApi.getUserToken());

                // The result starts empty, so callers must read the new token from getCode().
                AHGGameCommonApiResult result = new AHGGameCommonApiResult();
                result.setStatus(STATUS_OK);
                result.setCode(obj);

                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                logParrotCallbackOnFailure("checkEnableUserToken() : CaBaseApi.resetUserToken() onFailure() :", status, message, failCode);
                callback.onFailure(getErrorGameCommonApiResponseWithCode(status, message));
            }
        });
    }

    /**
     * New-player path: creates a user token tagged with the FrmId from FrmIdReceiver, then
     * registers it with the game server. The registered token is read back from
     * CaBaseApi.getUserToken(), not taken from the callback value, so the request carries whatever
     * token CaBaseApi holds once creation succeeds.
     */
    public static void loginNewEntry(final AHGMainActivity mainActivity, final AHGGameCommonApiCallback callback) {
        CaBaseApi.createUserToken(FrmIdReceiver.getFrmId(mainActivity), new CaBaseApi.ParrotCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                LogUtil.d(TAG, "loginNewEntry() : CaBaseApi.createUserToken() onSuccess() : UserToken = " + obj
                        + ", CaBaseApi.getUserToken() = " + CaBaseApi.getUserToken());

                gameApiRegister(CaBaseApi.getUserToken(), callback);
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                logParrotCallbackOnFailure("loginNewEntry() : CaBaseApi.createUserToken() onFailure() :", status, message, failCode);
                // The literal code "createUserToken" makes getErrorGameCommonApiResponseWithCode
                // choose the "301 user token" label, except under STATUS_MAINTENANCE.
                callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "createUserToken"));
            }
        });
    }

    /**
     * Interactive melvoza sign-in: CaBaseApi.melvozaLogin gets the activity, and after it succeeds
     * loginMelvozaUserProcess continues with the application context.
     */
    public static void loginMelvozaUser(final AHGMainActivity activity, final AHGGameCommonApiCallback callback) {
        CaBaseApi.melvozaLogin(activity, new CaBaseApi.ParrotCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                LogUtil.d(TAG, "loginMelvozaUser() : CaBaseApi.melvozaLogin() onSuccess()");

                loginMelvozaUserProcess(activity.getApplicationContext(), callback);
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                // 1002 はステータスだけを入れて成功として返す
                if (status == 1002) {
                    LogUtil.w(TAG, "loginMelvozaMigration() : CaBaseApi.melvozaLogin() onFailure() :" + message);
                    // Status 1002 reaches onSuccess with no other field set, so success handlers
                    // must check getStatus() before using the result.
                    AHGGameCommonApiResult result = new AHGGameCommonApiResult();
                    result.setStatus(status);
                    callback.onSuccess(result);
                } else {
                    logParrotCallbackOnFailure("loginMelvozaMigration() : CaBaseApi.melvozaLogin() onFailure() :", status, message, failCode);
                    callback.onFailure(getErrorGameCommonApiResponseWithCode(status, message));
                }
            }
        });
    }

    /**
     * Runs the same chain without the melvozaLogin step, for when DekaGraph may already hold an
     * OAuth token. If it does not, the caller gets the 900 client error.
     */
    public static void autoLoginMelvozaUser(final Context appContext, final AHGGameCommonApiCallback callback) {
        loginMelvozaUserProcess(appContext, callback);
    }

    /**
     * Steps in order: check the DekaGraph token, call gameApiContinue with the access token, make
     * sure a user token exists, run executeMelvozaMigrateProcess, and finish with gameApiEntry. To
     * make sure a user token exists, the stored one is refreshed, or a new one is created when
     * none is stored. Each step starts only from the previous step's success, and any failure goes
     * straight to callback.
     */
    private static void loginMelvozaUserProcess(final Context appContext, final AHGGameCommonApiCallback callback){
        // Both conditions are checked before getOAuthToken() is called, so nothing below runs on
        // an uninitialised graph or without a token.
        if (CaBaseApi.isInitializedDekaGraph() && DekaGraph.to().hasOAuthToken()) {
            String accessToken = DekaGraph.to().getOAuthToken().getAccessToken();
            if(TextUtils.isEmpty(accessToken)){
                LogUtil.e(TAG, "loginMelvozaUserProcess() accessToken is Empty." );
                // The caller is told first. A second, separate 900 exception object then goes to
                // the crash report.
                callback.onFailure(getClientErrorGameCommonApiResponse());
                CrashReportManager.sendLogNonFatalException(getClientErrorGameCommonApiResponse());
            }else{
                // The continue result is discarded; this call only has to succeed before the
                // user-token and migration steps run.
                gameApiContinue(accessToken, new AHGGameCommonApiCallback() {
                    @Override
                    public void onFailure(AHGApiException e) {
                        callback.onFailure(e);
                    }

                    @Override
                    public void onSuccess(AHGGameCommonApiResult continueResult) {
                        // Runs after executeMelvozaMigrateProcess succeeds. Its parameter shadows
                        // the outer continueResult and is in fact the gameApiUser result that
                        // executeMelvozaMigrateProcess forwards, which is why it carries asId and
                        // encryptedAsId.
                        final AHGGameCommonApiCallback executeMelvozaMigrateProcessCallback = new AHGGameCommonApiCallback() {
                            @Override
                            public void onSuccess(AHGGameCommonApiResult continueResult) {
                                LogUtil.d(TAG, "loginMelvozaUserProcess() : gameApiContinue() onSuccess() : encryptAsId = " + continueResult.getEncryptedAsId());

                                // The stored user token is read here, after all migration steps.
                                // The asId from gameApiUser goes in as targetUserToken and is sent
                                // as the "asId" parameter; an empty asId means entry is sent with
                                // the user token alone.
                                gameApiEntry(CaBaseApi.getUserToken(), continueResult.getAsId(), callback);
                            }

                            @Override
                            public void onFailure(AHGApiException e) {
                                callback.onFailure(e);
                            }
                        };

                        // Whichever branch runs, the token value from its callback is only logged;
                        // executeMelvozaMigrateProcess is not given it.
                        if(CaBaseApi.hasUserToken()){
                            CaBaseApi.getFreshUserToken(new CaBaseApi.ParrotCallback<String>() {
                                @Override
                                public void onSuccess(String userToken) {
                                    LogUtil.d(TAG, "loginMelvozaUserProcess() : CaBaseApi.getFreshUserToken() onSuccess() : userToken = " + userToken);

                                    executeMelvozaMigrateProcess(appContext, executeMelvozaMigrateProcessCallback);
                                }

                                @Override
                                public void onFailure(int status, String message, int failCode) {
                                    logParrotCallbackOnFailure("loginMelvozaUserProcess() : CaBaseApi.getFreshUserToken() onFailure() :", status, message, failCode);

                                    // The code "getFreshUserToken" selects the "304 user token"
                                    // label.
                                    callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "getFreshUserToken"));
                                }
                            });
                        } else {
                            CaBaseApi.createUserToken(FrmIdReceiver.getFrmId(appContext), new CaBaseApi.ParrotCallback<String>() {
                                @Override
                                public void onSuccess(String userToken) {
                                    LogUtil.d(TAG, "loginMelvozaUserProcess() : CaBaseApi.createUserToken() onSuccess() : userToken = " + userToken);

                                    executeMelvozaMigrateProcess(appContext, executeMelvozaMigrateProcessCallback);
                                }

                                @Override
                                public void onFailure(int status, String message, int failCode) {
                                    logParrotCallbackOnFailure("loginMelvozaUserProcess() : CaBaseApi.createUserToken() onFailure() :", status,message,failCode);

                                    callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "createUserToken"));
                                }
                            });
                        }
                    }
                });


            }

        } else {
            LogUtil.e(TAG, "loginMelvozaUserProcess() CaBaseApi.isInitializedDekaGraph() is false." );
            callback.onFailure(getClientErrorGameCommonApiResponse());
            CrashReportManager.sendLogNonFatalException(getClientErrorGameCommonApiResponse());
        }
    }

    /**
     * Fetches the game user for the current DekaGraph access token and saves it locally as
     * AHGMelvozaUser. It then creates a melvoza migration for the user's encryptedAsId, applying
     * the existing one first when the server reports the user as already migrated. On success the
     * caller receives the gameApiUser result, not a migration result.
     */
    private static void executeMelvozaMigrateProcess(final Context appContext,final AHGGameCommonApiCallback callback) {
        if (CaBaseApi.isInitializedDekaGraph() && DekaGraph.to().hasOAuthToken()) {
            gameApiUser(DekaGraph.to().getOAuthToken().getAccessToken(), new AHGGameCommonApiCallback() {
                @Override
                public void onSuccess(final AHGGameCommonApiResult userResult) {
                    LogUtil.d(TAG, "executeMelvozaUserProcess() : gameApiUser() onSuccess() : encryptedAsId = "
                            + userResult.getEncryptedAsId() + ", isMelvozaMigrated = " + userResult.isMelvozaMigrated());

                    // DekaGraph and its OAuth token are checked again inside the asynchronous
                    // response because the token is read once more just below. If either is
                    // missing, the flow ends with the 900 client error and a non-fatal report.
                    if(DekaGraph.to() == null){
                        CrashReportManager.sendLogNonFatalException("executeMelvozaMigrateProcess DekaGraph.to() is null");
                        callback.onFailure(getClientErrorGameCommonApiResponse());
                        return;
                    }

                    if(DekaGraph.to().getOAuthToken() == null){
                        CrashReportManager.sendLogNonFatalException("executeMelvozaMigrateProcess DekaGraph.to().getOAuthToken() is null");
                        callback.onFailure(getClientErrorGameCommonApiResponse());
                        return;
                    }

                    // amebaデータを保存
                    AHGMelvozaUser melvozaUser = new AHGMelvozaUser(
                            DekaGraph.to().getOAuthToken().getAccessToken()
                            , userResult.getAsId()
                            , userResult.getEncryptedAsId());

                    // The melvoza user is saved before any migration call. It stays saved even if
                    // the steps below fail.
                    AHGUserData.setMelvozaUserData(appContext,melvozaUser);

                    // Shared last step for both branches. On success it reports userResult from
                    // the enclosing gameApiUser call; on failure it maps the status with code
                    // "createMelvozaMigrate", which selects the "302 create migration" label.
                    final ParrotApiCallback createMelvozaMigrationCallback = new ParrotApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void obj) {
                            LogUtil.d(TAG,"executeMelvozaUserProcess() : parrotCreateMelvozaMigration() onSuccess()");

                            callback.onSuccess(userResult);
                        }

                        @Override
                        public void onFailure(int status, String message, int failCode) {
                            LogUtil.d(TAG,"executeMelvozaUserProcess() : parrotCreateMelvozaMigration() onFailure()");

                            callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "createMelvozaMigrate"));
                        }
                    };

                    // Already-migrated users apply the existing migration and then create one. The
                    // others first get a new user token. Both paths end in
                    // parrotCreateMelvozaMigration.
                    if (userResult.isMelvozaMigrated()) {
                        parrotApplyMelvozaMigration(userResult.getEncryptedAsId(), new ParrotApiCallback<String>() {
                            @Override
                            public void onSuccess(String obj) {
                                LogUtil.d(TAG,"executeMelvozaUserProcess() : parrotApplyMelvozaMigration() onSuccess() : userToken = " + obj);

                                // The string returned by apply is only logged; create runs with
                                // the same encryptedAsId.
                                parrotCreateMelvozaMigration(userResult.getEncryptedAsId(), createMelvozaMigrationCallback);
                            }

                            @Override
                            public void onFailure(int status, String message, int failCode) {
                                // A 408 or 404 from apply is not fatal; the flow still goes on to
                                // create the migration. Any other status fails the whole process
                                // under code "createMelvozaMigrate".
                                if (status == 408) {
                                    LogUtil.e(TAG, "executeMelvozaMigrateProcess() : parrotApplyMelvozaMigration() onFailure() : 408 : code = " + message);

                                    logParrotCallbackOnFailure("executeMelvozaMigrateProcess() : parrotApplyMelvozaMigration() onFailure() :", status, message, failCode);

                                    parrotCreateMelvozaMigration(userResult.getEncryptedAsId(), createMelvozaMigrationCallback);

                                } else if (status == 404) {
                                    LogUtil.e(TAG, "executeMelvozaMigrateProcess() : parrotApplyMelvozaMigration() onFailure() : 404 : code = " + message);
                                    logParrotCallbackOnFailure("executeMelvozaMigrateProcess() : parrotApplyMelvozaMigration() onFailure() :", status, message, failCode);
                                    parrotCreateMelvozaMigration(userResult.getEncryptedAsId(), createMelvozaMigrationCallback);
                                } else {
                                    logParrotCallbackOnFailure("executeMelvozaMigrateProcess() : parrotApplyMelvozaMigration() onFailure() :", status, message, failCode);
                                    callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "createMelvozaMigrate"));
                                }

                            }
                        });

                    } else {
                        // Not-migrated users get a new token even though loginMelvozaUserProcess
                        // has just made sure one exists. If creation fails, createMelvozaMigration
                        // is never tried.
                        CaBaseApi.createUserToken(FrmIdReceiver.getFrmId(appContext), new CaBaseApi.ParrotCallback<String>() {
                            @Override
                            public void onSuccess(String obj) {
                                LogUtil.d(TAG, "executeMelvozaMigrateProcess() : CaBaseApi.createUserToken() onSuccess() : UserToken = " + obj);

                                parrotCreateMelvozaMigration(userResult.getEncryptedAsId(), createMelvozaMigrationCallback);
                            }

                            @Override
                            public void onFailure(int status, String message, int failCode) {
                                logParrotCallbackOnFailure("executeMelvozaMigrateProcess() : CaBaseApi.createUserToken() onFailure() :",status, message, failCode);

                                callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "createUserToken"));
                            }
                        });
                    }
                }

                @Override
                public void onFailure(AHGApiException e) {
                    callback.onFailure(e);
                }
            });
        } else {
            LogUtil.e(TAG, "executeMelvozaMigrateProcess  () CaBaseApi.isInitializedDekaGraph() is false." );
            callback.onFailure(getClientErrorGameCommonApiResponse());
            CrashReportManager.sendLogNonFatalException(getClientErrorGameCommonApiResponse());
        }
    }

    /**
     * Signs in through melvozaLogin, then backs up the given userToken under the melvoza account
     * with parrotBackupMelvozaMigration. A 1002 failure becomes a success that carries only the
     * status, as in loginMelvozaUser.
     */
    public static void backupMelvozaMigration(final AHGMainActivity activity, final String userToken, final AHGGameCommonApiCallback callback) {
        CaBaseApi.melvozaLogin(activity, new CaBaseApi.ParrotCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                // The asId comes from the locally saved melvoza user, so it relies on
                // executeMelvozaMigrateProcess having stored one earlier.
                parrotBackupMelvozaMigration(DekaGraph.to().getOAuthToken().getAccessToken(),
                        AHGUserData.getAHGMelvozaUser(activity.getApplicationContext()).asId, userToken, callback);
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                // 1002 はステータスだけを入れて成功として返す
                if (status == 1002) {
                    LogUtil.w(TAG, "loginMelvozaMigration() : CaBaseApi.melvozaLogin() onFailure() :" + message);
                    AHGGameCommonApiResult result = new AHGGameCommonApiResult();
                    result.setStatus(status);
                    callback.onSuccess(result);
                } else {
                    // Other statuses use the CaBaseApi message as the error code, mapped as
                    // described for resetParrotUserToken.
                    logParrotCallbackOnFailure("backupMelvozaMigration() : CaBaseApi.melvozaLogin() onFailure() :", status, message, failCode);
                    callback.onFailure(getErrorGameCommonApiResponseWithCode(status, message));
                }
            }
        });
    }

    /**
     * Runs gameApiUser, gameApiBackupCheck, parrotCreateMelvozaMigration and gameApiBackup in that
     * order, each started from the previous success. The asId sent to both backup endpoints is the
     * one gameApiUser returns, and the encryptedAsId from the same response feeds the migration.
     */
    public static void parrotBackupMelvozaMigration(String accessToken,final String asId, final String userToken, final AHGGameCommonApiCallback callback) {
        LogUtil.d(TAG,"parrotBackupMelvozaMigration() : start");

        gameApiUser(accessToken, new AHGGameCommonApiCallback() {

            @Override
            public void onSuccess(final AHGGameCommonApiResult userResult) {
                LogUtil.d(TAG,"gameApiUser() : onSuccess");

                gameApiBackupCheck(userResult.getAsId(), userToken, new AHGGameCommonApiCallback() {
                    @Override
                    public void onSuccess(AHGGameCommonApiResult result) {
                        LogUtil.d(TAG,"gameApiBackupCheck() : onSuccess");
                        // gameApiBackupCheck reports status 500 as a success only when the
                        // server's error name matches one of its backup names. That result, with
                        // the name in its code, goes straight to the caller, and no migration or
                        // backup is made. Any other success continues.
                        if (result.getStatus() == 500) {
                            LogUtil.d(TAG,"gameApiBackupCheck() : onSuccess : status500");
                            callback.onSuccess(result);
                            return;
                        }
                        parrotCreateMelvozaMigration(userResult.getEncryptedAsId(), new ParrotApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void obj) {
                                LogUtil.d(TAG,"parrotCreateMelvozaMigration() : onSuccess");

                                LogUtil.d(TAG,"gameApiBackup : AsID : " + userResult.getAsId());
                                // gameApiBackup treats the same 500 error names as success, so the
                                // final result may carry status 500 and a code instead of
                                // STATUS_OK.
                                gameApiBackup(userResult.getAsId(), userToken, new AHGGameCommonApiCallback() {
                                    @Override
                                    public void onSuccess(AHGGameCommonApiResult obj) {
                                        LogUtil.d(TAG,"gameApiBackup() : onSuccess");

                                        callback.onSuccess(obj);
                                    }

                                    @Override
                                    public void onFailure(AHGApiException e) {
                                        LogUtil.e(TAG,"gameApiBackup() : onFailure");
                                        callback.onFailure(e);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int status, String message, int failCode) {
                                LogUtil.e(TAG,"parrotCreateMelvozaMigration() : onFailure");
                                logParrotCallbackOnFailure("backupMelvozaMigration() : CaBaseApi.melvozaLogin() onFailure() :", status, message, failCode);
                                // The code "createMelvozaMigrate" gives the "302 create migration"
                                // label.
                                callback.onFailure(getErrorGameCommonApiResponseWithCode(status, "createMelvozaMigrate"));

                            }
                        });
                    }

                    @Override
                    public void onFailure(AHGApiException e) {
                        // e is checked for null only for logging and is forwarded as it is.
                        if (e != null) {
                            LogUtil.e(TAG,"gameApiBackupCheck() : onFailure : status = " + e.getStatus());
                        } else {
                            LogUtil.e(TAG,"gameApiBackupCheck() : onFailure");
                        }

                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(AHGApiException e) {
                if (e != null) {
                    LogUtil.e(TAG,"gameApiUser() : onFailure : status = " + e.getStatus());
                } else {
                    LogUtil.e(TAG,"gameApiUser() : onFailure");
                }

                callback.onFailure(e);
            }
        });
    }

    /**
     * Forwards the result of CaBaseApi.createMelvozaMigration to the private callback type
     * unchanged, adding start, success and failure log lines.
     */
    private static void parrotCreateMelvozaMigration(String encryptedAsId, final ParrotApiCallback<Void> callback) {
        LogUtil.d(TAG,"parrotCreateMelvozaMigration() CaBaseApi.createMelvozaMigration() START!!!");

        CaBaseApi.createMelvozaMigration(encryptedAsId, new CaBaseApi.ParrotCallback<Void>() {
            @Override
            public void onSuccess(Void obj) {
                LogUtil.d(TAG,"parrotCreateMelvozaMigration() CaBaseApi.createMelvozaMigration() : onSuccess()");
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                LogUtil.e(TAG,"parrotCreateMelvozaMigration() CaBaseApi.createMelvozaMigration() : onFailure() L:");
                callback.onFailure(status, message, failCode);
            }
        });
    }

    /**
     * The same adapter for applyMelvozaMigration. The success value is the string from CaBaseApi.
     * Failures pass through without logging here because the caller logs them.
     */
    private static void parrotApplyMelvozaMigration(String encryptedAsId, final ParrotApiCallback<String> callback) {
        LogUtil.d(TAG,"parrotApplyMelvozaMigration() CaBaseApi.applyMelvozaMigration() START!!!");

        CaBaseApi.applyMelvozaMigration(encryptedAsId, new CaBaseApi.ParrotCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                LogUtil.d(TAG,"melvozaMigration() CaBaseApi.applyMelvozaMigration() : onSuccess()");
                callback.onSuccess(obj);
            }

            @Override
            public void onFailure(int status, String message, int failCode) {
                callback.onFailure(status, message, failCode);
            }
        });
    }

    /**
     * Logs every failure, and sends a non-fatal crash report only for statuses 400 to 499. For
     * example, 404 or 408 produce both a log line and a report, while 500, 1002 or -1 are only
     * logged.
     */
    private static void logParrotCallbackOnFailure(String prefix, int status, String message, int failCode) {
        if (status >= 400 && status < 500) {
            CrashReportManager.sendLogNonFatalException("logParrotCallbackOnFailure() : onFailure() : status = " + status + ", message = " + message);
        }
        String log = prefix + " [ status:" + status + ", message:" + message + ", failCode:" + failCode + " ]";
        LogUtil.e(TAG, log);
    }

    /**
     * Chooses the POST body encoding in gameApi: JSON uses createJsonBodyFromMap and URLENCODED
     * uses createBodyFromMap. GET calls pass null and ignore it.
     */
    public enum PostRequestType {
        JSON,
        URLENCODED
    }

    /**
     * Reason a token check failed, passed with the raw status to checkUserTokenFailure; only
     * checkEnableUserToken produces these values.
     */
    public enum UserTokenState {
        EMPTY,
        CHECK_FAIL,
        CHECK_FAIL_API_EXPIRED,
        CHECK_FAIL_NOT_FOUND,
        RESET_FAIL
    }

    // *** GameApi メソッド **** //
    public static void gameApiRegister(String userToken, final AHGGameCommonApiCallback callback) {
        // Registers the user token with the game server. gameApi adds "signature" to this map
        // before it becomes the JSON body.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userToken", userToken);

        gameApi("POST", PostRequestType.JSON, getRegisterUrl(), params, new BaseApiCallbackString() {
            @Override
            public void onFinish(int status, String responseString) {
                if (status == STATUS_OK) {
                    try {
                        final JSONObject data = new JSONObject(responseString);
                        // optString returns "" for a missing key, so a JSON object without
                        // parrotId or gameId still succeeds with empty IDs. Only text that is not
                        // a JSON object reaches the 800 branch.
                        callback.onSuccess(new AHGGameCommonApiResult(data.optString("parrotId"), data.optString("gameId"), null, null, null, false));
                    } catch (final JSONException e) {
                        // サーバーエラー
                        CrashReportManager.sendLogNonFatalException(e);
                        callback.onFailure(getServerErrorGameCommonApiResponse());
                    }
                } else {
                    // Non-OK statuses, including -1 from a failed signature, are converted by
                    // getErrorGameCommonApiResponse.
                    callback.onFailure(getErrorGameCommonApiResponse(status, responseString));
                }
            }
        });
    }
    /**
     * Same request and response handling as gameApiRegister, but against the login URL; the result
     * holds parrotId and gameId, and everything else is null or false.
     */
    public static void gameApiLogin(String userToken, final AHGGameCommonApiCallback callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userToken", userToken);

        gameApi("POST", PostRequestType.JSON, getLoginUrl(), params, new BaseApiCallbackString() {
            @Override
            public void onFinish(int status, String responseString) {
                if (status == STATUS_OK) {
                    try {
                        final JSONObject data = new JSONObject(responseString);
                        callback.onSuccess(new AHGGameCommonApiResult(data.optString("parrotId"), data.optString("gameId"), null, null, null, false));
                    } catch (final JSONException e) {
                        // サーバーエラー
                        CrashReportManager.sendLogNonFatalException(e);
                        callback.onFailure(getServerErrorGameCommonApiResponse());
                    }
                } else {
                    callback.onFailure(getErrorGameCommonApiResponse(status, responseString));
                }
            }
        });
    }

    /**
     * Sends the caller's token and, only when targetUserToken is non-empty, an "asId". The key is
     * added before gameApi signs the map, so the signature covers exactly the keys that are sent.
     */
    public static void gameApiEntry(final String myUserToken, final String targetUserToken, final AHGGameCommonApiCallback callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userToken", myUserToken);

        if (!TextUtils.isEmpty(targetUserToken)) {
            params.put("asId", targetUserToken);
        }

        gameApi("POST", PostRequestType.JSON, getEntryUrl(), params, new BaseApiCallbackString() {
            @Override
            public void onFinish(int status, String responseString) {
                if (status == STATUS_OK) {
                    try {
                        final JSONObject data = new JSONObject(responseString);
                        callback.onSuccess(new AHGGameCommonApiResult(data.optString("parrotId"), data.optString("gameId"), null, null, null, false));
                    } catch (final JSONException e) {
                        // サーバーエラー
                        CrashReportManager.sendLogNonFatalException(e);
                        callback.onFailure(getServerErrorGameCommonApiResponse());
                    }
                } else {
                    callback.onFailure(getErrorGameCommonApiResponse(status, responseString));
                }
            }
        });
    }

    /**
     * Posts the OAuth access token. On success the body is not read, so the result is empty, with
     * all fields null and not migrated. A failure body is still parsed for its error name.
     */
    public static void gameApiContinue(String accessToken, final AHGGameCommonApiCallback callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("accessToken", accessToken);

        gameApi("POST", PostRequestType.JSON, getContinueUrl(), params, new BaseApiCallbackString() {
            @Override
            public void onFinish(int status, String responseString) {
                if (status == STATUS_OK) {
                    callback.onSuccess(new AHGGameCommonApiResult(null, null, null, null, null, false));
                } else {
                    callback.onFailure(getErrorGameCommonApiResponse(status, responseString));
                }
            }
        });

    }

    /**
     * GET request, so every parameter, including the signature, goes into the query string.
     * Missing fields give "" for asId and encryptedAsId and false for isMelvozaMigrated.
     */
    public static void gameApiUser(String accessToken, final AHGGameCommonApiCallback callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("accessToken", accessToken);

        gameApi("GET", null, getUserUrl(), params, new BaseApiCallbackString() {
            @Override
            public void onFinish(int status, String responseString) {
                if (status == STATUS_OK) {
                    try{
                        final JSONObject data = new JSONObject(responseString);
                        callback.onSuccess(new AHGGameCommonApiResult(
                                null
                                , null
                                , data.optString("asId")
                                , data.optString("encryptedAsId")
                                , null
                                , data.optBoolean("isMelvozaMigrated", false)));
                    } catch (final JSONException e) {
                        // サーバーエラー
                        CrashReportManager.sendLogNonFatalException(e);
                        callback.onFailure(getServerErrorGameCommonApiResponse());
                    }
                } else {
                    callback.onFailure(getErrorGameCommonApiResponse(status, responseString));
                }
            }
        });
    }

    /**
     * Checks whether asId and userToken can be backed up. OK gives an empty result. A 500 with a
     * known backup error name gives a success that carries status 500 and the name. Anything else
     * is a failure, including a 500 whose body is not JSON.
     */
    public static void gameApiBackupCheck(String asId, String userToken, final AHGGameCommonApiCallback callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("asId", asId);
        params.put("userToken", userToken);

        gameApi("GET", null, getBackupCheckUrl(), params, new BaseApiCallbackString() {
            @Override
            public void onFinish(int status, String responseString) {
                if (status == STATUS_OK) {
                    callback.onSuccess(new AHGGameCommonApiResult());
                    return;
                }
                if (status == 500) {
                    try{
                        final JSONObject data = new JSONObject(responseString);
                        final String name = data.optString("name", "");

                        // The test matches substrings, so a name such as
                        // error.parrot.alreadyBackup also counts.
                        if (name.contains("parrot.backup") || name.contains("parrot.alreadyBackup")) {
                            AHGGameCommonApiResult result =new AHGGameCommonApiResult();
                            result.setStatus(status);
                            result.setCode(name);
                            callback.onSuccess(result);
                            return;
                        }
                    } catch (final JSONException e) {
                        // A 500 body that cannot be parsed is reported, then falls through to the
                        // failure below. There it is parsed again and becomes the 800 server
                        // error.
                        CrashReportManager.sendLogNonFatalException(e);
                    }
                }
                callback.onFailure(getErrorGameCommonApiResponse(status, responseString));
            }
        });
    }

    /**
     * Performs the backup with the same 500 handling as gameApiBackupCheck, but an OK result here
     * has its status set to STATUS_OK.
     */
    public static void gameApiBackup(String asId, String userToken, final AHGGameCommonApiCallback callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("asId", asId);
        params.put("userToken", userToken);

        gameApi("POST", PostRequestType.JSON, getBackupUrl(), params, new BaseApiCallbackString() {

            @Override
            public void onFinish(int status, String responseString) {
                if (status == STATUS_OK) {
                    AHGGameCommonApiResult result =new AHGGameCommonApiResult();
                    result.setStatus(status);
                    callback.onSuccess(result);
                    return;
                }
                if (status == 500) {
                    try{
                        final JSONObject data = new JSONObject(responseString);
                        final String name = data.optString("name", "");

                        if (name.contains("parrot.backup") || name.contains("parrot.alreadyBackup")) {
                            AHGGameCommonApiResult result =new AHGGameCommonApiResult();
                            result.setStatus(status);
                            result.setCode(name);
                            callback.onSuccess(result);
                            return;
                        }
                    } catch (final JSONException e) {
                        CrashReportManager.sendLogNonFatalException(e);
                    }
                }
                callback.onFailure(getErrorGameCommonApiResponse(status, responseString));
            }
        });
    }

    // *** コールバック定義 **** //
    public interface UserTokenCheckCallBack{
        /**
         * Receives the token that passed the check or that the reset just returned.
         */
        void checkUserTokenSuccess(String userToken);
        /**
         * state names the failed step, and status is the raw CaBaseApi status, for example 408
         * with CHECK_FAIL_API_EXPIRED.
         */
        void checkUserTokenFailure(UserTokenState state, int status);
    }

    /**
     * Result of the public flows in this class. Success may still hold a non-OK status, such as
     * 1002 or 500, so callers check getStatus().
     */
    public interface AHGGameCommonApiCallback {
        void onSuccess(AHGGameCommonApiResult result);
        void onFailure(AHGApiException e);
    }

    // *** レスポンス系定義・メソッド **** //

    private static AHGApiException getClientErrorGameCommonApiResponse() {
        // 900 client error, used when a precondition on the device fails, such as no user token or
        // no DekaGraph OAuth token. The code is empty and the message resource is
        // authErrorMessageCommon.
        return new AHGApiException(
                900
                ,""
                , R.string.authErrorMessageCommon
                , "900 Client Error."
        );
    }

    private static AHGApiException getServerErrorGameCommonApiResponse() {
        // 800 server error, used when a response body cannot be parsed as a JSON object.
        return new AHGApiException(
                800
                ,""
                , R.string.authErrorMessageCommon
                , "800 Server Response Error."
        );
    }

    /**
     * ERROR時に利用
     */
    private static AHGApiException getErrorGameCommonApiResponse(int status, String responseString) {
        // Parses the server's error body: "name" becomes the code and "message" the text, both ""
        // when absent. For example, status 400 with {"name":"error.user.nouser","message":"x"}
        // gives code error.user.nouser and the text createMessageCode("x", "413 user not found").
        final JSONObject data;
        final String code;
        final String message;
        try {
            data = new JSONObject(responseString);
            code = data.optString("name", "");
            message = data.optString("message", "");

            // 302:リダイレクト時のレスポンスを受け取る
            if (status == STATUS_REDIRECT) {
                // Redirect responses skip code mapping. The exception carries the "redirect" field
                // as its message, with an empty code and resource 0.
                return new AHGApiException(
                        status
                        , ""
                        , 0
                        , data.optString("redirect", "")
                );
            }
        } catch (JSONException | NullPointerException ex) {
            // An empty or non-JSON body becomes the 800 server error whatever the status. Examples
            // are the "" that gameApi puts in place of null, or the signing error text sent with
            // status -1.
            return getServerErrorGameCommonApiResponse();
        }
        return getErrorGameCommonApiResponseWithCode(status, code, message);
    }

    private static AHGApiException getErrorGameCommonApiResponseWithCode(int status, String code) {
        // Used for failed client steps. message is null, so under STATUS_MAINTENANCE the
        // maintenance resource always applies.
        return getErrorGameCommonApiResponseWithCode(status, code, null);
    }

    /**
     * Picks a message resource and text from status and code. STATUS_MAINTENANCE ignores the code.
     * Otherwise a known code chooses either a resource (register, entry, ban) with empty text, or
     * text from createMessageCode with a numbered label. An empty or unknown code gets a "999
     * unknown error" label, and statusMessageResId stays 0 unless a branch sets it.
     */
    private static AHGApiException getErrorGameCommonApiResponseWithCode(int status, String code, String message) {
        int statusMessageResId = 0;

        switch (status) {
            case STATUS_MAINTENANCE:
                // メッセージが無い時だけメンテナンス文言を使う
                if (message == null || message.isEmpty()) {
                    // When the server did send a message, the message is kept and the resource
                    // stays 0.
                    statusMessageResId = R.string.maintenanceDefaultMessage;
                    message = "";
                }
                break;
            default:

                if (TextUtils.isEmpty(code)) {
                    message = createMessageCode(message, "999 unknown error");
                    break;
                }

                switch (code) {
                    case "error.user.register":
                        statusMessageResId = R.string.authErrorMessageUserMakeFail;
                        message = "";
                        break;
                    case "error.user.entry":
                        statusMessageResId = R.string.authErrorMessageUserRegisterFail;
                        message = "";
                        break;
                    case "error.user.ban":
                        // A banned user's status is rewritten to STATUS_NO_RESPONSE, so the
                        // exception no longer shows the original status.
                        status = STATUS_NO_RESPONSE;
                        statusMessageResId = R.string.authErrorMessageUserBan;
                        message = "";
                        break;
                    case "error.common.param":
                        message = createMessageCode(message, "410 common param error");
                        break;
                    case "error.parrot.apierror":
                        message = createMessageCode(message, "411 parrot error");
                        break;
                    case "error.solvoria.failapi":
                        message = createMessageCode(message, "412 deca error");
                        break;
                    case "error.user.nouser":
                        message = createMessageCode(message, "413 user not found");
                        break;
                    case "error.user.get":
                        message = createMessageCode(message, "414 user get");
                        break;
                    case "error.user.update":
                        message = createMessageCode(message, "415 user update");
                        break;
                    // The codes from here to "createMelvozaMigrate" are never sent by the server.
                    // Callers in this class pass them to the two-argument overload to mark which
                    // client step failed. For example, a failed createUserToken with status 500
                    // gives code "createUserToken" and message text built from "301 user token".
                    case "applyMelvozaMigrate":
                        message = createMessageCode(message, "303 apply migration");
                        break;
                    case "getFreshUserToken":
                        message = createMessageCode(message, "304 user token");
                        break;
                    case "createUserToken":
                        message = createMessageCode(message, "301 user token");
                        break;
                    case "createMelvozaMigrate":
                        message = createMessageCode(message, "302 create migration");
                        break;
                    case "Required for Chrome browser version 45 or later":
                        // This branch passes code, not message, to createMessageCode and also sets
                        // the common message resource.
                        message = createMessageCode(code, "1900 app not found");
                        statusMessageResId = R.string.authErrorMessageCommon;
                        break;
                    default:
                        // Unknown codes keep the code in the label, for example "999 unknown error
                        // : error.foo".
                        message = createMessageCode(message, "999 unknown error : " + code);
                        break;
                }
        }
        // status may have been rewritten by the ban branch above.
        return new AHGApiException(status, code, statusMessageResId, message);
    }

    // *** 通信メソッド **** //

    private static void gameApi(String method, PostRequestType kind, String url, LinkedHashMap<String, String> params, final BaseApiCallbackString callback) {
        // Shared request path for every endpoint. The signature is computed over params and then
        // added to the same map, so the caller's map changes and "signature" is sent as the last
        // key, because LinkedHashMap keeps insertion order.
        String body = "";

        String gameSignature = getGameSignature(params);
        // When signing fails, no request is sent. callback gets status -1 with this text as the
        // body; handlers treat that as a non-OK response, and because the text is not JSON it
        // becomes the 800 error.
        if(TextUtils.isEmpty(gameSignature)){
            String error = "gameApi() getGameSignature() : signature is Empty.";
            CrashReportManager.sendLogNonFatalException(error);
            callback.onFinish(-1, error);
            return;
        }else{
            params.put("signature", gameSignature);
        }

        // A method other than GET or POST leaves the body empty.
        if ("GET".equals(method)) {
            body = createQueryStringFromMap(params);
        } else if ("POST".equals(method)) {
            switch (kind) {
                case JSON:
                    body = createJsonBodyFromMap(params);
                    break;
                case URLENCODED:
                    body = createBodyFromMap(params);
                    break;
            }
        }

        LogUtil.d(TAG, "gameApi() : method = " + method + ", kind = " + kind + ", url = " + url + ", body = " + body);

        // The header map is null when no Basic auth username is set.
        getHttpResponse(method, url, Util.getUserAgent(), getBasicAuthHeaderMap(), body, new BaseApiCallbackString() {
            @Override
            public void onFinish(int status, String responseString) {

                // Replacing null with "" keeps null out of the handlers' JSON parsing. An OK
                // status with an empty body then gives the 800 error in handlers that parse the
                // body, while gameApiContinue, gameApiBackupCheck and gameApiBackup still succeed.
                if(responseString == null) {
                    LogUtil.e(TAG, "gameApi() responseString is Null.. [STATUS] " + status + " [ URL ] " + url);
                    CrashReportManager.sendLogNonFatalException(TAG+" gameApi() responseString is Null. [STATUS] " + status + " [ URL ] " + url);
                    responseString = "";
                }

                callback.onFinish(status, responseString);
            }
        });
    }

    /**
     * Signs the map with GAME_API_KEY through CipherUtil. Any of the three checked exceptions is
     * reported and gives "", which gameApi treats as a failed signature.
     */
    private static String getGameSignature(Map<String, String> params) {
        String signature = "";
        try {
            signature = CipherUtil.createGameApiSignature(GameSetting.GAME_API_KEY, params);
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            CrashReportManager.sendLogNonFatalException(e);
        }
        return signature;
    }

    /**
     * Returns null when BASICAUTH_USERNAME is empty, otherwise a single Authorization header. For
     * example, username "a" and password "b" give "a:b", encoded as "YTpi", so the value is "Basic
     * YTpi". NO_WRAP stops Base64 from adding a line break inside the header value.
     */
    private static LinkedHashMap<String, String> getBasicAuthHeaderMap() {
        LinkedHashMap<String, String> basicAuthHeaderMap = null;
        if(!TextUtils.isEmpty(GameSetting.BASICAUTH_USERNAME)) {
            basicAuthHeaderMap = new LinkedHashMap<String, String>();

            final String authorizationValue = "Basic " + Base64.encodeToString((GameSetting.BASICAUTH_USERNAME + ":" + GameSetting.BASICAUTH_PASS).getBytes(), Base64.NO_WRAP);
            basicAuthHeaderMap.put("Authorization", authorizationValue);
        }
        return basicAuthHeaderMap;
    }
}
