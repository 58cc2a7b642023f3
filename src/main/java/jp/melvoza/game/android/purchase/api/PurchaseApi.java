/*
 * Front end of the purchase server API. The static create call must run before an instance can be
 * built. Each public endpoint method calls nativeApi with its enum value. nativeApi signs the
 * request with the stored key and builds the headers and JSON body. It then checks the URL from
 * PurchaseUrl and passes everything to OKHttpPurchaseApi.okhttpPOST. Errors found before sending
 * reach the listener at once, on the calling thread, as a single 50000 entry.
 */
package jp.melvoza.game.android.purchase.api;

import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.game.android.purchase.AHGPurchase;
import jp.melvoza.game.android.purchase.exception.UninitializedException;
import jp.melvoza.game.android.purchase.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseApi {
	public static final String TAG = PurchaseApi.class.getSimpleName();
	
	private static final String HTTPS_SCHEME = "https://";
	private static final String HTTP_SCHEME = "http://";
	
	/**
	 * Shared by every instance and set only by create. The user agent goes to the HTTP client, and
	 * the key signs every request.
	 */
	private static String _userAgent;
	private static String _signatureKey;
	
	/**
	 * NativeAPIの種類
	 */
	enum NativeApi {
		NATIVEAPI_PRODUCT_LIST,
		NATIVEAPI_ACCOUNT_INFO,
		NATIVEAPI_CHECK_PURCHASE_LIMIT,
		NATIVEAPI_SECURITY_KEY,
		NATIVEAPI_REGIST_BIRTHDAY,
		NATIVEAPI_GRANT_BILLING_COIN,
		NATIVEAPI_DEKA_ACCOUNT_INFO,
		NATIVEAPI_COIN_EXCHANGE,
		NATIVEAPI_COIN_ALERT_AMOUNT,
	}
	
	/**
	 * create()前に生成すると例外
	 * @throws UninitializedException
	 */
	public PurchaseApi() throws UninitializedException {
		// Creation state lives in PurchaseUrl, so an instance built before create, or after
		// destroy, throws.
		if( !isCreated() ) throw new UninitializedException(TAG, "Not Created.");
	}
	
	/**
	 * 
	 * @param env
	 * @param userAgent
	 * @param signatureKey
	 * @param isDebug
	 */
	public static void create(AHGPurchase.Environment env, String userAgent, String signatureKey, boolean isDebug) {
		// An empty userAgent keeps the value from an earlier create call.
		PurchaseUrl.create(env);
		_signatureKey = signatureKey;
		if (!TextUtils.isEmpty(userAgent)) {
			_userAgent = userAgent;
		}
	}
	
	public static AHGPurchase.Environment environment() {
		return PurchaseUrl.environment();
	}
	
	public static boolean isProduction() {
		return (environment()==AHGPurchase.Environment.PRODUCTION);
	}
	
	public static void destroy() {
		// Resets only PurchaseUrl. The stored user agent and signature key stay as they were.
		PurchaseUrl.destroy();
	}

	public boolean isCreated() {
		return PurchaseUrl.isCreated();
	}
	
	/**
	 * 購入制限チェック
	 * 
	 * @param requestParam
	 * @param callListener 呼び出し元に返す
	 */
	public void purchaseLimit(PurchaseApiRequest requestParam, AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callListener) {
		nativeApi(NativeApi.NATIVEAPI_CHECK_PURCHASE_LIMIT, requestParam, callListener, false);
	}
	
	/**
	 * コインアラート金額取得
	 * 
	 * @param requestParam
	 * @param callListener 呼び出し元に返す
	 */
	public void purchaseAlertAmount(PurchaseApiRequest requestParam, AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callListener) {
		nativeApi(NativeApi.NATIVEAPI_COIN_ALERT_AMOUNT, requestParam, callListener, false);
	}
	
	/**
	 * アカウント情報取得
	 * 
	 * @param requestParam
	 * @param callListener 呼び出し元に返す
	 */
	public void accountInfo(PurchaseApiRequest requestParam, AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callListener) {
		nativeApi(NativeApi.NATIVEAPI_ACCOUNT_INFO, requestParam, callListener, false);
	}

	/**
	 * アカウント情報取得(Deka)
	 * 
	 * @param requestParam
	 * @param callListener 呼び出し元に返す
	 */
	public void dekaAccountInfo(PurchaseApiRequest requestParam, AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callListener) {
		nativeApi(NativeApi.NATIVEAPI_DEKA_ACCOUNT_INFO, requestParam, callListener, false);
	}
	
	/**
	 * 商品一覧取得
	 * 
	 * @param requestParam
	 * @param callListener 呼び出し元に返す
	 */
	public void productList(PurchaseApiRequest requestParam, AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callListener) {
		nativeApi(NativeApi.NATIVEAPI_PRODUCT_LIST, requestParam, callListener, false);
	}
	
	/**
	 * 商品購入前のセキュリティキー発行
	 * 
	 * @param requestParam
	 * @param callListener 呼び出し元に返す
	 */
	public void securityKey(PurchaseApiRequest requestParam, AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callListener) {
		nativeApi(NativeApi.NATIVEAPI_SECURITY_KEY, requestParam, callListener, false);
	}
	
	/**
	 * 生年月日登録
	 * 
	 * @param requestParam
	 * @param callListener 呼び出し元に返す
	 */
	public void registBirthday(PurchaseApiRequest requestParam, AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callListener) {
		nativeApi(NativeApi.NATIVEAPI_REGIST_BIRTHDAY, requestParam, callListener, false);
	}
	
	/**
	 * 課金コイン付与
	 * 
	 * @param requestParam
	 * @param callListener 呼び出し元に返す
	 */
	public void grant(PurchaseApiRequest requestParam, AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callListener) {
		// The only endpoint whose reply is parsed as a JSON array, because it passes true.
		nativeApi(NativeApi.NATIVEAPI_GRANT_BILLING_COIN, requestParam, callListener, true);
	}
	
	/**
	 * コイン交換
	 * 
	 * @param requestParam
	 * @param callListener 呼び出し元に返す
	 */
	public void exchangeCoin(PurchaseApiRequest requestParam, AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callListener) {
		nativeApi(NativeApi.NATIVEAPI_COIN_EXCHANGE, requestParam, callListener, false);
	}
	
	/**
	 * NativeApiを利用
	 * 
	 * @param nativeApi
	 * @param requestParam
	 * @param callListener 呼び出し元に返す
	 */
	private void nativeApi(NativeApi nativeApi, PurchaseApiRequest requestParam, AHGPurchase.AHGPurchaseListener<PurchaseApiResponse[]> callListener, boolean isResponseArray) {
		
		// ----- シグネチャ生成
		try {
			// The signature has to be stored first, because createBodyJSON reads it back from
			// requestParam into the body.
			String signature = createSignature(_signatureKey, requestParam);
			requestParam.setSignature(signature);
			
		} catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
			Logger.e(TAG, "Exception Occurred in createSignature()", e);
			FirebaseCrashlytics.getInstance().recordException(e);
			callListener.onInternalFinished(errorPurchaseApiResponse("Exception Occurred in createSignature():" + e.getMessage()));
			return;
		}
		
		// ----- ヘッダーの設定
		Map<String, String> headers = createHeaderMap(nativeApi, requestParam);
		
		// ----- ボディーの設定
		JSONObject body = null;
		try {
			body = createBodyJSON(nativeApi, requestParam);
			
		} catch (JSONException e) {
			Logger.e(TAG, "JSONException Occurred in createBodyJSON()", e);
			FirebaseCrashlytics.getInstance().recordException(e);
			callListener.onInternalFinished(errorPurchaseApiResponse("JSONException Occurred in createBodyJSON():" + e.getMessage()));
			return;

		} catch (Exception e) {
			// This catch also takes NumberFormatException from parsing deviceType, and the
			// NullPointerException that grant raises when the purchase list is null.
			Logger.e(TAG, "Exception Occurred in createBodyJSON()", e);
			FirebaseCrashlytics.getInstance().recordException(e);
			callListener.onInternalFinished(errorPurchaseApiResponse("Exception Occurred in createBodyJSON():" + e.getMessage()));
			return;
		}
		
		// ----- API Request 開始
		final String url = PurchaseUrl.apiUrl(nativeApi);

		if (TextUtils.isEmpty(url)) {
			callListener.onInternalFinished(errorPurchaseApiResponse("PurchaseUrl.apiUrl() is Empty."));

		} else if (!url.startsWith(HTTPS_SCHEME) && !url.startsWith(HTTP_SCHEME)) {
			callListener.onInternalFinished(errorPurchaseApiResponse("Scheme of PurchaseUrl.apiUrl() is wrong."));

		} else {
			OKHttpPurchaseApi.okhttpPOST(_userAgent, PurchaseUrl.apiUrl(nativeApi), body, headers, callListener, isResponseArray);

		}
	}
	
	/**
	 * 各EndPointのシグネチャ生成
	 * 
	 * @param hashKey
	 * @param requestParam
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException
	 */
	private static String createSignature(String hashKey, PurchaseApiRequest requestParam) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException {
		
		// ----- 初期化
		Map<String, String[]> map = new HashMap<String, String[]>();
		
		// ----- 各EndPointで値を渡していないものは除外
		if (!TextUtils.isEmpty(requestParam.getDeviceType())) {
			// The signature input maps each parameter name to an array of strings. Single values
			// are wrapped in one-element arrays, and null or empty values are left out.
			map.put("deviceType", new String[]{requestParam.getDeviceType()});
		}
		if (!TextUtils.isEmpty(requestParam.getUserToken())) {
			map.put("userToken", new String[]{requestParam.getUserToken()});
		}
		if (requestParam.getAsUserId() != null) {
			// Only null is checked here, so an empty asUserId still takes part in the signature,
			// unlike the other fields.
			map.put("asUserId", new String[]{requestParam.getAsUserId()});
		}
		if (!TextUtils.isEmpty(requestParam.getAsId())) {
			map.put("asId", new String[]{requestParam.getAsId()});
		}
		if (!TextUtils.isEmpty(requestParam.getAccessToken())) {
			map.put("accessToken", new String[]{requestParam.getAccessToken()});
		}
		if (!TextUtils.isEmpty(requestParam.getProductId())) {
			map.put("productId", new String[]{requestParam.getProductId()});
		}
		if (!TextUtils.isEmpty(requestParam.getBirthday())) {
			map.put("birthday", new String[]{requestParam.getBirthday()});
		}
		
		
		// ----- PurchaseDatasを扱える様に値をセット
		if (requestParam.getPurchaseDataList() != null) {
			
			List<PurchaseApiRequest.PurchaseData> purchaseDatas = requestParam.getPurchaseDataList();
			// These arrays run parallel to the list: index i in each one describes the i-th
			// purchase.
			String[] productIds = new String[purchaseDatas.size()];
			String[] inappPurchaseDatas = new String[purchaseDatas.size()];
			String[] inappDataSignatures = new String[purchaseDatas.size()];
			String[] securityKeys = new String[purchaseDatas.size()];
			
			// ----- 複数の配列にデータセット
			int i = 0;
			for (PurchaseApiRequest.PurchaseData purchaseData: purchaseDatas) {
				productIds[i] = purchaseData.getProductId();
				inappPurchaseDatas[i] = purchaseData.getInappPurchaseData();
				inappDataSignatures[i] = purchaseData.getInappDataSignature();
				securityKeys[i] = purchaseData.getSecurityKey();
				i++;
			}
			
			// Replaces any single productId entry added above with the per-item product IDs.
			map.put("productId", productIds);
			map.put("inappPurchaseData", inappPurchaseDatas);
			map.put("inappDataSignature", inappDataSignatures);

			// セキュリティーキーを扱える場合のみシグネチャに加える
			boolean isSupportSecurityKey = true;
			int length = securityKeys.length;
			// If any item lacks a security key, the whole securityKey entry is dropped. For
			// example, with keys {"a", null} none are signed. An empty list keeps the flag true
			// and adds an empty array.
			for (int k=0 ;k < length; k++) {
				if (securityKeys[k] == null) {
					isSupportSecurityKey = false;
					break;
				}
			}
			if (isSupportSecurityKey) {
				map.put("securityKey", securityKeys);
			}
		}
		
		// The map is handed over together with the stored signature key.
		return PurchaseApiSignature.createGameApiSignatureArray(hashKey, map);
	}
	
	/**
	 * HeaderMap生成
	 * 
	 * @param nativeApi
	 * @param requestParam
	 * @return
	 */
	private static Map<String, String> createHeaderMap(NativeApi nativeApi, PurchaseApiRequest requestParam) {
		
		// ----- 初期化
		Map<String, String> headers = new LinkedHashMap<String, String>();
		
		// ----- 常に設定する
		headers.put("X-AppCode", requestParam.getPackageName());
		
		// ----- コイン交換のみ利用
		if (nativeApi == NativeApi.NATIVEAPI_COIN_EXCHANGE) {
			// The client ID header is sent for coin exchange only, and only when it is non-empty.
			if (!TextUtils.isEmpty(requestParam.getClientId())) {

				headers.put("X-ClientId", requestParam.getClientId());
			}
		}
		
		// The LinkedHashMap keeps insertion order, so X-AppCode comes first.
		return headers;
	}
	
	/**
	 * リクエストのボディーJSON生成
	 * ||| Request Body 設定値 |||
	 * Column				| 設置条件
	 * -------------------------------
	 * deviceType			| 全てに設定
	 * signature			| 全てに設定
	 * productId			| 購入情報なしの場合（購入制限チェック・セキュリティキー発行は常に）
	 * userToken			| deka系以外
	 * birthday				| 生年月日登録のみ
	 * accessToken			| コイン交換またはdeka系のみ
	 * asId					| コイン交換のみ
	 * asUserId				| コイン交換のみ
	 * receipts				| 購入情報ありの場合
	 * 
	 * @param nativeApi
	 * @param requestParam
	 * @return
	 * @throws JSONException
	 * @throws NumberFormatException
	 */
	private static JSONObject createBodyJSON(NativeApi nativeApi, PurchaseApiRequest requestParam) throws JSONException, NumberFormatException {
		
		// ----- 初期化
		JSONObject bodyJson = new JSONObject();
		// deviceType is sent as a number, so "2" becomes 2. A null or non-numeric value throws
		// NumberFormatException, which nativeApi catches.
		bodyJson.put("deviceType", Integer.parseInt(requestParam.getDeviceType()));
		bodyJson.put("signature", requestParam.getSignature());
		
		// ----- EndPointごとのValueをセット
		switch (nativeApi) {
		// Every current NativeApi constant has its own case. The default branch only leaves the
		// deviceType and signature already set.
		case NATIVEAPI_PRODUCT_LIST:
		case NATIVEAPI_ACCOUNT_INFO:
		case NATIVEAPI_COIN_ALERT_AMOUNT:
			
			// ----- 設定するジェネリックType
			// userToken
			bodyJson.put("userToken", requestParam.getUserToken());
			break;
		
		case NATIVEAPI_CHECK_PURCHASE_LIMIT:
		case NATIVEAPI_SECURITY_KEY:
			
			// ----- 設定するジェネリックType
			// userToken
			// productId
			bodyJson.put("userToken", requestParam.getUserToken());
			bodyJson.put("productId", requestParam.getProductId());
			break;
			
		case NATIVEAPI_REGIST_BIRTHDAY:
			
			// ----- 設定するジェネリックType
			// userToken
			// birthday
			bodyJson.put("userToken", requestParam.getUserToken());
			bodyJson.put("birthday", requestParam.getBirthday());
			break;
			
		case NATIVEAPI_GRANT_BILLING_COIN:
			
			// ----- 設定するジェネリックType
			// userToken
			JSONArray receiptsJArray = new JSONArray();
			List<PurchaseApiRequest.PurchaseData> purchaseDatas = requestParam.getPurchaseDataList();
			// Grant expects a non-null purchase list, because the loop reads it directly.
			for (PurchaseApiRequest.PurchaseData purchaseData: purchaseDatas) {
				
				JSONObject receiptJson = new JSONObject();
				receiptJson.put("productId", purchaseData.getProductId());
				receiptJson.put("inappDataSignature", purchaseData.getInappDataSignature());
				receiptJson.put("inappPurchaseData", purchaseData.getInappPurchaseData());
				receiptJson.put("securityKey", purchaseData.getSecurityKey());
				
				// ----- pushして配列に上書き
				receiptsJArray.put(receiptJson);
			}
			bodyJson.put("receipts", receiptsJArray);
			bodyJson.put("userToken", requestParam.getUserToken());
			break;
			
		case NATIVEAPI_COIN_EXCHANGE:
			
			// ----- 設定するジェネリックType
			// userToken
			// asUserId
			// asId
			// accessToken
			bodyJson.put("userToken", requestParam.getUserToken());
			bodyJson.put("asUserId", requestParam.getAsUserId());
			bodyJson.put("asId", requestParam.getAsId());
			bodyJson.put("accessToken", requestParam.getAccessToken());
			break;
		
		// The deka account lookup sends an access token and no userToken.
		case NATIVEAPI_DEKA_ACCOUNT_INFO:
			// ----- 設定するジェネリックType
			// accessToken
			bodyJson.put("accessToken", requestParam.getAccessToken());
			break;
			
		default:
			break;
		} // End Switch
		
		// ----- 各EndPointで値を渡していないものは除外
		if (requestParam.getPurchaseDataList() != null) {
			
			// ----- 配列に上書き
			JSONArray dataArray = new JSONArray();
			// Any request with a purchase list gets receipts here. For grant this replaces the
			// array built in the switch with the same content.
			List<PurchaseApiRequest.PurchaseData> purchaseDatas = requestParam.getPurchaseDataList();

			// ----- 購入情報をJsonObjectとして成形しPushしていく
			for (PurchaseApiRequest.PurchaseData purchaseData: purchaseDatas) {
				
				JSONObject purChaseDataJson = new JSONObject();
				purChaseDataJson.put("productId", purchaseData.getProductId());
				purChaseDataJson.put("inappDataSignature", purchaseData.getInappDataSignature());
				purChaseDataJson.put("inappPurchaseData", purchaseData.getInappPurchaseData());
				purChaseDataJson.put("securityKey", purchaseData.getSecurityKey());
				
				// ----- pushして配列に上書き
				dataArray.put(purChaseDataJson);
			}
			
			bodyJson.put("receipts", dataArray);
			
		} else {
			
			// ----- セットしなければ送らない
			bodyJson.put("productId", requestParam.getProductId());
		}

		// With no purchase list, productId was put in the else branch. org.json drops a key whose
		// value is null, so a null productId is not sent.
		return bodyJson;
	}
	
	/**
	 * エラーデータを作成
	 * 
	 * @return
	 */
	protected static PurchaseApiResponse[] errorPurchaseApiResponse(String message) {
		// A one-element array with status 50000 and the given message. Every pre-send failure and
		// a null parsed reply are reported this way.
		PurchaseApiResponse[] responseArray = new PurchaseApiResponse[1];
		PurchaseApiResponse response = new PurchaseApiResponse();
		response.setStatus(50000);
		response.setMessage(message);
		
		responseArray[0] = response;
		return responseArray;
	}
	
	/**
	 * エラーJSONArrayデータを作成
	 * @param status
	 * @param message
	 * @param code
     * @return
     */
	protected static JSONArray createErrorJSONArray(int status, String message, String code) {

		// Returns null if building the object fails. parseResponse turns that null into a 50000
		// entry.
		try {
			JSONArray jArray = new JSONArray();
			JSONObject jObject = new JSONObject();
			jObject.put("status", status);
			jObject.put("message", message);
			jObject.put("code", code);
			jArray = jArray.put(jObject);
			return jArray;
		} catch (JSONException e) {
			Logger.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
