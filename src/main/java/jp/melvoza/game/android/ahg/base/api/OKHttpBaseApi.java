/*
 * Sends the actual OkHttp requests behind BaseApi. The builder methods turn a URL, an optional
 * body and headers into a Request; executeRequest then sends it asynchronously, while
 * executeRequestSync blocks until it completes. Each request uses a fresh client that adds
 * OKHttpInterceptor with the given user agent and shares cookies with WebView through
 * WebviewCookieHandler. Results come back as a status code and a body string, with -1/null from
 * createErrorResponse for failures. Asynchronous results are posted to the main thread, and
 * synchronous ones run on the caller's thread.
 */
package jp.melvoza.game.android.ahg.base.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.melvoza.game.android.ahg.base.manager.WebviewCookieHandler;
import jp.melvoza.game.android.ahg.base.util.CookieUtil;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OKHttpでhttp通信を行うAPIクラスです
 */
public class OKHttpBaseApi extends BaseApi {

    private static final String TAG = "OKHttpBaseApi";

    /*
     * ======================================================================
     *  定数
     * ======================================================================
     */

    public static final MediaType JSON =                             // OKHttp用
            MediaType.parse("application/json; charset=utf-8");


    /*
     * ======================================================================
     *  Interface
     * ======================================================================
     */

    /**
     * OKHttpのように非同期の場合にメインスレッドでcallbackを実行
     */
    protected static void callWithHandler(final CallBackCommand command) {
        // Posting to the main Looper runs the command later on the UI thread, even when this is
        // called from it, so the callback always comes after the caller has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                command.execute();
            }
        });
    }

    protected interface CallBackCommand {
        void execute();
    }

    /*
     * ======================================================================
     *  Method
     * ======================================================================
     */

    /**
     * <GET通信SYNCバージョン>
     * @param url
     * @param headerName
     * @param headerValue
     * @param callback
     */
    protected static void okhttpGETSync(String userAgent, String url,
                                        String headerName,
                                        String headerValue,
                                        BaseApiCallbackString callback){
        LogUtil.d(TAG, "AHG@ debug OKHttpBaseApi okhttpGETSync() http GET request: " + url + " header[" + headerName + "] = " + headerValue );
        /**
         * Header情報があればセットする
         */
        Request request = new Request.Builder().url(url).get().build();

        if (!TextUtils.isEmpty(headerName)) {
            // header() replaces any existing header with the same name instead of adding a second
            // one.
            request = request.newBuilder().header(headerName, headerValue).build();
        }
        executeRequestSync(request, userAgent, callback);
    }


    /**
     * <GET通信>
     * @param url
     * @param body URLに連結する文字列
     * @param jsonHeader
     * @param callback
     */
    protected static void okhttpGET(String userAgent, String url, String body,
                                    LinkedHashMap<String, String> jsonHeader,
                                    BaseApiCallbackString callback){
        LogUtil.d(TAG, "AHG@ debug OKHttpBaseApi okhttpGET() http GET request: " + url);
        if (body != null) {
            url = url + body;
        }
        Request request = new Request.Builder().url(url).get().build();

        if(jsonHeader != null) {
            // Headers.of replaces the request's whole header set with the map's entries.
            request = request.newBuilder().headers(Headers.of(jsonHeader)).build();
        }

        executeRequest(request, userAgent, callback);
    }


    /**
     * <POST通信>
     * @param url
     * @param bodyString JSONのリクエストボディ
     * @param jsonHeader
     * @param callback
     */
    protected static void okhttpPOST(String userAgent, String url, String bodyString,
                                     LinkedHashMap<String, String> jsonHeader,
                                     BaseApiCallbackString callback){
        LogUtil.d(TAG, "AHG@ debug OKHttpBaseApi okhttpPOST() http POST request: " + url);

        // The default is a zero-length body that still carries the JSON media type.
        RequestBody body = RequestBody.create(JSON, "");
        // An empty or null string sends an empty body.
        if (!TextUtils.isEmpty(bodyString)) {
            body = RequestBody.create(JSON, bodyString);
        }
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        if (jsonHeader != null) {
            request = request.newBuilder().headers(Headers.of(jsonHeader)).build();
        }

        executeRequest(request, userAgent, callback);
    }


    /**
     * <HTTP通信：Synchronous>
     * @param request
     * @param callback
     */
    protected static void executeRequestSync(final Request request, String userAgent,
                                             final BaseApiCallbackString callback) {
        // The map starts as -1/null and is filled in only as the response is read, so an exception
        // leaves the error values for the callback.
        final Map<String, Object> errorResponseMap = createErrorResponse();

        try {
            OkHttpClient client = getOkHttpClientInstance(userAgent);
            Call call = client.newCall(request);
            Response response = call.execute();
            // The status is stored before the body is read, so if reading the body fails, the real
            // code reaches the callback with a null body.
            errorResponseMap.put(MAP_RESPONSE_CODE, response.code());
            // string() reads the whole body into memory and closes the response.
            errorResponseMap.put(MAP_RESPONSE_BODY, response.body().string());
        } catch (IOException e) {
            LogUtil.e(TAG, "AHG@ debug OKHttpBaseApi executeRequestSync() : IOException Occured. : " + e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "AHG@ debug OKHttpBaseApi executeRequestSync() : NullPointerException Occured. : " + e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The callback runs on the calling thread after the blocking call, and it runs whether or
        // not an exception occurred.
        if (callback != null) {
            callback.onFinish((Integer)errorResponseMap.get(MAP_RESPONSE_CODE),
                    (String)errorResponseMap.get(MAP_RESPONSE_BODY));
        }
    }


    /**
     * <HTTP通信>
     * @param request
     * @param callback
     */
    protected static void executeRequest(final Request request, String userAgent,
                                         final BaseApiCallbackString callback) {
        final Map<String, Object> errorResponseMap = createErrorResponse();
        LogUtil.d(TAG, "AHG@ debug OKHttpBaseApi executeRequest() start.");
        CookieUtil.logGameCookie();
        // enqueue returns at once; OkHttp calls onFailure or onResponse on one of its own
        // background threads.
        getOkHttpClientInstance(userAgent).newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                LogUtil.d(TAG, "AHG@ debug OKHttpBaseApi executeRequest() : enqueue Callback() onFailure");
                CookieUtil.logGameCookie();
                FirebaseCrashlytics.getInstance().recordException(e);

                // Network failures, cancellations and timeouts all reach the caller as -1 with a
                // null body, on the main thread.
                callWithHandler(new CallBackCommand() {
                    @Override
                    public void execute() {
                        if (callback != null) {
                            callback.onFinish((Integer)errorResponseMap.get(MAP_RESPONSE_CODE),
                                    (String)errorResponseMap.get(MAP_RESPONSE_BODY));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d(TAG, "AHG@ debug OKHttpBaseApi executeRequest() : enqueue Callback() onResponse");
                CookieUtil.logGameCookie();
                if (response == null) {
                    LogUtil.e(TAG, "AHG@ debug OKHttpBaseApi executeRequest() : enqueue Callback() onResponse is NULL");
                    FirebaseCrashlytics.getInstance().recordException(new NullPointerException());
                    callWithHandler(new CallBackCommand() {
                        @Override
                        public void execute() {
                            if (callback != null) {
                                callback.onFinish((Integer)errorResponseMap.get(MAP_RESPONSE_CODE),
                                        (String)errorResponseMap.get(MAP_RESPONSE_BODY));
                            }
                        }
                    });
                    return;
                }
                // Every HTTP status, 4xx and 5xx included, is passed through unchanged; the
                // BaseApi callers decide what counts as success.
                final int statusCode = response.code();
                String bodyRead = null;
                try {
                    // If reading the body fails, the callback still gets the real status code,
                    // with a null body.
                    bodyRead = response.body().string();
                } catch (IOException e) {
                    LogUtil.e(TAG, "AHG@ debug OKHttpBaseApi executeRequest() : IOException Occured. : " + e.getMessage(), e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                final String bodystr = bodyRead;

                // The body is read even when there is no callback, so the response is still
                // consumed and closed.
                if (callback != null) {
                    callWithHandler(new CallBackCommand() {
                        @Override
                        public void execute() {
                            callback.onFinish(statusCode, bodystr);
                        }
                    });
                }
            }
        });
    }


    /**
     * 呼び出し毎にOkHttpClientを生成する
     *
     * CookieHandlerとしてWebviewCookieHandlerを指定する。
     *
     * @return
     */
    private static OkHttpClient getOkHttpClientInstance(String userAgent) {
        // A new builder also creates a new connection pool and dispatcher, so no connections or
        // threads are shared between calls.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new OKHttpInterceptor(userAgent));  // 送信時のリクエストをここで加工する
        // Cookies set by responses go into the WebView cookie store, and requests carry the
        // cookies that WebView already holds.
        builder.cookieJar(new JavaNetCookieJar(new WebviewCookieHandler()));    //--> WebViewとCookie共有
        return builder.build();
    }
}
