/*
 * Sends signed JSON POST requests to the game's native API and reports each outcome through a
 * success/failure callback. Each public call builds a map of the request values, signs it with the
 * game API key, and aborts with a client error (900) if the signature comes back empty, except the
 * refund call, which only reports that case. It then writes the same values plus the signature
 * into a JSON body and posts it with an X-AppCode header holding the package name. A 200 response
 * is parsed into a result object; any other status is turned into an AHGApiException from the
 * response's code field.
 */
package jp.melvoza.game.android.ahg.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.melvoza.game.android.ahg.R;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.api.BaseApi;
import jp.melvoza.game.android.ahg.base.api.NativeApi;
import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.util.CipherUtil;
import jp.co.cyberagent.base.deka.DekaGraph;

import org.json.JSONException;
import org.json.JSONObject;

public class AHGNativeApi extends NativeApi {
    private static final String TAG = "AHGNativeApi";

    /**
     * Only this exact HTTP status counts as success; every other status, including other 2xx
     * codes, goes through getErrorAHGApiResponse.
     */
    private static final int STATUS_OK = 200;

    private static final String STATUS = "status";
    private static final String CODE = "code";
    private static final String MIGRATED = "migrated";
    private static final String PARROT_USER_ID = "parrotUserId";
    private static final String GAME_USER_ID = "gameUserId";
    private static final String DEVICE_TYPE = "deviceType";
    private static final String SIGNATURE = "signature";
    private static final String USER_TOKEN = "userToken";
    /**
     * Kept as a string for the signed map and parsed to an int for the JSON body, so the signature
     * covers "2" while the body carries the number 2.
     */
    private static final String DEVICE_TYPE_ANDROID = "2";
    private static final String MESSAGE = "message";
    private static final String APP_USER_ID = "appUserId";
    private static final String AS_USER_ID = "asUserId";
    private static final String ACCESS_TOKEN = "accessToken";

    public interface AHGNativeRefundApiCallback {
        void onFailure(AHGApiException exception);

        void onSuccess(AHGNativeRefundApiResult result);
    }

    public interface AHGNativeApiCallback {
        void onSuccess(AHGNativeApiResult result);

        void onFailure(AHGApiException exception);
    }

    /**
     * Registers a game user against a parrot user id; the same four values go into the signed map
     * and the body, so adding a field to one without the other makes the signature cover a
     * different set than what is sent.
     */
    public static void callNativeRegisterNativeApi(String userToken, String gameUserId, String parrotUserId, Context context, final AHGNativeApiCallback callback) {
        LogUtil.d(TAG, "callNativeRegisterNativeApi() START : gameUserId=" + gameUserId + ", parrotUserId=" + parrotUserId);

        LinkedHashMap<String, String> parameterMap = new LinkedHashMap<String, String>();
        parameterMap.put(GAME_USER_ID, gameUserId);
        parameterMap.put(PARROT_USER_ID, parrotUserId);
        parameterMap.put(DEVICE_TYPE, DEVICE_TYPE_ANDROID);
        parameterMap.put(USER_TOKEN, userToken);

        // An empty or null result means signing failed inside createNativeApiSignature, so the
        // call fails locally and no request is sent.
        String signature = createNativeApiSignature(parameterMap);

        if (TextUtils.isEmpty(signature)) {
            CrashReportManager.sendLogNonFatalException("callNativeRegisterNativeApi() : signature is Empty.(AHG)");
            callback.onFailure(getClientErrorAHGApiResponse());
            return;
        }

        JSONObject postData = new JSONObject();
        try {
            postData.put(GAME_USER_ID, gameUserId);
            postData.put(PARROT_USER_ID, parrotUserId);
            postData.put(DEVICE_TYPE, Integer.parseInt(DEVICE_TYPE_ANDROID));
            postData.put(USER_TOKEN, userToken);
            postData.put(SIGNATURE, signature);
        } catch (NumberFormatException e) {
            CrashReportManager.sendLogNonFatalException(e);
            callback.onFailure(getClientErrorAHGApiResponse());
            return;
        } catch (JSONException e) {
            CrashReportManager.sendLogNonFatalException(e);
            callback.onFailure(getClientErrorAHGApiResponse());
            return;
        }

        String url = GamePlatformSetting.GAME_NATIVE_API_SSL_URL + GamePlatformSetting.NATIVE_REGISTER_PATH;
        String userAgent = Util.getUserAgent();
        String packageName = BaseConfig.getPackageName(context);
        getHttpResponse("POST", url, userAgent, createNativeApiHeaderMap(packageName), postData.toString(), new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int httpStatusCode, String responseString) {
                if (httpStatusCode == STATUS_OK) {
                    try {
                        JSONObject responseJson = new JSONObject(responseString);
                        // Missing fields fall back to optInt 0, optString "" and optLong 0, so a
                        // 200 body without ids still succeeds with the ids turned into "0".
                        AHGNativeApiResult res = new AHGNativeApiResult(responseJson.optInt(STATUS), responseJson.optString(CODE), responseJson.optString(MESSAGE), responseJson.optLong(GAME_USER_ID), responseJson.optLong(PARROT_USER_ID), false);
                        callback.onSuccess(res);
                    } catch (JSONException e) {
                        CrashReportManager.sendLogNonFatalException(e);
                        callback.onFailure(getServerErrorAHGApiResponse());
                    }
                } else {
                    callback.onFailure(getErrorAHGApiResponse(httpStatusCode, responseString));
                }
            }
        });
    }

    /**
     * Requests refund information for the user; a null userToken is left out of both the signed
     * map and the body, so only deviceType is signed.
     */
    public static void callNativeRefundApi(String userToken, Context context, final AHGNativeRefundApiCallback callback) {
        LogUtil.d(TAG, "callNativeRefundApi() START");

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put(DEVICE_TYPE, DEVICE_TYPE_ANDROID);
        if (userToken != null) {
            parameterMap.put(USER_TOKEN, userToken);
        }

        String signature = createNativeApiSignature(parameterMap);

        // Unlike the other calls, an empty signature here is only logged and reported, and the
        // request still goes out.
        if (TextUtils.isEmpty(signature)) {
            LogUtil.d(TAG, "callNativeRefundApi() signature is null!!!!)");
            CrashReportManager.sendLogNonFatalException("callNativeRefundApi() : signature is Empty.(AHG)");
        }

        JSONObject postData = new JSONObject();
        try {
            postData.put(DEVICE_TYPE, Integer.parseInt(DEVICE_TYPE_ANDROID));
            if (userToken != null) {
                postData.put(USER_TOKEN, userToken);
            }
            postData.put(SIGNATURE, signature);
        } catch (NumberFormatException e) {
            CrashReportManager.sendLogNonFatalException(e);
            callback.onFailure(getClientErrorAHGApiResponse());
            return;
        } catch (JSONException e) {
            CrashReportManager.sendLogNonFatalException(e);
            callback.onFailure(getClientErrorAHGApiResponse());
            return;
        }

        String url = GamePlatformSetting.GAME_NATIVE_API_SSL_URL + GamePlatformSetting.NATIVE_REFUND_PATH;
        String userAgent = Util.getUserAgent();
        String packageName = BaseConfig.getPackageName(context);
        getHttpResponse("POST", url, userAgent, createNativeApiHeaderMap(packageName), postData.toString(), new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int httpStatusCode, String responseString) {
                if (httpStatusCode == STATUS_OK) {
                    try {
                        // Parsing is delegated to AHGNativeRefundApiResult.createResponse, which
                        // throws only when the body is not a JSON object.
                        AHGNativeRefundApiResult res = AHGNativeRefundApiResult.createResponse(responseString);
                        callback.onSuccess(res);
                    } catch (JSONException e) {
                        CrashReportManager.sendLogNonFatalException(e);
                        callback.onFailure(getServerErrorAHGApiResponse());
                    }
                } else {
                    LogUtil.d(TAG, "callNativeRefundApi() ERROR !!!! responseString is:" + responseString);
                    callback.onFailure(getErrorAHGApiResponse(httpStatusCode, responseString));
                }
            }
        });
    }

    /**
     * Asks the server to grant the default coins; appUserId and asUserId are sent as empty
     * strings, and they are signed as such, so the server sees them present but blank.
     */
    public static void callNativeGrantDefaultCoinNativeApi(String userToken, Context context, final AHGNativeApiCallback callback) {
        LogUtil.d(TAG, "callNativeGrantDefaultCoinNativeApi() START");

        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put(APP_USER_ID, "");
        parameterMap.put(AS_USER_ID, "");
        parameterMap.put(DEVICE_TYPE, DEVICE_TYPE_ANDROID);
        parameterMap.put(USER_TOKEN, userToken);

        String signature = createNativeApiSignature(parameterMap);

        if (TextUtils.isEmpty(signature)) {
            CrashReportManager.sendLogNonFatalException("callNativeGrantDefaultCoinNativeApi() : signature is Empty.(AHG)");
            callback.onFailure(getClientErrorAHGApiResponse());
            return;
        }

        JSONObject postData = new JSONObject();
        try {
            postData.put(APP_USER_ID, "");
            postData.put(AS_USER_ID, "");
            postData.put(DEVICE_TYPE, Integer.parseInt(DEVICE_TYPE_ANDROID));
            postData.put(USER_TOKEN, userToken);
            postData.put(SIGNATURE, signature);
        } catch (NumberFormatException e) {
            CrashReportManager.sendLogNonFatalException(e);
            callback.onFailure(getClientErrorAHGApiResponse());
            return;
        } catch (JSONException e) {
            CrashReportManager.sendLogNonFatalException(e);
            callback.onFailure(getClientErrorAHGApiResponse());
            return;
        }

        String url = GamePlatformSetting.GAME_NATIVE_API_SSL_URL + GamePlatformSetting.NATIVE_GRANT_DEFAULT_COIN_PATH;
        String userAgent = Util.getUserAgent();
        String packageName = BaseConfig.getPackageName(context);
        getHttpResponse("POST", url, userAgent, createNativeApiHeaderMap(packageName), postData.toString(), new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int httpStatusCode, String responseString) {
                if (httpStatusCode == STATUS_OK) {
                    try {
                        JSONObject responseJson = new JSONObject(responseString);
                        AHGNativeApiResult res = new AHGNativeApiResult(responseJson.optInt(STATUS), responseJson.optString(CODE), responseJson.optString(MESSAGE), responseJson.optLong(GAME_USER_ID), responseJson.optLong(PARROT_USER_ID), false);
                        callback.onSuccess(res);
                    } catch (JSONException e) {
                        CrashReportManager.sendLogNonFatalException(e);
                        callback.onFailure(getServerErrorAHGApiResponse());
                    }
                } else {
                    callback.onFailure(getErrorAHGApiResponse(httpStatusCode, responseString));
                }
            }
        });
    }

    /**
     * Checks migration state using the user token; deviceType and the signature are added later by
     * callNativeMigratedNativeApi.
     */
    public static void callNativeMigratedAppNativeApi(String userToken, Context context, final AHGNativeApiCallback callback) {
        LogUtil.d(TAG, "callNativeMigratedAppNativeApi() START");

        LinkedHashMap<String, String> parameterMap = new LinkedHashMap<String, String>();
        parameterMap.put(USER_TOKEN, userToken);

        LinkedHashMap<String, String> headerMap = createNativeApiHeaderMap(BaseConfig.getPackageName(context));

        callNativeMigratedNativeApi(headerMap, parameterMap, callback);
    }

    /**
     * Checks migration state using an access token with an empty asUserId, and adds an X-ClientId
     * header only when the DekaGraph instance has been initialized, so the header is absent
     * otherwise.
     */
    public static void callNativeMigratedClientNativeApi(String accessToken, Context context, final AHGNativeApiCallback callback) {
        LogUtil.d(TAG, "callNativeMigratedAppNativeApi() START");

        LinkedHashMap<String, String> parameterMap = new LinkedHashMap<String, String>();
        parameterMap.put(ACCESS_TOKEN, accessToken);
        parameterMap.put(AS_USER_ID, "");

        LinkedHashMap<String, String> headerMap = createNativeApiHeaderMap(BaseConfig.getPackageName(context));
        if (CaBaseApi.isInitializedDekaGraph()) {
            headerMap.put("X-ClientId", DekaGraph.to().getClientId());
        }

        callNativeMigratedNativeApi(headerMap, parameterMap, callback);
    }

    /**
     * Shared by both migration checks: it adds deviceType to the caller's own map before signing,
     * so that map is changed in place. Only userToken, accessToken and asUserId are copied into
     * the body, so any other key a caller puts in the map would be signed but not sent. Both
     * variants post to the same migrated-app path.
     */
    public static void callNativeMigratedNativeApi(LinkedHashMap<String, String> headerMap, LinkedHashMap<String, String> parameterMap, final AHGNativeApiCallback callback) {
        LogUtil.d(TAG, "callNativeMigratedAppNativeApi() START : params = " + parameterMap.keySet() + ", headerMap = " + headerMap);

        parameterMap.put(DEVICE_TYPE, DEVICE_TYPE_ANDROID);

        String signature = createNativeApiSignature(parameterMap);
        if (TextUtils.isEmpty(signature)) {
            CrashReportManager.sendLogNonFatalException("callNativeRegisterNativeApi() : signature is Empty.(AHG)");
            callback.onFailure(getClientErrorAHGApiResponse());
            return;
        }

        JSONObject postData = new JSONObject();
        try {
            postData.put(DEVICE_TYPE, Integer.parseInt(DEVICE_TYPE_ANDROID));
            if (parameterMap.containsKey(USER_TOKEN)) {
                postData.put(USER_TOKEN, parameterMap.get(USER_TOKEN));
            }
            if (parameterMap.containsKey(ACCESS_TOKEN)) {
                postData.put(ACCESS_TOKEN, parameterMap.get(ACCESS_TOKEN));
            }
            if (parameterMap.containsKey(AS_USER_ID)) {
                postData.put(AS_USER_ID, parameterMap.get(AS_USER_ID));
            }
            postData.put(SIGNATURE, signature);
        } catch (NumberFormatException e) {
            CrashReportManager.sendLogNonFatalException(e);
            callback.onFailure(getClientErrorAHGApiResponse());
            return;
        } catch (JSONException e) {
            CrashReportManager.sendLogNonFatalException(e);
            callback.onFailure(getClientErrorAHGApiResponse());
            return;
        }

        String url = GamePlatformSetting.GAME_NATIVE_API_SSL_URL + GamePlatformSetting.NATIVE_MIGRATED_APP_PATH;
        String userAgent = Util.getUserAgent();
        getHttpResponse("POST", url, userAgent, headerMap, postData.toString(), new BaseApi.BaseApiCallbackString() {
            @Override
            public void onFinish(int httpStatusCode, String responseString) {
                if (httpStatusCode == STATUS_OK) {
                    try {
                        JSONObject responseJson = new JSONObject(responseString);
                        // The user ids are passed as null, so the result holds the text "null" for
                        // them; only status, code, message and the migrated flag carry data here.
                        AHGNativeApiResult res = new AHGNativeApiResult(responseJson.optInt(STATUS), responseJson.optString(CODE), responseJson.optString(MESSAGE), null, null, responseJson.optBoolean(MIGRATED));
                        callback.onSuccess(res);
                    } catch (JSONException e) {
                        CrashReportManager.sendLogNonFatalException(e);
                        callback.onFailure(getServerErrorAHGApiResponse());
                    }
                } else {
                    callback.onFailure(getErrorAHGApiResponse(httpStatusCode, responseString));
                }
            }
        });
    }

    /**
     * Any hashing, key or encoding failure is reported and turned into null, which callers catch
     * through their TextUtils.isEmpty check; a successful call returns whatever CipherUtil
     * produces.
     */
    private static String createNativeApiSignature(Map<String, String> parameterMap) {
        String signature = null;
        try {
            signature = CipherUtil.createGameApiSignature(GameSetting.GAME_API_KEY, parameterMap);
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            CrashReportManager.sendLogNonFatalException(e);
            return null;
        }
        return signature;
    }

    /**
     * 900 and 800 are local status values, not HTTP codes: 900 marks failures before a request is
     * sent and 800 marks a response that could not be read.
     */
    private static AHGApiException getClientErrorAHGApiResponse() {
        return new AHGApiException(900, "", R.string.authErrorMessageCommon, "900 Client Error.(AHG)");
    }

    private static AHGApiException getServerErrorAHGApiResponse() {
        return new AHGApiException(800, "", R.string.authErrorMessageCommon, "800 Server Response Error.(AHG)");
    }

    /**
     * Maps a non-200 response to an exception keeping the HTTP status and the body's code.
     * STATUS_MAINTENANCE is checked first, whatever the code, and sets only the maintenance
     * message. An empty code becomes "999 unknown error(AHG)". For example, HTTP 400 with
     * {"code":"api.invalidParameter"} gives status 400, that code, the common message id and "515
     * invalid param(AHG)"; "user.notFound" gets its own message and an empty diagnostic.
     */
    private static AHGApiException getErrorAHGApiResponse(int httpStatusCode, String responseString) {
        String code = "";
        int messageCode = R.string.authErrorMessageCommon;
        String errorMessageCode = "";

        try {
            JSONObject response = new JSONObject(responseString);
            code = response.optString(CODE, "");

            if (httpStatusCode == STATUS_MAINTENANCE) {
                messageCode = R.string.maintenanceDefaultMessage;
            } else if (TextUtils.isEmpty(code)) {
                messageCode = R.string.authErrorMessageCommon;
                errorMessageCode = "999 unknown error(AHG)";
            } else {
                switch (code) {
                    case "user.notFound":
                        messageCode = R.string.authErrorMessageUserNotFound;
                        break;
                    case "api.userBlocked":
                        messageCode = R.string.authErrorMessageCommon;
                        errorMessageCode = "512 blocked(AHG)";
                        break;
                    case "api.internalServerError":
                        messageCode = R.string.authErrorMessageCommon;
                        errorMessageCode = "513 parrot error(AHG)";
                        break;
                    case "purchase.invalidProduct":
                        messageCode = R.string.authErrorMessageCommon;
                        errorMessageCode = "514 invalid product(AHG)";
                        break;
                    case "api.invalidParameter":
                        messageCode = R.string.authErrorMessageCommon;
                        errorMessageCode = "515 invalid param(AHG)";
                        break;
                    case "migration.duplicateAsId":
                        messageCode = R.string.authErrorMessageCommon;
                        errorMessageCode = "516 coin is already migrated(AHG)";
                        break;
                    default:
                        messageCode = R.string.authErrorMessageCommon;
                        errorMessageCode = "999 unknown error(AHG)";
                        break;
                }
            }
        } catch (JSONException e) {
            return getServerErrorAHGApiResponse();
        } catch (NullPointerException e) {
            return getServerErrorAHGApiResponse();
        }

        return new AHGApiException(httpStatusCode, code, messageCode, errorMessageCode);
    }

    /**
     * Builds a new map on each call, so the X-ClientId header added for the client migration check
     * does not leak into other requests.
     */
    private static LinkedHashMap<String, String> createNativeApiHeaderMap(String packageName) {
        LinkedHashMap<String, String> headerMap = new LinkedHashMap<String, String>();
        headerMap.put("X-AppCode", packageName);
        return headerMap;
    }
}
