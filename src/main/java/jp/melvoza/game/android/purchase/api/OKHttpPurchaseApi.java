/*
 * Holds the data for one purchase API call and the signature computed for it. The constructor that
 * takes authInfo fills the account fields and the device type. Callers set the product, birthday
 * or purchase list through the public setters. PurchaseApi reads every field through the
 * package-private getters, stores the signature with setSignature, and then builds the body from
 * the same object. When the purchase list is null, the body carries a single productId. When the
 * list is set, the body and the signature carry per-item receipts instead.
 */
package jp.melvoza.game.android.purchase.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Map;

import jp.melvoza.game.android.purchase.AHGPurchase;
import jp.melvoza.game.android.purchase.log.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. The error helpers used below are inherited from PurchaseApi.
 */
public class OKHttpPurchaseApi extends PurchaseApi {
	private static final String TAG = OKHttpPurchaseApi.class.getSimpleName();
	
	/**
	 * Content type attached to every request body built in okhttpPOST.
	 */
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	
	protected interface CallBackCommand {
		void execute();
	}
	
	/**
	 * メインスレッドへ渡す
	 * @param command
	 */
	protected static void callWithHandler(final CallBackCommand command) {
		// OkHttp delivers enqueue callbacks on its own worker thread. Binding the Handler to the
		// main looper moves the listener call onto the main thread, whichever thread posts it.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				command.execute();
			}
		});
	}
	
	/**
	 * POSTリクエスト
	 * NativeApiを利用する
	 * @param userAgent
	 * @param url
	 * @param body
	 * @param headers
	 * @param callback
	 * @param isResponseArray
	 */
	protected static void okhttpPOST(final String userAgent, final String url, final JSONObject body, Map<String, String> headers,
                                     final AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback, final boolean isResponseArray) {
		
		Logger.d(TAG, "AHG@ debug OKHttpBaseApi okhttpPOST() http POST request: " + url);
		
		RequestBody requestBody = null;
		// JSONObject.toString yields at least "{}", so a non-null body always produces a request
		// body here.
		if (!TextUtils.isEmpty(body.toString())) {
			requestBody = RequestBody.create(JSON, body.toString());
		}

		Request initialRequest = new Request.Builder()
				.url(url)
				.post(requestBody)
				.build();

		Request request = initialRequest;

		// headers() replaces the request's whole header set with the given map. Any header added
		// later must go into that map.
		if (headers != null) {
			Headers requestHeaders = Headers.of(headers);
			request = initialRequest.newBuilder()
					.headers(requestHeaders)
					.build();
		}

		executeRequest(request, userAgent, callback, isResponseArray);
	}

	/**
	 * Builds a new client for every request. Redirects are disabled, so a 3xx reply reaches
	 * onResponse as is. The interceptor is given the user agent passed down from PurchaseApi.
	 */
	private static OkHttpClient getOkHttpClientInstance(final String userAgent) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.followRedirects(false);
		builder.addInterceptor(new OKHttpInterceptor(userAgent));
		OkHttpClient okHttpClient = builder.build();
		return okHttpClient;
	}

	protected static void executeRequest(Request request, final String userAgent, final AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callback, final boolean isResponseArray) {

		// enqueue returns at once. Each outcome below reaches the listener only through
		// callWithHandler.
		getOkHttpClientInstance(userAgent).newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {

				Logger.d(TAG, "AHG@ debugOKHttpPurchaseApi executeRequest() : enqueue Callback() onFailure");
				FirebaseCrashlytics.getInstance().recordException(e);

				// 呼び出し元へエラーを通知
				callWithHandler(new CallBackCommand() {
					@Override
					public void execute() {
						if (callback != null) {
							// 50000 is the same status that errorPurchaseApiResponse uses. If
							// createErrorJSONArray returns null, parseResponse still produces a
							// single 50000 entry.
							final JSONArray errorJson = createErrorJSONArray(50000, e.getMessage(), "OKHttpPurchaseApi executeRequest() : enqueue Callback() onFailure");
							callback.onInternalFinished(parseResponse(errorJson));
						}
					}
				});
			}

			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				Logger.d(TAG, "AHG@ debug OKHttpPurchaseApi executeRequest() : enqueue Callback() onResponse");

				if(response == null) {
					Logger.e(TAG, "AHG@ debug OKHttpPurchaseApi executeRequest() : enqueue Callback() onResponse is NULL");
					FirebaseCrashlytics.getInstance().recordException(new NullPointerException());
					// 呼び出し元へエラーを通知
					callWithHandler(new CallBackCommand() {
						@Override
						public void execute() {
							if (callback != null) {
								callback.onInternalFinished(errorPurchaseApiResponse("OKHttpPurchaseApi executeRequest() : enqueue Callback() onResponse is NULL"));
							}
						}
					});
					return;
				}

				JSONArray parsedResult = null;
				final int responseCode = response.code();
				final String responseBody;
				try {
					// A response body can be read only once. A read error is routed into
					// onFailure, so the caller sees the same 50000 result as for a network
					// failure.
					responseBody = response.body().string();
				} catch (IOException e) {
					onFailure(call, e);
					return;
				}

				try {
					// Only grant asks for array mode. In array mode the whole body must be a JSON
					// array, whatever the status code.
					if (isResponseArray) {
						parsedResult = new JSONArray(responseBody);
					} else {
						parsedResult = new JSONArray();
						// Statuses from 200 to 499 treat the body as one JSON object. For example,
						// a 503 reply with body "busy" becomes [{"status":503,"message":"busy"}].
						// A status below 200 leaves the array empty.
						if (200 <= responseCode && responseCode < 500) {
							parsedResult.put(0, new JSONObject(responseBody));
						} else if (500 <= responseCode) {
							// HTTPレスポンスが500以上でエラー扱いとする
							JSONObject errorObj = new JSONObject();
							errorObj.put("status", responseCode);
							errorObj.put("message", responseBody);
							parsedResult.put(0, errorObj);
						}
					}
				} catch (JSONException e) {
					// On a parse failure in array mode, parsedResult stays null and parseResponse
					// reports 50000. In object mode, the array is already created and empty, so
					// the listener receives a zero-length array.
					Logger.e(TAG, "doInBackground() : JSONException Occured. : " + e.getMessage(), e);
					FirebaseCrashlytics.getInstance().recordException(e);
				} catch(NullPointerException e) {
					Logger.e(TAG, "doInBackground() : NullPointerException Occured. : " + e.getMessage(), e);
					FirebaseCrashlytics.getInstance().recordException(e);
				}

				// Without a listener the reply is read and parsed, then discarded.
				if (callback != null) {
					final JSONArray jsonResult = parsedResult;
					callWithHandler(new CallBackCommand() {
						@Override
						public void execute() {
							callback.onInternalFinished(parseResponse(jsonResult));
						}
					});
				}
			}
		});
	}

	/**
	 * Maps each element of the array to a PurchaseApiResponse in the same order. A null array
	 * becomes one 50000 error entry.
	 */
	private static PurchaseApiResponse[] parseResponse(JSONArray result) {
		PurchaseApiResponse[] responseApi;

		// ##### レスポンスは Array
		if (result != null) {
			// レスポンスを取得
			responseApi = new PurchaseApiResponse[result.length()];
			for (int i = 0; i < result.length(); i++) {
				try {
					JSONObject resultJson = result.getJSONObject(i);
					responseApi[i] = new PurchaseApiResponse(resultJson);

				} catch (JSONException e) {
					Logger.e(TAG, e.getMessage(), e);
					FirebaseCrashlytics.getInstance().recordException(e);
					// An element that is not a JSON object gets status 999, with the parser's
					// message.
					responseApi[i] = new PurchaseApiResponse();
					responseApi[i].setStatus(999);
					responseApi[i].setMessage(e.getMessage());
				}
			}
		} else {
			// レスポンスの Array 自体が Null の場合
			Logger.e(TAG, "NativeApi Result(JSONArray) is Null.");
			responseApi = errorPurchaseApiResponse("NativeApi Result(JSONArray) is Null.");
		}

		if (Logger.isDebug()) {

			for (PurchaseApiResponse response: responseApi) {
				Logger.d(TAG, response.toString());
			}

		}

		return responseApi;
	}
}
