/*
 * Static HTTP helpers shared by the API classes. The GET and POST entry points check the URL, wrap
 * an optional single header into an ordered map and pass the request on to OKHttpBaseApi. Results
 * reach callers only through BaseApiCallbackString as a status code plus a body string. A request
 * that is never sent is reported as -1 with a null body on the asynchronous paths and as 0 on the
 * synchronous GET. The class also builds URL-encoded query strings and JSON bodies from ordered
 * maps, the -1/null error map that OKHttpBaseApi fills in, and error texts with an appended code.
 */
package jp.melvoza.game.android.ahg.base.api;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http通信を行うAPIクラスの親クラスです
 */
public class BaseApi {

    private static final String TAG = "BaseApi";

    /*
     * ======================================================================
     *  定数
     * ======================================================================
     */

    /** APIレスポンス検査用 */
    protected static final String MAP_RESPONSE_CODE = "responseCode";
    /** APIレスポンス検査用 */
    protected static final String MAP_RESPONSE_BODY = "responseBody";


    /** タイムアウト秒数 */
    protected static final int TIMEOUT_SECONDS = 15;
    /** リトライ数 */
    protected static final int MAX_RETRIES = 3;

    // URLエンコードに使用する
    private static final String ENCODE = "UTF-8";

    /** 成功 */
    public static final int STATUS_OK = 200;
    public static final int STATUS_REDIRECT = 302;
    /** メンテナンス */
    public static final int STATUS_MAINTENANCE = 503;

    /** No Response(Nginx独自で定めている値) */
    public static final int STATUS_NO_RESPONSE = 444;

    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_POST = "POST";

    private static final String HTTPS_SCHEME = "https://";
    private static final String HTTP_SCHEME = "http://";

    /*
     * ======================================================================
     *  Interface
     * ======================================================================
     */
    public interface BaseApiCallbackString {
        /**
         * responseCode is the HTTP status, or -1 or 0 when nothing was received; strResultBody can
         * be null in either case.
         */
        void onFinish(int responseCode, String strResultBody);
    }

    protected interface BaseApiCallbackJSON {
        void onFinish(int responseCode, JSONObject objResultBody);
    }

    /*
     * ======================================================================
     *  Method
     * ======================================================================
     */

    protected static String addParamToUrl(String url, String key, String value){
        return Util.addParamToUrl(url, key, value);
    }

    /**
     * <GET通信>
     * Webサーバーに送信するHTTPヘッダを1つ付与できる(Cookieでなくてもよい)。
     *
     * @param url
     * @param headerName
     * @param headerValue
     */
    protected static void getHttpGETResponse(String userAgent,
                                             String url, String headerName, String headerValue, BaseApiCallbackString listener) {
        LogUtil.d(TAG, "getHttpGETResponse() http GET request: " + url + " header[" + headerName + "] = " + headerValue );
        // An empty or null URL ends the call here with -1 and a null body, so a non-null listener
        // is still called once.
        if (TextUtils.isEmpty(url)) {
            executeCallback(listener, -1, null);
            return;
        }
        // The map stays null when no header name is given, and the OkHttp layer then adds no
        // headers at all.
        LinkedHashMap headerMap = null;
        if (! TextUtils.isEmpty(headerName)) {
            headerMap = new LinkedHashMap<String, String>();
            headerMap.put(headerName, headerValue);
        }
        // A null body string means the GET goes to the URL exactly as given, with nothing
        // appended.
        getHttpResponse(HTTP_METHOD_GET, url, userAgent,
                headerMap, null, listener);
    }

    /**
     * <POST通信>
     * Webサーバーに送信するHTTPヘッダを1つ付与できる(Cookieでなくてもよい)。
     * @param url
     * @param headerName
     * @param headerValue
     * @param listener
     */
    protected static void getHttpPOSTResponse(String userAgent,
                                              String url, String headerName, String headerValue, BaseApiCallbackString listener) {
        LogUtil.d(TAG, "getHttpPOSTResponse() http POST request: " + url + " header[" + headerName + "] = " + headerValue );
        if (TextUtils.isEmpty(url)) {
            executeCallback(listener, -1, null);
            return;
        }
        LinkedHashMap headerMap = null;
        if (!TextUtils.isEmpty(headerName)) {
            headerMap = new LinkedHashMap<String, String>();
            headerMap.put(headerName, headerValue);
        }
        // Passing a null body makes okhttpPOST send an empty JSON body.
        getHttpResponse(HTTP_METHOD_POST, url, userAgent,
                headerMap, null, listener);
    }


    /**
     * <HTTP通信>
     *
     * @param url
     * @param headerMap 送信するHTTPヘッダ
     * @param bodyStr GET時はURLに連結、POST時はJSONのリクエストボディ
     * @param listener
     */
    protected static void getHttpResponse(final String method, final String url, String userAgent,
                                          final LinkedHashMap<String, String> headerMap,
                                          String bodyStr,
                                          final BaseApiCallbackString listener) {
        // GET and POST go to the asynchronous OkHttp calls, whose result is later posted to the
        // main thread; any other method string gets -1 and a null body at once, on the calling
        // thread.
        if (method.endsWith(HTTP_METHOD_GET)) { // OkHttpで通信する
            OKHttpBaseApi.okhttpGET(userAgent, url, bodyStr, headerMap, listener);
        } else if (method.equals(HTTP_METHOD_POST)) {
            OKHttpBaseApi.okhttpPOST(userAgent, url, bodyStr, headerMap, listener);
        } else {
            executeCallback(listener, -1, null);
        }
    }

    /**
     * <GET通信SYNC>
     * @param url
     * @param headerName
     * @param headerValue
     * @param callback
     */
    protected static void getHttpGETResponseSync(String userAgent, String url, String headerName, String headerValue,
                                                 BaseApiCallbackString callback) {
        // Unlike the asynchronous entry points, an unusable URL here reports status 0 rather than
        // -1, so callers that test for failure must allow for both values.
        if (TextUtils.isEmpty(url)) {
            executeCallback(callback, 0, null);
            return;
        }
        // This path blocks the calling thread until a response or an error arrives, and the
        // callback runs on that same thread before this method returns.
        if (url.startsWith(HTTPS_SCHEME) || url.startsWith(HTTP_SCHEME)) { // OkHttpで通信する
            OKHttpBaseApi.okhttpGETSync(userAgent, url, headerName, headerValue, callback);
        } else {
            executeCallback(callback, 0, null);
        }
    }



    /**
     * APIのコールバックを実行
     * @param callback
     * @param lResultCode
     * @param strResultBody
     */
    private static void executeCallback(BaseApiCallbackString callback, int lResultCode, String strResultBody) {
        // A null callback makes the request fire-and-forget; no result is delivered anywhere.
        if (callback != null) {
            callback.onFinish(lResultCode, strResultBody);
        }
    }

    /**
     *
     * パラメータ一覧を元にGETメソッドの送信文字列を作成します
     * @param paramList
     * @return
     *
     * LinkedHashMap<String, String> を 全て URLEncode して & が連結された形式にして、先頭に ? を付けて返す
     * ex: ?dateFrom=2016%2F02%2F01&dateTo=2016%2F03%2F07&id=0&kakar_kehi_id=1&price=619426&status=01&user_id=552
     */
    public static String createQueryStringFromMap(LinkedHashMap<String, String> paramList) {
        // An empty or null map yields just "?".
        return "?" + createBodyFromMap(paramList);
    }

    /**
     * LinkedHashMap<String, String> を 全て URLEncode して & が連結された形式にして返す
     * ex: dateFrom=2016%2F02%2F01&dateTo=2016%2F03%2F07&id=0&kakar_kehi_id=1&price=619426&status=01&user_id=552
     * @param paramList
     * @return
     */
    public static String createBodyFromMap(LinkedHashMap<String, String> paramList) {
        // Example: the ordered map {a:"x y", b:"1/2"} becomes "a=x+y&b=1%2F2", because URLEncoder
        // turns a space into "+" and "/" into "%2F".
        StringBuilder sbApiParam = new StringBuilder();
        if (paramList != null && !paramList.isEmpty()) {
            for(Map.Entry<String, String> entry:paramList.entrySet()) {
                // The separator goes before every entry except the first, so the result never
                // starts or ends with "&".
                if (sbApiParam.length() > 0) {
                    sbApiParam.append("&");
                }
                // Keys are appended as given; only the values are URL-encoded.
                sbApiParam.append(entry.getKey());
                sbApiParam.append("=");
                try {
                    sbApiParam.append(URLEncoder.encode(entry.getValue(), ENCODE));
                } catch (UnsupportedEncodingException e) {
                    sbApiParam.append(entry.getValue());
                }
            }
        }
        return sbApiParam.toString();
    }

    /**
     * LinkedHashMap<String, String> を JSONオブジェクトの文字列にして返す
     * Content-Type: application/json の時に使う
     * @param paramList
     * @return
     */
    public static String createJsonBodyFromMap(LinkedHashMap<String, String> paramList) {
        // Every value is stored as a JSON string, so "1" comes out as "1" in quotes and not as a
        // number; a null or empty map gives "{}".
        JSONObject jsonObject = new JSONObject();
        if (paramList != null && !paramList.isEmpty()) {
            for(Map.Entry<String, String> entry:paramList.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    // An entry that JSONObject rejects is reported and left out, while the
                    // remaining entries still go into the result.
                    CrashReportManager.sendLogNonFatalException(e);
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * エラー応答をぬけが無くセットするヘルパーメソッド
     * @return
     */
    protected static LinkedHashMap<String, Object> createErrorResponse() {
        // The map starts as code -1 with a null body; OKHttpBaseApi overwrites both only once a
        // response has been read, so any earlier failure reaches the callback as -1/null.
        LinkedHashMap<String, Object> responseMap = new LinkedHashMap<String, Object>();
        responseMap.put(MAP_RESPONSE_CODE ,-1);
        responseMap.put(MAP_RESPONSE_BODY ,null);
        return responseMap;
    }

    /**
     * エラーダイアログと同時に、エラーコードを表示する際、この
     * メソッドにより画面表示に使用するエラーメッセージを生成します。
     * @param baseMessage
     * @param code
     * @return
     */
    protected static String createMessageCode(String baseMessage, String code) {
        // Example: createMessageCode(null, "E01") returns the default message followed by a
        // newline and "(E01)".
        if (baseMessage == null || baseMessage.isEmpty()) {
            baseMessage = "エラーが発生しました";
        }
        baseMessage += "\n(" + code + ")";
        return baseMessage;
    }
}
