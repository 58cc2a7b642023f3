/*
 * Writes a file log entry for each purchase-flow event it is notified of, by implementing
 * FeedbackPurchaseStatusCallback and forwarding every callback to one PurchaseFileSaveLogger. Each
 * method passes the stored context, an event label and a detail string built from its arguments.
 * No state changes after construction, so callbacks may arrive in any order and each produces one
 * independent addLog call.
 */
package jp.melvoza.game.android.ahg.util;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.melvoza.game.android.ahg.base.logger.PurchaseFileSaveLogger;
import jp.melvoza.game.android.purchase.FeedbackPurchaseStatusCallback;
import jp.melvoza.game.android.purchase.api.PurchaseApiResponse;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;
import jp.melvoza.game.android.purchase.util.IabResult;
import jp.melvoza.game.android.purchase.util.Inventory;
import jp.melvoza.game.android.purchase.util.Purchase;

import org.json.JSONObject;

public class PurchaseLoggerUtil implements FeedbackPurchaseStatusCallback {
    /**
     * Created once in the constructor and reused by every callback, so all entries go through the
     * same logger instance.
     */
    protected PurchaseFileSaveLogger logger_;
    /**
     * Passed unchanged to every addLog call; it is held for the lifetime of this object.
     */
    protected Context context_;

    /**
     * Both fields are set here and never reassigned, so the context given must stay usable for as
     * long as purchase callbacks can arrive.
     */
    public PurchaseLoggerUtil(Context context) {
        context_ = context;
        logger_ = new PurchaseFileSaveLogger();
    }


    @Override
    public void onStartPurchase(String productId) {
        logger_.addLog(context_, "onStartPurchase"," productID: " + productId);
    }

    @Override
    public void onRequestLimit(String productId) {
        logger_.addLog(context_, "onRequestLimit"," productID: " + productId);
    }

    @Override
    public void onResponseLimit(PurchaseApiResponse[] responses) {
        // Arrays.toString prints each response's own string form, for example "[a, b]", instead of
        // the array's identity hash; a null array is printed as "null".
        logger_.addLog(context_, "onResponseLimit"," responses: " + Arrays.toString(responses));
    }

    @Override
    public void onRequestSecurityKey(String productId) {
        logger_.addLog(context_, "onRequestSecurityKey"," productID: " + productId);
    }

    @Override
    public void onResponseSecurityKey(PurchaseApiResponse[] responses) {
        logger_.addLog(context_, "onResponseSecurityKey"," responses: " + Arrays.toString(responses));
    }

    @Override
    public void onRequestPurchase(String productId, String securityKey) {
        // The security key is written into the detail text on its own line, after the product ID.
        logger_.addLog(context_, "onRequestPurchase"," productID: " + productId + "\nsecurityKey: " + securityKey);
    }

    @Override
    public void onResponsePurchase(IabResult result, Purchase purchase) {
        logger_.addLog(context_, "onResponsePurchase"," result: " + result + "\npurchase: " + purchase);
    }

    @Override
    public void onRequestGrantCoin(List<Purchase> purchaseList) {
        // A List concatenates through its toString, so each Purchase's string form appears in
        // brackets; a null list becomes "null".
        logger_.addLog(context_, "onRequestGrantCoin"," purchases: " + purchaseList);
    }

    @Override
    public void onResponseGrantCoin(PurchaseApiResponse[] responses) {
        logger_.addLog(context_, "onResponseGrantCoin"," responses: " + Arrays.toString(responses));
    }

    @Override
    public void onRequestConsume(List<Purchase> purchaseList) {
        logger_.addLog(context_, "onRequestConsume"," purchases: " + purchaseList);
    }

    @Override
    public void onResponseConsume(List<IabResult> results, List<Purchase> purchases) {
        logger_.addLog(context_, "onRequestConsume"," results: " + results + "\npurchases: " +purchases);
    }

    @Override
    public void onRequestPurchaseInformation(List<Purchase> purchases) {
        logger_.addLog(context_, "onRequestPurchaseInformation"," purchases: " + purchases);
    }

    @Override
    public void onResponsePurchaseInformation(IabResult result, Inventory inventory) {
        logger_.addLog(context_, "onResponsePurchaseInformation"," result: " + result + "\ninventory: " + inventory);
    }

    @Override
    public void onSuccessPurchase(JSONObject resultCoin) {
        logger_.addLog(context_, "onSuccessPurchase"," json: " + resultCoin);
    }

    @Override
    public void onFailurePurchase(String message) {
        logger_.addLog(context_, "onFailurePurchase"," message: " + message);
    }

    @Override
    public void onStartReGrantCoin() {
        // This event has no arguments, so null is passed as the detail and only the label is
        // supplied.
        logger_.addLog(context_, "onStartReGrant", null);
    }

    @Override
    public void onRequestPurchaseInformationToReGrantCoin() {
        logger_.addLog(context_, "onRequestPurchaseInformationToReGrantCoin", null);
    }

    @Override
    public void onResponsePurchaseInformationToReGrantCoin(IabResult result, Inventory inventory) {
        logger_.addLog(context_, "onResponsePurchaseInformationToReGrantCoin", " result: " + result + "\ninventory: " + inventory);
    }

    @Override
    public void onRequestProductList() {
        logger_.addLog(context_, "onRequestProductList", null);
    }

    @Override
    public void onResponseProductList(PurchaseApiResponse[] responses) {
        logger_.addLog(context_, "onResponseProductList", " responses: " + Arrays.toString(responses));
    }

    @Override
    public void onSuccessReGrantCoin(Map<String, PurchaseInfo> data) {
        // The map is printed through its toString, giving each key paired with its PurchaseInfo
        // text.
        logger_.addLog(context_, "onSuccessReGrant", " data: " + data);
    }

    @Override
    public void onFailureReGrantCoin(String message) {
        logger_.addLog(context_, "onFailureReGrant", " message: " + message);
    }
}
