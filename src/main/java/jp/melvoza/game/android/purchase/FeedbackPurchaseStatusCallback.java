package jp.melvoza.game.android.purchase;

import java.util.List;
import java.util.Map;

import jp.melvoza.game.android.purchase.api.PurchaseApiResponse;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;
import jp.melvoza.game.android.purchase.util.IabResult;
import jp.melvoza.game.android.purchase.util.Inventory;
import jp.melvoza.game.android.purchase.util.Purchase;

import org.json.JSONObject;

/**
 * 処理状態を通知する
 *
 */
public interface FeedbackPurchaseStatusCallback {
	/**
	 * 商品情報取得を開始する際に通知します。
	 *
	 */
	void onRequestProductList();
	
	/**
	 * セキュリティキーの取得を開始する際に通知します。
	 * 
	 * @param receipt レシートのJSON文字列
	 */
	void onRequestSecurityKey(String receipt);
	
	/**
	 * 商品情報の取得結果を受け取った際に通知します。
	 *
	 */
	void onResponseProductList(PurchaseApiResponse[] responses);
	
	/**
	 * セキュリティキーの取得結果を受け取った際に通知します。
	 * 
	 */
	void onResponseSecurityKey(PurchaseApiResponse[] responses);
	
	/**
	 * 購入処理を開始する際に通知します。
	 * 
	 * @param sku 商品IDを指定します。
	 */
	void onStartPurchase(String sku);

	/**
	 * 購入処理を開始する際に通知します。
	 *
	 * @param sku 商品IDを指定します。
	 */
	void onRequestPurchase(String sku, String developerPayload);

	/**
	 * 購入処理の結果を受け取った際に通知します。
	 */
	void onResponsePurchase(IabResult result, Purchase purchase);

	/**
	 * 購入処理を中止する場合に通知します。
	 * 
	 * @param message エラーメッセージ
	 */
	void onFailurePurchase(String message);
	
	/**
	 * 購入処理が正常に完了した場合に通知します。
	 * 
	 * @param json 購入したコインの情報
	 */
	void onSuccessPurchase(JSONObject json);
	
	/**
	 * 購入情報の問い合わせを開始する際に通知します。
	 * 
	 * @param purchases Google Playから取得したPurchaseインスタンス
	 */
	void onRequestPurchaseInformation(List<Purchase> purchases);
	
	/**
	 * 問い合わせ結果を受け取った際に通知します。
	 * 
	 * @param result Google Playから受け取った結果
	 * @param inventory 購入情報リスト
	 */
	void onResponsePurchaseInformation(IabResult result, Inventory inventory);
	
	/**
	 * 持ち越し課金情報取得を開始する際に通知します。
	 * 
	 */
	void onRequestPurchaseInformationToReGrantCoin();

	/**
	 * 持ち越し課金情報の問い合わせ結果を受け取った際に通知します。
	 * 
	 * @param result Google Playから受け取った結果
	 * @param inventory 購入情報リスト
	 */
	void onResponsePurchaseInformationToReGrantCoin(IabResult result, Inventory inventory);

	/**
	 * 持ち越し課金処理を開始する際に通知します。
	 * 
	 */
	void onStartReGrantCoin();
	
	/**
	 * 持ち越し課金処理が正常に完了した場合に通知します。
	 * 
	 * @param purchaseInfos JSON情報の一覧
	 */
	void onSuccessReGrantCoin(Map<String, PurchaseInfo> purchaseInfos);
	
	/**
	 * 持ち越し課金処理を中止する場合に通知します。
	 * 
	 * @param message エラーメッセージ
	 */
	void onFailureReGrantCoin(String message);
	
	/**
	 * 消費処理を開始する際に通知します。
	 * 
	 * @param purchases Google Playから取得したPurchaseインスタンスの一覧
	 */
	void onRequestConsume(List<Purchase> purchases);
	
	/**
	 * 消費処理が完了した場合に通知します。
	 * 
	 * @param resultList IabResultの一覧
	 * @param purchases Google Playから取得したPurchaseインスタンスの一覧
	 */
	void onResponseConsume(List<IabResult> resultList, List<Purchase> purchases);
	
	/**
	 * コイン付与処理を開始する際に通知します。
	 * 
	 * @param purchases Google Playから取得した課金情報一覧
	 */
	void onRequestGrantCoin(List<Purchase> purchases);
	
	/**
	 * コイン付与処理が完了した結果を受け取る際に通知します。
	 * 
	 * @param responses コイン付与処理から取得した課金情報一覧
	 */
	void onResponseGrantCoin(PurchaseApiResponse[] responses);
	
	/**
	 * 購入上限の取得を開始する際に通知します。
	 * 
	 * @param sku 商品ID名
	 */
	void onRequestLimit(String sku);
	
	/**
	 * 購入上限の処理結果受け取りを開始する際に通知します。
	 * 
	 * @param responses 課金上限チェック結果
	 */
	void onResponseLimit(PurchaseApiResponse[] responses);
}
