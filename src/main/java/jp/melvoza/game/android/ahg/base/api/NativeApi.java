/*
 * Calls the game's native API for two things: a version check, whose JSON becomes a
 * CheckUpdateResult and also supplies the function-restriction list, and the list of domains that
 * should open in an external browser. The domain list lives in a static field. It is first loaded
 * from local preferences and is replaced and saved only when the server returns a non-empty list.
 * getBlackList() merges it with the fixed game domains. All requests go through BaseApi's GET
 * helpers; only checkFunctionRestrictionSync runs its request and callbacks on the calling thread.
 */
package jp.melvoza.game.android.ahg.base.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;
import jp.melvoza.game.android.ahg.base.util.Util;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ネイティブ用API通信のクラス
 */
public class NativeApi extends BaseApi {

    private static final String TAG = "NativeApi";

    /**
     * This static list is shared by every caller and is replaced as a whole rather than changed in
     * place; it is empty until the fetching overload of getBlackList runs.
     */
    private static List<String> listStartBrowserDomain = new ArrayList<>();

    public static List<String> getBlackList() {
        // The stored list is copied so that adding the fixed domains leaves the shared list
        // unchanged. For example, with GAME_DOMAIN "game.test" the result is the stored domains,
        // then "common.game.test", then any configured browser domains; duplicates are not
        // removed.
        List<String> listUrl = new ArrayList<>(listStartBrowserDomain);
        listUrl.add("common." + GameSetting.GAME_DOMAIN);

        if (GameSetting.BROWSER_START_DOMAIN_LIST != null && !GameSetting.BROWSER_START_DOMAIN_LIST.isEmpty()) {
            listUrl.addAll(GameSetting.BROWSER_START_DOMAIN_LIST);
        }
        return listUrl;
    }


    /**
     * アップデートチェックapi
     * @param packageName
     * @param version
     * @param context
     * @param callback
     */
    public static void checkUpdate(String packageName, String version, Context context, final NativeApiCallback callback) {
        // false selects the asynchronous GET, so the callback later runs on the main thread.
        callVersionCheckNativeApi(packageName, version, context, callback, false);
    }

    public interface NativeApiCallback{
        /**
         * obj is a CheckUpdateResult for a version check, or null when the body was empty or for
         * the domain-list request, which leaves its data in the static list.
         */
        void onSuccess(Object obj);
        /**
         * statusCode is the HTTP status, or -1 for a local, network or JSON failure, or 0 when the
         * synchronous GET rejects the URL.
         */
        void onFail(int statusCode);
    }

    /**
     * 機能制限APIのコールバック
     * restrictFailedCb 通信失敗、ステータスコード異常時に通知される
     * restrictedListCb 機能制限対象が取得できた時に通知される
     */
    public interface FunctionRestrictionCallback {
        void restrictFailedCb(int statusCode);
        void restrictedListCb(List<String> functionList);
    }
    /**
     * 機能制限を取得する非同期APIコール
     * @param packageName
     * @param version
     * @param context
     * @param callback
     */
    public static void checkFunctionRestriction(String packageName, String version,
                                                Context context, final FunctionRestrictionCallback callback) {
        NativeApiCallback cb = new NativeApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                // A 200 response with an empty body arrives here as null and is turned into a
                // failure with -1.
                if (obj == null) {
                    LogUtil.w(TAG,"checkFunctionRestriction onSuccess obj is NULL");
                    callback.restrictFailedCb(-1);
                    return;
                }
                CheckUpdateResult result = (CheckUpdateResult) obj;
                // The list passed on can be null when restriction is off or no functions were
                // sent, so restrictedListCb must accept null.
                callback.restrictedListCb(result.getRestrictedFunction());
            }
            @Override
            public void onFail(int statusCode) {
                LogUtil.e(TAG,"checkFunctionRestriction : onFail");
                callback.restrictFailedCb(statusCode);
            }
        };
        callVersionCheckNativeApi(packageName, version, context, cb, false);
    }

    /**
     * 機能制限を取得する同期APIコール
     * @param packageName
     * @param version
     * @param context
     * @param callback
     */
    public static void checkFunctionRestrictionSync(String packageName, String version,
                                                Context context, final FunctionRestrictionCallback callback) {
        NativeApiCallback cb = new NativeApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    LogUtil.w(TAG,"checkFunctionRestrictionSync onSuccess obj is NULL");
                    callback.restrictFailedCb(-1);
                    return;
                }
                CheckUpdateResult result = (CheckUpdateResult) obj;
                callback.restrictedListCb(result.getRestrictedFunction());
            }
            @Override
            public void onFail(int statusCode) {
                LogUtil.e(TAG,"checkFunctionRestrictionSync : onFail : statusCode = " + statusCode);
                callback.restrictFailedCb(statusCode);
            }
        };
        // true makes the request and whichever callback follows run on the calling thread before
        // this method returns.
        callVersionCheckNativeApi(packageName, version, context, cb, true);
    }

    /**
     * 外部ブラウザ起動ドメインの取得
     * @param bundleId
     * @param context
     * @param fCallback(nullOKであること)
     */
    public static void getBlackList(String bundleId, Context context, final NativeApiCallback fCallback) {

        // The last saved list is loaded first, so getBlackList() still has domains if this request
        // fails or returns nothing usable.
        listStartBrowserDomain = PreferenceUtil.getLocalBlackList(context);

        // bundleId is appended as given, without URL encoding.
        String url = GamePlatformSetting.GAME_NATIVE_API_URL + GamePlatformSetting.BLACKLIST_URL_PATH + "bundleId=" + bundleId;

        LogUtil.d(TAG, "getBlackList()  from: " + url);

        final Context finalContext = context;
        getHttpGETResponse(Util.getUserAgent(), url, null, null, new BaseApiCallbackString() {
            @Override
            public void onFinish(int statusCode, String strResultBody) {
                // Any 200 counts as success for fCallback, even when the body had no usable list;
                // in that case the previous list stays in effect.
                if (statusCode == STATUS_OK) {
                    List<String> listUrl = getBlackListFromJsonString(strResultBody);
                    if (listUrl != null && listUrl.size() > 0) {
                        listStartBrowserDomain = listUrl;
                        PreferenceUtil.setLocalBlackList(listUrl, finalContext);
                    } else {
                        LogUtil.d(TAG, "getBlackList() getHttpGETResponse() : onFinish() : Get BlackList Failed!!! statusCode : " + statusCode);
                    }
                    if (fCallback != null) {
                        // Success carries no data; callers read the updated list through
                        // getBlackList().
                        fCallback.onSuccess(null);
                    }
                } else {
                    if (fCallback != null) {
                        fCallback.onFail(statusCode);
                    }
                }
            }
        });
    }

    /**
     * バージョンチェックAPIの共通処理部分
     * @param packageName
     * @param version
     * @param context
     * @param callback
     * @param isSync
     */
    private static void callVersionCheckNativeApi(final String packageName, final String version,
                                                  final Context context, final NativeApiCallback callback, final boolean isSync) {
        try {
            // Neither packageName nor version is URL-encoded before being appended to the query.
            String url = GamePlatformSetting.GAME_NATIVE_API_URL + GamePlatformSetting.VERSION_CHECK_PATH +
                    "&packageName=" + packageName + "&version=" + version ;
            BaseApiCallbackString apiPollingCallBack = new BaseApiCallbackString() {
                @Override
                public void onFinish(int responseCode, String strResultBody) {
                    try {
                        if (responseCode == STATUS_OK) {
                            // An empty 200 body is reported as success with a null result rather
                            // than as a failure.
                            if(StringUtils.isEmpty(strResultBody)){
                                callback.onSuccess(null);
                                return;
                            }
                            // The store link is built from the package name and the saved frm_id
                            // referrer, and it becomes the result's updateUrl whatever the server
                            // sent.
                            String market_link = Util.getMarketUrl(packageName, FrmIdReceiver.getFrmId(context));
                            JSONObject jsonObj = new JSONObject(strResultBody);
                            CheckUpdateResult result = parseCheckUpdateResult(jsonObj, market_link);
                            callback.onSuccess(result);
                        } else {
                            LogUtil.e(TAG,"callVersionCheckNativeApi : onFinish : onFail = " + responseCode);
                            callback.onFail(responseCode);
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG,"callVersionCheckNativeApi : onFinish : JSONException = " + e.getMessage());
                        callback.onFail(-1);
                    }
                }
            };
            if (isSync) {
                 getHttpGETResponseSync(Util.getUserAgent(), url, null, null, apiPollingCallBack);
            } else {
                 getHttpGETResponse(Util.getUserAgent(), url, null, null, apiPollingCallBack);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "callVersionCheckNativeApi : exception = " + e.getMessage());
            callback.onFail(-1);
        }
    }


    private static CheckUpdateResult parseCheckUpdateResult(JSONObject jsonObj, String market_link) throws JSONException {
        // The only caller passes a freshly parsed object, so this branch is a guard for direct
        // calls.
        if (jsonObj == null) {
            return null;
        }
        CheckUpdateResult result = new CheckUpdateResult();
        result.setUpdateUrl(market_link);
        // The primitive flags are set only when their key is present, so a missing key leaves them
        // false.
        if (jsonObj.has("showUpdateAlert")) {
            result.setShowUpdateAlert(jsonObj.getBoolean("showUpdateAlert"));
        }
        if (jsonObj.has("forceUpdate")) {
            result.setForceUpdate(jsonObj.getBoolean("forceUpdate"));
        }
        // The Boolean flags take null when their key is missing, keeping "not sent" separate from
        // false.
        result.setIsMeasurementDisable(jsonObj.has("measurement") ?
                jsonObj.getBoolean("measurement") : null);
        result.setIsLiveCheck(jsonObj.has("liveCheck") ?
                jsonObj.getBoolean("liveCheck") : null);
        result.setIsEnableFunctionRestriction(jsonObj.has("function") ?
                jsonObj.getBoolean("function") : null);
        // "function"が無い場合はnullなので、trueの時のみ制限リストを読む
        if (Boolean.TRUE.equals(result.isEnableFunctionRestriction()) && jsonObj.has("functions")) {
            JSONArray jsonArray = jsonObj.getJSONArray("functions");
            // An empty array leaves the list null, the same as a missing "functions" key.
            if (jsonArray.length() > 0) {
                List<String> restrictedFeatureList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    restrictedFeatureList.add(jsonArray.getString(i));
                }
                result.setRestrictedFunction(restrictedFeatureList);
            }
        }
        return result;
    }


    /**
     * httpリクエストしたレスポンスからurlを取得して格納する
     * @param body
     */
    private static List<String> getBlackListFromJsonString (String body) {
        // Expects a body like {"url":["a.test","b.test"]}; a body that is not JSON or lacks "url"
        // throws JSONException, and a null body throws NullPointerException; both are caught here
        // and give null.
        List<String> listUrl = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONArray jsonArray = jsonObject.getJSONArray("url");

            for (int i = 0; i < jsonArray.length(); i++) {
                listUrl.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listUrl = null;
        }
        catch (NullPointerException e) {
            e.printStackTrace();
            listUrl = null;
        }
        // An empty array also returns null, so callers only need to check for a single "no list"
        // value.
        return ((listUrl != null && listUrl.size() > 0) ? listUrl : null);
    }
}
