/*
 * Runs the app's in-app coin purchase flow by chaining requests to the game's purchase server
 * (PurchaseApi) with Google Play billing operations done through IabHelper, and reports each
 * outcome to the caller's Callback. Public entry points first reject work while the helper has an
 * async operation running, bring AHGPurchaseActivity to the front, and then start a server request
 * or an IabHelper call; each asynchronous listener starts the next step. A purchase runs in this
 * order: limit check, spending alert, security key, Play purchase flow, server grant, consume, and
 * finally product details for the result. The launching activity and the internal activity are
 * static, so all instances share them, and every success, failure or cancel notification finishes
 * the internal activity. Server and billing errors are mapped to AHGPurchaseException codes, with
 * user messages formatted from RString templates.
 */
package jp.melvoza.game.android.purchase;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.SkuDetails;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.game.android.purchase.AHGPurchase.AHGPurchaseListener;
import jp.melvoza.game.android.purchase.AHGPurchase.AmountAlertCallback;
import jp.melvoza.game.android.purchase.AHGPurchase.Callback;
import jp.melvoza.game.android.purchase.AHGPurchaseAlertDialogFragment.OnAlertDialogListener;
import jp.melvoza.game.android.purchase.api.PurchaseApi;
import jp.melvoza.game.android.purchase.api.PurchaseApiRequest;
import jp.melvoza.game.android.purchase.api.PurchaseApiResponse;
import jp.melvoza.game.android.purchase.exception.AHGPurchaseException;
import jp.melvoza.game.android.purchase.exception.AHGPurchaseExceptionModel;
import jp.melvoza.game.android.purchase.exception.UninitializedException;
import jp.melvoza.game.android.purchase.log.Logger;
import jp.melvoza.game.android.purchase.payload.PayloadDao;
import jp.melvoza.game.android.purchase.res.RString;
import jp.melvoza.game.android.purchase.result.Balance;
import jp.melvoza.game.android.purchase.result.BalanceDeka;
import jp.melvoza.game.android.purchase.result.Campaign;
import jp.melvoza.game.android.purchase.result.Exchange;
import jp.melvoza.game.android.purchase.result.Product;
import jp.melvoza.game.android.purchase.result.ProductInfo;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;
import jp.melvoza.game.android.purchase.util.IabException;
import jp.melvoza.game.android.purchase.util.IabHelper;
import jp.melvoza.game.android.purchase.util.IabHelper.OnConsumeMultiFinishedListener;
import jp.melvoza.game.android.purchase.util.IabHelper.OnIabPurchaseFinishedListener;
import jp.melvoza.game.android.purchase.util.IabHelper.OnIabSetupFinishedListener;
import jp.melvoza.game.android.purchase.util.IabHelper.QueryInventoryFinishedListener;
import jp.melvoza.game.android.purchase.util.IabResult;
import jp.melvoza.game.android.purchase.util.Inventory;
import jp.melvoza.game.android.purchase.util.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance drives every flow. The helper is created lazily by executeIabHelperWithSetup
 * and released by destroy. Because destroy also clears the shared activity, later helper-based
 * calls fail with a context error until a new instance supplies an activity through the
 * constructor.
 */
class AHGPurchaseLogic {

    /**
     * Billing helper. It is null until the first helper-based call and again after destroy;
     * isSetup tells whether startSetup has completed, and isAsyncInProgress drives
     * checkInProgress.
     */
    private IabHelper mHelper;
    /**
     * Activity passed to the constructor. It is static, so constructing another instance replaces
     * it for all instances. It launches AHGPurchaseActivity, gives the application context to the
     * payload store and hosts result dialogs; while it is null, getContext throws.
     */
    private static FragmentActivity mActivity;
    /**
     * Activity registered through setInternalActivity. It hosts the spending-alert dialog and the
     * Play purchase flow, and clearInternalActivity finishes it whenever any callback is notified.
     */
    private static FragmentActivity mInternalActivity;
    public static final String TAG = "AHGPurchaseLogic";

    /**
     * Only stores the activity; no helper is created here. The first setup or billing call builds
     * the helper.
     */
    AHGPurchaseLogic(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Releases billing resources and the shared activity state. A dispose failure is only logged,
     * and the finally block still nulls mHelper, so the next helper-based call would construct and
     * set up a fresh one.
     */
    void destroy() {
        Logger.d(TAG, "Destroy.");
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (Exception e) {
                Logger.e(TAG, "Dispose failured.", e);
            } finally {
                mHelper = null;
            }
        }
        // Must run before mActivity is cleared, because initPayload returns without deleting
        // anything when mActivity is null and would then leave the stored payloads in place.
        initPayload();
        clearInternalActivity();
        mActivity = null;
    }

    /**
     * Setup with no listeners. Once the helper is ready, executeIabHelper falls through to its
     * last branch and reports success with a null result.
     */
    void setup(Callback<Void> callback) {
        setupIabHelper(callback);
    }

    /**
     * Finishes any previously registered activity before keeping the new one, so at most one
     * internal activity is held at a time.
     */
    static void setInternalActivity(FragmentActivity activity) {
        clearInternalActivity();
        mInternalActivity = activity;
    }

    static void clearInternalActivity() {
        if (mInternalActivity != null) {
            mInternalActivity.finish();
        }
        mInternalActivity = null;
    }

    /**
     * Guard used by most entry points. When the helper reports an async operation in progress, it
     * fails the callback with 90002 through notifyCallbackFailure and returns false. A helper that
     * has not been created yet counts as idle.
     */
    boolean checkInProgress(Callback callback) {
        if (mHelper != null && mHelper.isAsyncInProgress()) {
            // 非同期処理中で課金処理が実行できない状態です。
            notifyCallbackFailure(callback, new AHGPurchaseException(90002,
                    "AHGPurchase is running the other API.", null));
            return false;
        }
        return true;
    }

    /*
     * 登録可能商品一覧を取得します
     */
    void getProductList(final Callback<ProductInfo> callback) {
        // Returns early because checkInProgress has already notified the callback; the same holds
        // for a false result from startPurchaseActivity below.
        if (!checkInProgress(callback)) {
            return;
        }
        // Two-stage lookup: productListFromNativeApi fetches the server's product list, then
        // productListFromGoogle keeps only the entries whose Play SKU details have a matching
        // price.
        if (startPurchaseActivity(callback)) {
            productListFromNativeApi(callback);
        }
    }


    /*
     * 登録可能商品の購入情報を取得します
     */
    void getPurchaseInfo(final Callback<Map<String, PurchaseInfo>> callback) {
        if (!checkInProgress(callback)) {
            return;
        }
        // The activity is started here and again inside getProductList; with
        // FLAG_ACTIVITY_SINGLE_TOP, an instance already on top is reused instead of stacked.
        if (!startPurchaseActivity(callback)) {
            return;
        }
        // 登録可能商品 取得
        getProductList(new Callback<ProductInfo>() {
            // 登録可能商品を取得成功
            @Override
            public void onSuccess(ProductInfo productInfo) {
                Product[] products = productInfo.getProducts();
                // An empty or missing product array is reported as failure 40404, not as an empty
                // map.
                if (null == products || products.length == 0) {
                    notifyCallbackFailure(callback, new AHGPurchaseException(40404,
                            "Product List is Not Found.", null));
                    return;
                }
                // Each Product carries whatever inventory.getPurchase returned for its ID when
                // productListFromGoogle built the list. Those purchases become the input whose
                // SKUs purchaseInfo queries.
                List<Purchase> purchases = new ArrayList<>();
                for(Product product : products) {
                    purchases.add(product.getPurchase());
                }
                // 商品が登録された場合
                purchaseInfo(purchases, callback);
            }

            // 登録可能商品を取得失敗
            @Override
            public void onFailure(AHGPurchaseException e) {
                // Wraps the product-list failure in a new 40404 exception that keeps only the
                // original message and has no formatted user message.
                notifyCallbackFailure(callback, new AHGPurchaseException(40404, e.getMessage(), null));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Entry to the purchase chain. waitStartPurchaseActivity waits until AHGPurchaseActivity is
     * active before the limit check, because later steps read getInternalContext for the alert
     * dialog and the Play flow.
     */
    void startPurchaseProcess(final String productId,
                              final Callback<Map<String, PurchaseInfo>> callback) {
        if (!checkInProgress(callback)) {
            return;
        }
        waitStartPurchaseActivity(callback, true, productId);
    }

    /**
     * Shared by startPurchaseProcess (isPurchase true, with a product ID) and getBalance (false,
     * null ID). Following AsyncTask's model, onPreExecute runs on the main thread and launches the
     * activity, doInBackground polls on a worker thread, and onPostExecute branches on the main
     * thread.
     */
    private void waitStartPurchaseActivity(final Callback callback, final boolean isPurchase, final String productId) {
        AsyncTask<Void, Void, Boolean> waitTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The boolean result is ignored. If the launch fails, the callback has already
                // received a context error, and the polling below still runs until it times out.
                startPurchaseActivity(callback);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Millisecond budget. Starting at 10000 and subtracting 100 after each 100 ms
                // sleep, it reaches 0 after the 100th sleep, so the wait gives up after about ten
                // seconds.
                int count = 10 * 1000;
                // isActive is checked before each sleep, so an activity that is already active
                // returns true with no delay.
                while (!AHGPurchaseActivity.isActive()) {
                    try {
                        Thread.sleep(100);
                        count -= 100;
                        if (count > 0) {
                            continue;
                        }
                    } catch (InterruptedException e) {
                        // 中断された場合は起動失敗として扱う
                    }
                    // Reached when the budget is spent or the sleep is interrupted; onPostExecute
                    // treats both as a failed start and reports 91000.
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    if (isPurchase) {
                        // The AmountAlertCallback is invoked only when the server asks for a
                        // monthly spending alert. In the dialog, the positive button continues
                        // with securityKeyProcess and the negative button reports a cancel.
                        purchaseLimitProcess(productId, callback, new AmountAlertCallback() {
                            @Override
                            public void onAlert(final String productId, int amount) {
                                OnAlertDialogListener listener = new OnAlertDialogListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        securityKeyProcess(productId, callback);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        notifyCallbackCancel(callback);
                                    }
                                };
                                // Without a registered internal activity the dialog cannot be
                                // shown, and the purchase fails with 91001 instead.
                                if (null != getInternalContext()) {
                                    AHGPurchaseAlertDialogFragment.showAlertDialog(
                                            getInternalContext().getSupportFragmentManager(), amount, listener);
                                } else {
                                    AHGPurchaseException exception = new AHGPurchaseException(91001,
                                            "AHGPurchaseActivity context is null.",
                                            messageFormat(RString.errorOtherRetry(),
                                                    new Object[]{"AHGPurchaseActivity context is null."}));
                                    notifyCallbackFailure(callback, exception);
                                }
                            }
                        });
                    } else {
                        // Balance path of the shared wait. The raw callback is passed to balance,
                        // which sends a Balance result.
                        balance(callback);
                    }
                } else {
                    // The activity never became active within the wait budget, so neither the
                    // purchase nor the balance request is sent.
                    AHGPurchaseException exception = new AHGPurchaseException(91000,
                            "AHGPurchaseActivity is not started.",
                            messageFormat(RString.errorOtherRetry(),
                                    new Object[]{"AHGPurchaseActivity is not started."}));
                    notifyCallbackFailure(callback, exception);
                }
            }
        };
        waitTask.execute();
    }

    /**
     * Balance lookup after the same activity wait that purchases use. The server's account info
     * response fills the purchased, earned and additional balances.
     */
    void getBalance(final Callback<Balance> callback) {
        if (!checkInProgress(callback)) {
            return;
        }
        waitStartPurchaseActivity(callback, false, null);
    }

    /**
     * Unlike getBalance, this neither checks for a running async operation nor waits for the
     * activity. The server request starts right after startActivity, even when the launch reported
     * a context error.
     */
    void getDekaBalance(final Callback<BalanceDeka> callback) {
        startPurchaseActivity(callback);
        balanceDeka(callback);
    }

    /**
     * Requests a security key for the product and records it as a payload through
     * isOverlapPayload. The response is logged only when isOverlapPayload returns true. A missing
     * or non-200 response goes through the shared error mapping.
     */
    void getSecurity(String productId, final Callback<BalanceDeka> callback) {
        startPurchaseActivity(callback);
        PurchaseApiRequest req = getPurchaseApiRequest();
        req.setProductId(productId);
        AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] responses) {
                PurchaseApiResponse res = (responses != null && responses.length > 0) ?
                        responses[0] : null;
                if (res != null && res.getStatus() == 200) {
                    if (isOverlapPayload(res.getSecurityKey(), callback)) {
                        Logger.d(TAG, res.toString());
                    }
                } else {
                    notifyCallbackFailure(callback, new AHGPurchaseException(
                            getExceptionModelFromApiResponse(res, null)));
                }
            }
        };
        purchaseApi().securityKey(req, listener);
    }

    /**
     * Sends the product ID to the server's purchase-limit endpoint. A 200 response is only logged;
     * a missing or non-200 response is mapped by getExceptionModelFromApiResponse and sent to the
     * callback.
     */
    void checkLimit(String productId, final Callback<BalanceDeka> callback) {
        startPurchaseActivity(callback);
        PurchaseApiRequest req = getPurchaseApiRequest();
        req.setProductId(productId);
        AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] responses) {
                PurchaseApiResponse res = (responses != null && responses.length > 0) ?
                        responses[0] : null;
                if (res != null && res.getStatus() == 200) {
                    Logger.d(TAG, res.toString());
                    return;
                } else {
                    notifyCallbackFailure(callback, new AHGPurchaseException(
                            getExceptionModelFromApiResponse(res, null)));
                }
            }
        };
        purchaseApi().purchaseLimit(req, listener);
    }

    /**
     * With silently true, no activity is launched, and error models built by the inventory
     * listener leave their formatted user message null.
     */
    void getUnConsumeList(final Callback<Map<String, Purchase>> callback,
                          final boolean silently) {
        if (!checkInProgress(callback)) {
            return;
        }
        // The launch result is not checked here, so the Play inventory query proceeds even if the
        // activity could not be started.
        if (!silently) {
            startPurchaseActivity(callback);
        }
        unConsumePurchaseList(callback, silently);
    }

    /**
     * Re-grants coins for owned Play purchases that the server still lists. purchaseFlowProcess
     * also calls it with silently true when Play reports the item as already owned.
     */
    void retryPurchase(final Callback<Map<String, PurchaseInfo>> callback,
                       final boolean silently) {
        if (!checkInProgress(callback)) {
            return;
        }
        if (!silently) {
            startPurchaseActivity(callback);
        }
        retryQueryInventory(callback, silently);
    }

    /**
     * Sends the birthday string to the server after the usual in-progress check and activity
     * launch. On success, the callback receives the birthday returned by the server.
     */
    void registerBirthday(String birthday, final Callback<String> callback) {
        if (!checkInProgress(callback)) {
            return;
        }
        startPurchaseActivity(callback);
        birthday(birthday, callback);
    }

    /**
     * ここから先は内部動作用メソッドのです
     */
    private static FragmentActivity getContext() {
        // Throws instead of returning null so that callers such as startPurchaseActivity and
        // executeIabHelperWithSetup can turn a missing activity into a context error in a single
        // catch.
        if (mActivity == null)
            throw new UninitializedException(TAG, "Activity is null.");
        return mActivity;
    }

    /**
     * Returns null when no internal activity is registered or after clearInternalActivity has run;
     * callers must check before use.
     */
    private static FragmentActivity getInternalContext() {
        return mInternalActivity == null ? null : mInternalActivity;
    }

    /**
     * Returns true once startActivity has been called. It returns false after notifying a context
     * error (90001) when no activity is set or the launch throws.
     */
    private boolean startPurchaseActivity(Callback callback) {
        try {
            FragmentActivity activity = getContext();
            Intent intent = new Intent(activity, AHGPurchaseActivity.class);
            // With this flag, an AHGPurchaseActivity already at the top of the task receives the
            // intent instead of a second instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            notifyContextError(callback);
            return false;
        }
    }

    /**
     * Each request is built from the current AHGPurchase auth info, so a change of auth info
     * applies to the next step of a running chain.
     */
    private PurchaseApiRequest getPurchaseApiRequest() {
        return new PurchaseApiRequest(AHGPurchase.getAuthInfo());
    }

    /**
     * A new PurchaseApi is created for each call; no client object is kept between requests.
     */
    private PurchaseApi purchaseApi() throws UninitializedException {
        return new PurchaseApi();
    }
 
    /**********
     * Helperクラスを使う内部動作用メソッド
     **********/

    void flagEndAsync() {
        // Lets outside code tell the helper its async operation has ended, which clears the state
        // checkInProgress tests; it does nothing before a helper exists.
        if (mHelper != null) {
            mHelper.flagEndAsync();
        }
    }

    /**
     * Returns false only when the payload was new and has now been inserted. It returns true for a
     * missing activity (after a context error), an empty payload, an already stored payload or any
     * storage exception. It is synchronized, so on one instance the existence check and the insert
     * are not interleaved with another call.
     */
    private synchronized boolean isOverlapPayload(String payload, final Callback callback) {
        if (mActivity == null) {
            notifyContextError(callback);
            return true;
        }
        if (TextUtils.isEmpty(payload)) {
            Logger.e(TAG, "Payload is Empty");
            return true;
        }
        PayloadDao dao = new PayloadDao(getContext().getApplicationContext());
        try {
            // In debug builds, dumps every stored payload before the check so the log shows which
            // keys were already recorded.
            if (Logger.isDebug()) {
                Map<?, ?> payloads = dao.selectAll();
                for (Map.Entry<?, ?> entry : payloads.entrySet()) {
                    Logger.d(TAG, "Saved payload: ID=" + entry.getKey() + ", PAYLOAD="
                            + entry.getValue());
                }
            }
            //すでに取得済みのペイロードなら過去に購入したのでこのまま終了します。
            if (dao.isExistPayload(payload)) {
                Logger.d(TAG, "Payload already Exist");
                return true;
            } else {
                dao.insertPayload(payload);
                return false;
            }
        } catch (Exception e) {
            Logger.e(TAG, "Save payload error occurred, payload: " + payload, e);
            // A storage error is treated like a duplicate, so the payload counts as already used
            // rather than new.
            return true;
        }
    }

    /**
     * Deletes every stored payload. This runs when a new helper is created and during destroy; it
     * does nothing without an activity, and delete failures are only logged.
     */
    private synchronized void initPayload() {
        if (mActivity == null) {
            return;
        }
        try {
            new PayloadDao(getContext().getApplicationContext()).deleteAll();
        } catch (Exception e) {
            Logger.e(TAG, "Payload record can't delete all.", e);
        }
    }
    
    /*
     * IabHelper をセットアップします
     */
    private void setupIabHelper(final Callback callback) {
        // Only creates and sets up the helper; with all listeners null, success is reported once
        // setup completes.
        executeIabHelperWithSetup(callback, null, null, null, new IabParameter());
    }

    /**
     * Play inventory query followed by the server product list. The result maps each product ID to
     * its Play purchase, for products the server lists and the inventory owns.
     */
    class UnConsumeListInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
        private Callback<Map<String, Purchase>> callback;
        private boolean silently;

        public UnConsumeListInventoryFinishedListener(
                Callback<Map<String, Purchase>> callback,
                boolean silently) {
            this.callback = callback;
            this.silently = silently;
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.d(TAG, "UnConsume Query inventory finished. result:" + result);
            // checkIabResult fails the callback for a cancel, for result code 6 and for any other
            // failure; result code 7 passes through.
            if (!checkIabResult(result, callback, RString.errorOtherRetry())) {
                return;
            }
            // Inventoryは商品ID毎のPurchaseとSkuDetailのマップです
            Logger.d(TAG, "Query inventory was successful.");
            // A null inventory after a successful result fails with 90004; with silently true, the
            // formatted user message is left null.
            if (inventory == null) {
                Logger.d(TAG, "Inventory is Null.");
                notifyCallbackFailure(callback,
                        new AHGPurchaseException(90004, "Inventory is Null.",
                                silently ? null
                                        : messageFormat(RString.errorOtherRetry(),
                                        new Object[]{"Inventory of Querying Result is Null"}))
                );
                return;
            }

            // サーバへ送信します
            AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
                @Override
                public void onInternalFinished(PurchaseApiResponse[] responses) {
                    PurchaseApiResponse res = (responses != null && responses.length > 0) ?
                            responses[0] : null;
                    if (res != null && res.getStatus() == 200) {
                        // Example: the server lists A, B and C, and the inventory holds purchases
                        // for A and C, so the callback gets a map with A and C. An empty map is
                        // still a success.
                        Map<String, Purchase> purchases = new HashMap<>();
                        // アイテムを取得できるかまず問い合わせのレスポンスで確認します
                        for (PurchaseApiResponse.ProductList p : res.getProductLists()) {
                            // Purchases owned in the inventory but absent from the server list are
                            // never included.
                            if (!inventory.hasPurchase(p.getProductId())) {
                                continue;
                            }
                            String sku = p.getProductId();
                            Purchase purchase = inventory.getPurchase(sku);
                            Logger.d(TAG, "unConsumePurchase:" + sku + ":" + purchase);
                            if (purchase != null) {
                                purchases.put(p.getProductId(), purchase);
                            }
                        }
                        notifyCallbackSuccess(callback, purchases, null);
                    } else {
                        notifyCallbackFailure(callback, new AHGPurchaseException(
                                getExceptionModelFromApiResponse(res, null, silently)));
                    }
                }
            };

            // 登録可能商品情報を取得し、こちらで得た結果とスーパーからの結果をマージした値を渡す
            purchaseApi().productList(getPurchaseApiRequest(), listener);
        }
    }

    /**
     * Queries Play without a product list in IabParameter and hands the result to
     * UnConsumeListInventoryFinishedListener.
     */
    private void unConsumePurchaseList(
            final Callback<Map<String, Purchase>> callback,
            final boolean silently) {
        QueryInventoryFinishedListener listener = new UnConsumeListInventoryFinishedListener(
                callback, silently);

        // GooglePlayへ問い合わせ、未消費の購入一覧を取得します。
        executeIabHelperWithSetup(callback, listener, null, null, new IabParameter());
    }

    /**********
     * 課金処理を進める内部動作用メソッド
     **********/

    class RetryQueryInventoryFinishedListener implements QueryInventoryFinishedListener {
        /**
         * Callback that receives the re-granted purchase details; silently is carried into the
         * error models, grantCoinProcess and consumeProcess.
         */
        private Callback<Map<String, PurchaseInfo>> callback;
        private boolean silently;

        public RetryQueryInventoryFinishedListener(
                Callback<Map<String, PurchaseInfo>> callback,
                boolean silently) {
            this.callback = callback;
            this.silently = silently;
        }

        /**
         * Retry flow: Play inventory, then the server product list, then grantCoinProcess for
         * purchases that are owned and have SKU details. The feedback callback is told about each
         * request and response along the way.
         */
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Logger.d(TAG, "UnConsume Query inventory finished. result:" + result);
            // The feedback callback is fetched again at every step, so a callback registered or
            // removed mid-flow affects only the later steps.
            FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
            if (feedbackCallback != null) {
                feedbackCallback.onResponsePurchaseInformationToReGrantCoin(result, inventory);
            }

            // Uses the grant error template for the user message, unlike the unconsumed-list
            // listener, which uses the generic retry template.
            if (!checkIabResult(result, callback, RString.errorGrant())) {
                return;
            }
            // Inventoryは商品ID毎のPurchaseとSkuDetailのマップです
            Logger.d(TAG, "Query inventory was successful.");
            if (inventory == null) {
                Logger.d(TAG, "Inventory is Null. SUCCESS ? FAILURE ?");
                notifyCallbackFailure(callback,
                        new AHGPurchaseException(90004, "Inventory is Null. SUCCESS ? FAILURE ?",
                                silently ? null
                                        : messageFormat(RString.errorOtherRetry(),
                                        new Object[]{"Inventory of Querying Result is Null"}))
                );
                return;
            }

            if (feedbackCallback != null) {
                feedbackCallback.onRequestProductList();
            }
            // サーバへ送信します
            AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
                @Override
                public void onInternalFinished(PurchaseApiResponse[] responses) {
                    FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
                    if (feedbackCallback != null) {
                        feedbackCallback.onResponseProductList(responses);
                    }
                    PurchaseApiResponse res = ((responses != null) && (responses.length > 0)) ? responses[0] : null;
                    // A missing response or any non-200 status stops the retry before anything is
                    // granted.
                    if (res == null || res.getStatus() != 200) {
                        notifyCallbackFailure(callback, new AHGPurchaseException(
                                getExceptionModelFromApiResponse(res, null, silently)));
                        return;
                    }
                    List<Purchase> purchases = new ArrayList<>();
                    // アイテムを取得できるかまず問い合わせのレスポンスで確認します
                    for (PurchaseApiResponse.ProductList p : res.getProductLists()) {
                        if (!inventory.hasPurchase(p.getProductId())) {
                            continue;
                        }
                        String sku = p.getProductId();
                        Purchase purchase = inventory.getPurchase(sku);
                        SkuDetails skuDetail = inventory.getSkuDetails(sku);
                        Logger.d(TAG, "unConsumePurchase:" + sku + ":" + purchase);
                        // A purchase is kept only when the inventory also has SKU details for it;
                        // an owned purchase without details is skipped.
                        if (purchase != null && skuDetail != null) {
                            Logger.d(TAG, "We have coin. Consuming it.:"
                                    + sku);
                            purchases.add(purchase);
                        }
                    }
                    // Nothing to re-grant: the callback succeeds with an empty map and no grant
                    // request is sent.
                    if (purchases.size() == 0) {
                        notifyCallbackSuccess(callback, new HashMap<String, PurchaseInfo>(), null);
                    } else {
                        // The security key comes from this product-list response, not from
                        // securityKeyProcess, and silently flows on into the grant and consume
                        // steps.
                        grantCoinProcess(purchases, callback, res.getSecurityKey(), silently);
                    }
                }
            };

            // 登録可能商品情報を取得し、こちらで得た結果とスーパーからの結果をマージした値を渡す
            purchaseApi().productList(getPurchaseApiRequest(), listener);
        }

    }

    /**
     * 付与済み未 Consume のレコード情報のうち、まだ AHGPurchase 上では Consume が完了していないものを
     * Consume する処理を行います。
     */
    private void retryQueryInventory(final Callback<Map<String, PurchaseInfo>> callback,
                                     final boolean silently) {
        // The feedback callback hears of the request before the helper is set up or queried.
        FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
        if (feedbackCallback != null) {
            feedbackCallback.onRequestPurchaseInformationToReGrantCoin();
        }
        QueryInventoryFinishedListener listener = new RetryQueryInventoryFinishedListener(callback, silently);

        /**
         * GooglePlayへ問い合わせのレスポンスでinventoryを取得できます。
         * 上記でinventoryの一覧を確認し、もし購入に成功しているものがあれば、サーバ側へ確認します。
         * その際、レスポンスでproductidに一致する商品と価格があれば、コインを付与し、consumeします。
         */
        executeIabHelperWithSetup(callback, listener, null, null, new IabParameter());
    }

    /**
     * 購入情報に対応する商品詳細を GooglePlay から取得します
     */
    private void purchaseInfo(final List<Purchase> purchaseList,
                              final Callback<Map<String, PurchaseInfo>> callback) {
        // The feedback callback sees the list before the null check, so it may receive null.
        FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
        if (feedbackCallback != null) {
            feedbackCallback.onRequestPurchaseInformation(purchaseList);
        }
        // A null list fails with 50000 and no user message, before any helper work starts.
        if (purchaseList == null) {
            notifyCallbackFailure(callback, new AHGPurchaseException(50000,
                    "Purchase List that got args is null.", null));
            return;
        }
        QueryInventoryFinishedListener listener = new QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
                if (feedbackCallback != null) {
                    feedbackCallback.onResponsePurchaseInformation(result, inventory);
                }
                // A non-success result or a null inventory fails with 90004 and the generic retry
                // message.
                if (result.isSuccess() && inventory != null) {
                    Map<String, PurchaseInfo> infos = new HashMap<>();
                    for (Purchase purchase : purchaseList) {
                        String sku = purchase.getSku();
                        PurchaseInfo info;
                        // Example: a purchase for SKU A with details gives a filled PurchaseInfo
                        // whose price comes from getPriceFromSkuDetail, while SKU B without
                        // details gives a default PurchaseInfo. Both appear in the map.
                        if (inventory.hasSkuDetails(sku)) {
                            SkuDetails skuDetail = inventory.getSkuDetails(sku);
                            info = new PurchaseInfo(purchase.getItemType(), purchase.getOrderId(),
                                    skuDetail.getSku(), skuDetail.getType(),
                                    getPriceFromSkuDetail(skuDetail), skuDetail.getTitle(),
                                    skuDetail.getDescription(), null);
                            Logger.d(TAG, "purchaseInfo() OK : " + info);
                        } else {
                            info = new PurchaseInfo();
                            Logger.d(TAG, "purchaseInfo() NG : " + info);
                        }
                        // The map is keyed by SKU, so two purchases with the same SKU leave only
                        // the later one.
                        infos.put(sku, info);
                    }
                    notifyCallbackSuccess(callback, infos, null);
                } else {
                    notifyCallbackFailure(callback, new AHGPurchaseException(90004, result.getMessage(),
                            messageFormat(RString.errorOtherRetry(),
                                    new Object[]{"Inventory of Querying Result is Null"})));
                }
            }
        };

        // These SKUs go into IabParameter as productIds, which executeIabHelper passes to
        // queryInventoryAsync.
        List<String> productIds = new ArrayList<>();
        for (Purchase purchase : purchaseList) {
            productIds.add(purchase.getSku());
        }
        executeIabHelperWithSetup(callback, listener, null, null,
                new IabParameter(null, null, productIds, null));
    }

    /**
     * First stage of getProductList. A 200 response moves on to the Google lookup; a missing or
     * other response goes through the shared error mapping.
     */
    private void productListFromNativeApi(final Callback<ProductInfo> callback) {
        AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] responses) {
                PurchaseApiResponse res = (responses != null && responses.length > 0) ?
                        responses[0] : null;
                if (res != null && res.getStatus() == 200) {
                    productListFromGoogle(res, callback);
                } else {
                    notifyCallbackFailure(callback, new AHGPurchaseException(
                            getExceptionModelFromApiResponse(res, null)));
                }
            }
        };

        purchaseApi().productList(getPurchaseApiRequest(), listener);
    }

    /**
     * JSONデータを用いて登録可能商品一覧を成形します
     */
    private void productListFromGoogle(final PurchaseApiResponse res,
                                       final Callback<ProductInfo> callback) {
        /**
         * 引数で指定したProductからGoogle Inventoryの購入済み情報を取得し、
         */
        QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // Only a successful result with an inventory builds the list; otherwise the call
                // fails with 90004 and the billing message.
                if (result.isSuccess() && inventory != null) {
                    String productId;
                    SkuDetails skuDetail;
                    Purchase purchase;
                    List<Product> list = new ArrayList<>();
                    for (PurchaseApiResponse.ProductList p : res.getProductLists()) {
                        productId = p.getProductId();
                        if (inventory.hasSkuDetails(productId)) {
                            skuDetail = inventory.getSkuDetails(productId);
                            // Price rule: the server price's toString must equal the digits-only
                            // Play price. Example: a server price of 1200 and a Play price of
                            // "1,200" (reduced to "1200") match and the product is kept. An
                            // unparseable Play price gives "" and never matches, so the product is
                            // dropped.
                            if (p.getPriceJPY().toString().equals(getPriceFromSkuDetail(skuDetail))) {
                                purchase = inventory.getPurchase(productId);
                                // The purchase is whatever the inventory holds for this ID and can
                                // be null when the product is not owned.
                                list.add(new Product(p.getProductId(), p.getPaidAmount(), p.getEarnedAmount(), p.getPriceJPY(), purchase));
                            }
                        }
                    }
                    // The list may be empty and is still reported as success, along with a
                    // Campaign built from the response's campaign info.
                    ProductInfo info = new ProductInfo(list.toArray(new Product[list.size()]),  new Campaign(res.getCampaignInfo()));
                    notifyCallbackSuccess(callback, info, null);
                } else {
                    notifyCallbackFailure(callback, new AHGPurchaseException(90004, result.getMessage(),
                            messageFormat(RString.errorOtherRetry(), new Object[] {result.getMessage()})));
                }
            }
        };

        // Every ID the server lists is queried, whether or not it survives the price filter later.
        List<String> productIds = new ArrayList<>();
        for (PurchaseApiResponse.ProductList product : res.getProductLists()) {
            productIds.add(product.getProductId());
        }
        executeIabHelperWithSetup(callback, mGotInventoryListener, null, null,
                new IabParameter(null, null, productIds, null));
    }

    /**
     * コインの残高を取得します。
     */
    private void balance(final Callback<Balance> callback) {
        // Uses only the auth info; no product ID is set for account lookups.
        PurchaseApiRequest req = getPurchaseApiRequest();
        AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] responses) {
                PurchaseApiResponse res = (responses != null && responses.length > 0) ?
                        responses[0] : null;
                if (res != null && res.getStatus() == 200) {
                    // Reads the three balance fields from the account info of the 200 response.
                    Balance balance = new Balance(
                            res.getAccountInfo().getPurchasedBalance(),
                            res.getAccountInfo().getEarnedBalance(),
                            res.getAccountInfo().getAdditionalBalance());
                    notifyCallbackSuccess(callback, balance, null);
                } else {
                    notifyCallbackFailure(callback, new AHGPurchaseException(
                            getExceptionModelFromApiResponse(res, null)));
                }
            }
        };
        purchaseApi().accountInfo(req, listener);
    }

    /**
     * デカコインの残高を取得します。
     */
    private void balanceDeka(final Callback<BalanceDeka> callback) {
        // Same pattern as balance, but calls the dekaAccountInfo endpoint and fills BalanceDeka.
        PurchaseApiRequest req = getPurchaseApiRequest();
        AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] responses) {
                PurchaseApiResponse res = (responses != null && responses.length > 0) ?
                        responses[0] : null;
                if (res != null && res.getStatus() == 200) {
                    // Besides the balances, BalanceDeka carries the closed and disabled flags from
                    // the account info.
                    BalanceDeka balance = new BalanceDeka(
                            res.getAccountInfo().getBalance(),
                            res.getAccountInfo().getPurchasedBalance(),
                            res.getAccountInfo().getEarnedBalance(),
                            res.getAccountInfo().getBonusBalance(),
                            res.getAccountInfo().isClosed(),
                            res.getAccountInfo().isDisabled());
                    notifyCallbackSuccess(callback, balance, null);
                } else {
                    notifyCallbackFailure(callback, new AHGPurchaseException(
                            getExceptionModelFromApiResponse(res, null)));
                }
            }
        };
        purchaseApi().dekaAccountInfo(req, listener);
    }



    /**
     * Any non-null response counts as success: a 200 status returns the paid and earned amounts,
     * and any other status returns Exchange(0, 0). Only a missing response becomes a failure, with
     * 90000 from the error mapping.
     */
    void exchangeCoin(final Callback<Exchange> callback) {
        PurchaseApiRequest req = getPurchaseApiRequest();
        AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] responses) {
                PurchaseApiResponse res = (responses != null && responses.length > 0) ?
                        responses[0] : null;
                if (res != null) {
                    if (res.getStatus() == 200) {
                        Exchange balance = new Exchange(
                                res.getAccountInfo().getPaidAmount(),
                                res.getAccountInfo().getEarnedAmount());
                        notifyCallbackSuccess(callback, balance, null);
                    }
                    else {
                        Exchange balance = new Exchange(0, 0);
                        notifyCallbackSuccess(callback, balance, null);
                    }
                } else {
                    notifyCallbackFailure(callback, new AHGPurchaseException(
                            getExceptionModelFromApiResponse(res, null)));
                }
            }
        };
        purchaseApi().exchangeCoin(req, listener);
    }

    /*
     * 強制引換成功として扱うレスポンスかどうかを判定します
     */
    private boolean isForceExchangeSuccess(PurchaseApiResponse res) {
        // 予算が無いなら、引換は不可能なので強制成功
        if (res.getStatus() == 400 && res.getCode().equalsIgnoreCase("purchase.insufficient")) {
            return true;
        }
        // 既にデータがあるなら、引換は不可能なので強制成功
        if (res.getStatus() == 400 && res.getCode().equalsIgnoreCase("migration.duplicateAsId")) {
            return true;
        }
        return false;
    }

    /**
     * First server step of a purchase. The account info's check result decides whether the chain
     * continues to the spending alert or stops.
     */
    private void purchaseLimitProcess(final String purchaseProductId,
                                      final Callback<Map<String, PurchaseInfo>> callback,
                                      final AmountAlertCallback alertCallback) {
        FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
        if (feedbackCallback != null) {
            feedbackCallback.onRequestLimit(purchaseProductId);
        }
        PurchaseApiRequest req = getPurchaseApiRequest();
        req.setProductId(purchaseProductId);
        AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] responses) {
                FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
                if (feedbackCallback != null) {
                    feedbackCallback.onResponseLimit(responses);
                }
                PurchaseApiResponse res = ((responses != null) && (responses.length > 0)) ? responses[0] : null;
                if (res != null && res.getStatus() == 200) {
                    // The check result is compared as an exact, case-sensitive string.
                    switch (res.getAccountInfo().getCheckResult()) {
                        case "OK":
                            purchaseAlertProcess(purchaseProductId, callback, alertCallback);
                            break;
                        // A refusal fails with 40003. The message combines the limit template with
                        // the response details, and the user message is the limit template filled
                        // with "NG".
                        case "NG":
                            notifyCallbackFailure(callback, new AHGPurchaseException(
                                    new AHGPurchaseExceptionModel(40003, knownErrorMessage(
                                            RString.errorPurchaseLimit(), getResponseDetailMessage(res)),
                                            messageFormat(
                                                    RString.errorPurchaseLimit(), new Object[]{"NG"}),
                                            null)));
                            break;
                        // Fails with 40003, message "INPUT" and no user message, which separates
                        // this case from the NG refusal with the same code.
                        case "INPUT": //誕生日入力
                            notifyCallbackFailure(callback, new AHGPurchaseException(
                                    new AHGPurchaseExceptionModel(40003, "INPUT", null, null)));
                            break;
                        // Other check results pass the 200 response to
                        // getExceptionModelFromApiResponse. Its status switch has no 200 case, so
                        // the result is 90000 "Other Error.".
                        default:
                            notifyCallbackFailure(callback, new AHGPurchaseException(
                                    getExceptionModelFromApiResponse(res, null)));
                            break;
                    }
                } else {
                    notifyCallbackFailure(callback, new AHGPurchaseException(
                            getExceptionModelFromApiResponse(res, null)));
                }
            }
        };
        purchaseApi().purchaseLimit(req, listener);
    }

    /**
     * Asks the server whether the monthly amount needs confirmation before the security key is
     * fetched.
     */
    private void purchaseAlertProcess(final String productId,
                                      final Callback<Map<String, PurchaseInfo>> callback,
                                      final AmountAlertCallback alertCallback) {
        PurchaseApiRequest req = getPurchaseApiRequest();
        req.setProductId(productId);
        AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] responses) {
                PurchaseApiResponse res = (responses != null && responses.length > 0) ?
                        responses[0] : null;
                // A 200 response without alert info is also treated as a failure.
                if (res != null && res.getStatus() == 200 && res.getAlertAmountInfo() != null) {
                    // On alert, control passes to the AmountAlertCallback and the dialog decides
                    // whether securityKeyProcess runs.
                    if (res.getAlertAmountInfo().isAlert()) {
                        // アラート
                        alertCallback.onAlert(productId,
                                res.getAlertAmountInfo().getConfirmMonthAmount());
                    } else {
                        // 警告なし
                        securityKeyProcess(productId, callback);
                    }
                } else {
                    notifyCallbackFailure(callback, new AHGPurchaseException(
                            getExceptionModelFromApiResponse(res, null)));
                }
            }
        };
        purchaseApi().purchaseAlertAmount(req, listener);
    }

    /**
     * Fetches the security key that both the Play purchase flow and the later grant request carry.
     */
    private void securityKeyProcess(final String productId,
                                    final Callback<Map<String, PurchaseInfo>> callback) {
        PurchaseApiRequest req = getPurchaseApiRequest();
        req.setProductId(productId);
        FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
        if (feedbackCallback != null) {
            feedbackCallback.onRequestSecurityKey(productId);
        }
        AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] responses) {
                FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
                if (feedbackCallback != null) {
                    feedbackCallback.onResponseSecurityKey(responses);
                }
                PurchaseApiResponse res = (responses != null && responses.length > 0) ?
                        responses[0] : null;
                if (res != null && res.getStatus() == 200) {
                    // The key is captured by the purchase listener and reused in grantCoinProcess.
                    purchaseFlowProcess(productId, res.getSecurityKey(), callback);
                } else {
                    notifyCallbackFailure(callback, new AHGPurchaseException(
                            getExceptionModelFromApiResponse(res, null)));
                }
            }
        };
        purchaseApi().securityKey(req, listener);
    }

    /**
     * Starts the Play purchase flow for one product, hosted by the internal activity. The listener
     * then grants coins on the server, or re-runs the retry flow when Play reports the item as
     * already owned.
     */
    void purchaseFlowProcess(String productId, String securityKey,
                             final Callback<Map<String, PurchaseInfo>> callback) {
        // 商品 ID と SecurityKey を GooglePlay に渡して、購入フローを開始します
        FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
        if (feedbackCallback != null) {
            feedbackCallback.onRequestPurchase(productId, securityKey);
        }
        OnIabPurchaseFinishedListener listener = new OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
                if (feedbackCallback != null) {
                    feedbackCallback.onResponsePurchase(result, purchase);
                }
                // checkIabResult returns true for result code 7, which the next check then
                // handles.
                if (!checkIabResult(result, callback, RString.errorGooglePurchase())) {
                    return;
                }
                /**
                 * 既にアイテムを購入済みの場合は、未付与の購入を再処理します。
                 */
                if (result.getResponse() == 7) {
                    // Re-runs the inventory retry with silently true, granting and consuming the
                    // owned purchase instead of failing.
                    Logger.w(TAG, "purchaseFlowProcess#onIabPurchaseFinished : IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
                    retryPurchase(callback, true);
                    return;
                }
                // ここまできたらresultは正常
                if (null == purchase) {
                    // A success result without purchase data fails with 50000 and the Play
                    // purchase error message.
                    notifyCallbackFailure(callback, new AHGPurchaseException(50000,
                            "Purchase Data that comes from GooglePlay is null.",
                            messageFormat(RString.errorGooglePurchase(),
                                    new Object[]{"Purchase Data that comes from GooglePlay is null."})));
                    return;
                }

                /**
                 * 購入成功の場合、コインをGetします。
                 */
                grantCoinProcess(Collections.singletonList(purchase), callback, securityKey);
            }
        };

        // The internal activity is the host of the flow; when it is null, executeIabHelper reports
        // a context error. The product ID is wrapped in a one-element list because
        // executeIabHelper reads its first entry.
        executeIabHelperWithSetup(callback, null, listener, null,
                new IabParameter(null, getInternalContext(), Collections.singletonList(productId), securityKey));
    }

    /**
     * コインを取得する処理を行います
     */
    void grantCoinProcess(List<Purchase> purchase, final Callback<Map<String, PurchaseInfo>> callback, String securityKey) {
        // Non-silent variant used after a fresh Play purchase, so error models keep their
        // formatted user messages.
        grantCoinProcess(purchase, callback, securityKey, false);
    }

    /**
     * Sends all purchases to the server in one grant request, then consumes the ones the server
     * accepted.
     */
    void grantCoinProcess(List<Purchase> purchases,
                          final Callback<Map<String, PurchaseInfo>> callback,
                          String securityKey,
                          final boolean silently) {
        FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
        if (feedbackCallback != null) {
            feedbackCallback.onRequestGrantCoin(purchases);
        }
        AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] responses) {
                FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
                if (feedbackCallback != null) {
                    feedbackCallback.onResponseGrantCoin(responses);
                }
                // res keeps the last failing response; it stays null when every response succeeds
                // or none arrive.
                PurchaseApiResponse res = null;
                boolean isProcessFailed = true;
                List<Purchase> successData = new ArrayList<>();
                if (null != responses) {
                    for (PurchaseApiResponse r : responses) {
                        // A response counts as accepted when its status is 200, when it is a 409
                        // with code "purchase.conflict", or when its code is
                        // "purchase.duplicateOrderId" whatever the status. Example: a 409 with
                        // "purchase.conflict" is accepted, while a 409 with any other code is a
                        // failure.
                        if (r.getStatus() != 200
                                && (r.getStatus() != 409 || !"purchase.conflict".equals(r.getCode()))
                                && !("purchase.duplicateOrderId".equals(r.getCode()))
                                ) {
                            // 失敗したレスポンスを保持します
                            res = r;
                            continue;
                        }
                        // Each accepted response is matched to the purchases by SKU, so one
                        // response adds every purchase sharing its product ID.
                        for (Purchase p : purchases) {
                            if (p.getSku().equals(r.getInappPurchaseProductId())) {
                                successData.add(p);
                                isProcessFailed = false;
                            }
                        }
                    }
                }
                // Fails when no accepted response matched a purchase. A null responses array
                // leaves res null and produces 90000 "PurchaseApiResponse is null".
                if (isProcessFailed) {
                    notifyCallbackFailure(callback, new AHGPurchaseException(
                            getExceptionModelFromApiResponse(res, null, silently)));
                } else {
                    // 成功
                    consumeProcess(successData, callback, silently);
                }
            }
        };

        // Builds one PurchaseData entry per purchase from the Play JSON and signature.
        PurchaseApiRequest req = getPurchaseApiRequest();
        List<PurchaseApiRequest.PurchaseData> datas = new ArrayList<>();
        for (Purchase purchase : purchases) {
            PurchaseApiRequest.PurchaseData data = req.newPurchaseData();
            data.setProductId(purchase.getSku());
            data.setInappPurchaseData(purchase.getOriginalJson());
            if (PurchaseApi.isProduction()) {
                data.setInappDataSignature(purchase.getSignature());
            } else {
                data.setInappDataSignature(purchase.getSignature());
            }
            // Every entry carries the same security key, whether it came from securityKeyProcess
            // or from the retry's product-list response.
            data.setSecurityKey(securityKey);
            datas.add(data);
        }
        req.setPurchaseDataList(datas);
        purchaseApi().grant(req, listener);
    }

    /**
     * 付与済みのコインをConsumeします
     */
    void consumeProcess(final List<Purchase> purchaseList,
                        final Callback<Map<String, PurchaseInfo>> callback) {
        // Non-silent variant; user messages stay in the error model.
        consumeProcess(purchaseList, callback, false);
    }

    /**
     * Consumes the purchases through the helper; the successful ones are then reported with their
     * product details via purchaseInfo.
     */
    void consumeProcess(final List<Purchase> purchaseList,
                        final Callback<Map<String, PurchaseInfo>> callback,
                        final boolean silently) {
        FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
        if (feedbackCallback != null) {
            feedbackCallback.onRequestConsume(purchaseList);
        }
        // A null or empty list fails with 40903 before the helper is touched.
        if (purchaseList == null || purchaseList.size() == 0) {
            notifyCallbackFailure(callback,
                    new AHGPurchaseException(40903,
                            "Purchases List is Empty.", null));
            return;
        }

        OnConsumeMultiFinishedListener consumeMultiFinishedListener = new OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                FeedbackPurchaseStatusCallback feedbackCallback = AHGPurchase.getFeedbackPurchaseStatusCallback();
                if (feedbackCallback != null) {
                    feedbackCallback.onResponseConsume(results, purchases);
                }
                List<Purchase> successData = new ArrayList<>();
                JSONArray json = new JSONArray();
                boolean isProcessFailed = true;
                // i walks purchases in step with results, so both lists must be in the same order.
                int i = 0;
                for (IabResult r : results) {
                    if (r.isSuccess()) {
                        // Example: results [ok, failed] for purchases [A, B] give successData [A].
                        // B's error goes into the JSON array but is not reported, because one
                        // success is enough.
                        successData.add(purchases.get(i));
                        isProcessFailed = false;
                    } else {
                        try {
                            JSONObject error = new JSONObject();
                            error.put("response", r.getResponse());
                            error.put("message", r.getMessage());
                            json.put(error);
                        } catch (JSONException e) {
                            Logger.e(TAG, e.getMessage(), e);
                        }
                    }
                    i++;
                }

                // Only when every consume failed does the callback get 40903, with the JSON array
                // of response codes and messages as its message.
                if (isProcessFailed) {
                    notifyCallbackFailure(callback,
                            new AHGPurchaseException(40903,
                                    json.toString(), silently ? null
                                    : messageFormat(RString.errorGrant(),
                                    new Object[]{json.toString()})));
                    return;
                }
                // The success dialog appears before purchaseInfo finishes; the callback then
                // receives the details of the consumed purchases only.
                notifyMessage(RString.successCoinPurchase(), false);
                purchaseInfo(successData, callback);
            }
        };

        // The purchases travel in IabParameter, and executeIabHelper picks the consume branch
        // because only that listener is non-null.
        executeIabHelperWithSetup(callback, null, null, consumeMultiFinishedListener,
                new IabParameter(purchaseList, null, null, null));
    }

    /*
     * 誕生日を送信し、結果を返す
     */
    private void birthday(String birthday, final Callback<String> callback) {
        // Only the birthday string is added to the auth-info request.
        PurchaseApiRequest req = getPurchaseApiRequest();
        req.setBirthday(birthday);
        AHGPurchaseListener listener = new AHGPurchaseListener<PurchaseApiResponse[]>() {
            @Override
            public void onInternalFinished(PurchaseApiResponse[] responses) {
                PurchaseApiResponse res = (responses != null && responses.length > 0) ?
                        responses[0] : null;
                if (res != null && res.getStatus() == 200) {
                    notifyCallbackSuccess(callback, res.getBirthday(), null);
                } else {
                    notifyCallbackFailure(callback, new AHGPurchaseException(
                            getExceptionModelFromApiResponse(res, null)));
                }
            }
        };
        // A 200 response returns the server's birthday value to the callback; anything else goes
        // through the shared error mapping.
        purchaseApi().registBirthday(req, listener);
    }

    /**********
     * GoogleAPIを使う内部動作用メソッド
     **********/

    private void executeIabHelperWithSetup(final Callback callback,
                                           final QueryInventoryFinishedListener queryInventoryFinishedListener,
                                           final OnIabPurchaseFinishedListener mPurchaseFinishedListener,
                                           final OnConsumeMultiFinishedListener consumeMultiFinishedListener,
                                           final IabParameter iabParameter) {
        // Every helper operation goes through here: it checks the activity, creates the helper if
        // needed, runs setup once and then dispatches to executeIabHelper.
        if (mActivity == null) {
            notifyContextError(callback);
            return;
        }
        if (mHelper == null) {
            Logger.d(TAG, "IabHelper is Null.");
            // A new helper means a new session, so all stored payloads are cleared first.
            initPayload();
            // IabHelper設定が終わっていなければ新しく作り直し
            try {
                // getContext throws when mActivity is null; that case and constructor failures
                // both end in a context error.
                mHelper = new IabHelper(getContext());
            } catch (Exception e) {
                notifyContextError(callback);
                return;
            }
            mHelper.enableDebugLogging(AHGPurchase.isDebug());
        }

        // A helper that is already set up dispatches synchronously; otherwise dispatch waits for
        // the setup listener.
        if (mHelper.isSetup()) {
            // 設定が終わっているなら処理を続行
            Logger.d(TAG, "Setup already finished.");
            executeIabHelper(callback, queryInventoryFinishedListener,
                    mPurchaseFinishedListener, consumeMultiFinishedListener, iabParameter);
            return;
        }

        // IabHelper を初期化します。
        Logger.d(TAG, "IabHelper Starting setup.");
        try {
            // Setup is asynchronous; the listener arguments captured here run only after it
            // succeeds.
            mHelper.startSetup(new OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    Logger.d(TAG, "IabHelper Setup finished.");
                    if (!result.isSuccess()) {
                        // 設定が不完全なままです。
                        int code;
                        String msg = "Problem setting up in-app billing: " + result.getMessage();
                        Logger.d(TAG, "Problem setting up in-app billing: " + result);
                        // An exact match on this message selects 90005; any other setup failure
                        // uses 42301.
                        if ("Error checking for billing v3 support.".equals(result.getMessage())) {
                            code = 90005;
                        } else {
                            code = 42301;
                        }
                        notifyCallbackFailure(callback,
                                new AHGPurchaseException(code, msg,
                                        messageFormat(RString.errorGoogleSetup(), new Object[]{msg})));
                        return;
                    }

                    Logger.d(TAG, "Setup successful.");
                    executeIabHelper(callback,
                            queryInventoryFinishedListener, mPurchaseFinishedListener,
                            consumeMultiFinishedListener, iabParameter
                    );
                }
            });
        } catch (NullPointerException e) {
            // nullを参照したとき
            Logger.e(TAG, "Don't run in the emulator? Can't run in the emulator.");
            // A NullPointerException thrown synchronously by startSetup is reported as 90000 with
            // the setup error template.
            notifyCallbackFailure(callback, new AHGPurchaseException(90000,
                    "Problem setting up in-app billing: " +
                            "Don't run in the emulator? Can't run in the emulator.",
                    messageFormat(RString.errorGoogleSetup(),
                            new Object[]{"Problem setting up in-app billing: " +
                                    "Don't run in the emulator? Can't run in the emulator."
                            })));
        }
    }

    /**
     * Dispatch order: inventory query, then purchase flow, then consume. Only the first non-null
     * listener is used, and with none, success is reported with a null result.
     */
    private void executeIabHelper(final Callback callback,
                                  QueryInventoryFinishedListener queryInventoryFinishedListener,
                                  OnIabPurchaseFinishedListener mPurchaseFinishedListener,
                                  OnConsumeMultiFinishedListener consumeMultiFinishedListener,
                                  IabParameter param) {
        // Reached directly only after isSetup is true or setup succeeded, but the state is checked
        // again because destroy may have run meanwhile.
        if (mActivity == null ||
                mHelper == null || !mHelper.isSetup()) {
            Logger.e(TAG, "IabHelper is not setup. Call executeIabHelperWithSetup before this.");
            notifyCallbackFailure(callback, new AHGPurchaseException(50000,
                    "IabHelper is not setup. Call executeIabHelperWithSetup before this.",
                    messageFormat(RString.errorOtherInquiry(),
                            new Object[]{"IabHelper is not setup. Call executeIabHelperWithSetup before this."})));
            return;
        }

        if (queryInventoryFinishedListener != null) {
            Logger.d(TAG, "executeIabHelper: queryInventoryAsync() " + param.toString());
            try {
                mHelper.queryInventoryAsync(param.getProductIds(), queryInventoryFinishedListener);
            } catch (IllegalStateException | IabException e) {
                // 非同期処理中で課金処理が実行できない状態です。
                notifyStateError(callback, e);
            }
        } else if (mPurchaseFinishedListener != null) {
            // Purchase branch. Only IllegalStateException is caught here; the inventory branch
            // above also catches IabException.
            Logger.d(TAG, "executeIabHelper: launchPurchaseFlow() " + param.toString());
            try {
                if (param.getActivity() != null) {
                    // Uses the first product ID, the fixed request code 812 and the security key
                    // from the parameter.
                    mHelper.launchPurchaseFlow(
                            param.getActivity(),  // context
                            param.getProductIds().get(0), // ProductId
                            812, // Request Code
                            mPurchaseFinishedListener,  // Purchase Finish Listener
                            param.getSecurityKey()
                    );
                } else {
                    Logger.e(TAG, "executeIabHelper purchase param or activity is null.");
                    notifyContextError(callback);
                }
            } catch (IllegalStateException e) {
                // 非同期処理中で課金処理が実行できない状態です。
                notifyStateError(callback, e);
            }
        } else if (consumeMultiFinishedListener != null) {
            // Consume branch; the helper reports per-purchase results to the multi-consume
            // listener.
            Logger.d(TAG, "executeIabHelper: consumeAsync() " + param.toString());
            try {
                mHelper.consumeAsync(param.getPurchaseList(), consumeMultiFinishedListener);
            } catch (IllegalStateException e) {
                // 非同期処理中で課金処理が実行できない状態です。
                notifyStateError(callback, e);
            }
        } else {
            // それ以外
            notifyCallbackSuccess(callback, null, null);
        }
    }

    /**
     * Returns true when the flow may continue. The checks run in this order: missing helper,
     * cancel (1), already owned (7), error (6), then any other failure.
     */
    private boolean checkIabResult(IabResult result, Callback callback, String messageFormat) {
        // A null template becomes "", so the user message formats to an empty string.
        if (null == messageFormat) {
            messageFormat = "";
        }
        // destroy nulls the helper, so a result arriving after destroy fails here with 90003.
        if (mHelper == null) {
            Logger.e(TAG, "Helper is null.");
            notifyCallbackFailure(callback, new AHGPurchaseException(90003,
                    "Helper is null.", messageFormat(messageFormat, new Object[]{"Helper is null."})));
            return false;
        }
        // ユーザーがキャンセルした場合はメッセージを表示せずに失敗を通知します
        if (result.getResponse() == 1) {
            // A cancel shows no dialog and is not recorded to Crashlytics; both flags are false.
            Logger.w(TAG, "User canceled.");
            if (callback != null) {
                notifyCallbackFailure(callback, new AHGPurchaseException(90004,
                        "User canceled. result:[" + result + "]", messageFormat(messageFormat, new Object[]{result.getMessage()}))
                        , false, false);
            }
            return false;
        }
        // Item already owned.
        else if (result.getResponse() == 7) {
            // Already owned returns true so the caller can decide; purchaseFlowProcess retries,
            // while the inventory listeners just continue.
            Logger.e(TAG, "Item already owned. query inventory check.");
            return true;
        }
        // 何かエラー発生
        else if (result.getResponse() == 6) {
            // Result code 6 fails with 90004; unlike the generic failure below, it skips the call
            // when the callback is null.
            Logger.e(TAG, "Iab result error.");
            if (callback != null) {
                notifyCallbackFailure(callback, new AHGPurchaseException(90004,
                        "Iab result error. result:[" + result + "]",
                        messageFormat(messageFormat, new Object[]{result.getMessage()}))
                );
            }
            return false;
        } else if (result.isFailure()) {
            // Any other failure also uses 90004, with the billing message as the template
            // parameter.
            Logger.e(TAG, "IabResult is Failure. result:[" + result + "]");
            notifyCallbackFailure(callback, new AHGPurchaseException(90004,
                    "IabResult is Failure. result:[" + result + "]",
                    messageFormat(messageFormat, new Object[]{result.getMessage()})));
            return false;
        }
        return true;
    }

    /**
     * Reduces the Play price text to digits for comparison with server prices. It returns "" for
     * null details or when the cleaned text does not parse as an int.
     */
    public static String getPriceFromSkuDetail(final SkuDetails skuDetail) {
        String ret = "";
        if (skuDetail == null) {
            return ret;
        }
        String val = skuDetail.getPrice();
        try {
            // 記号と桁区切りが入っているので、文字列を取り除いて整数にする
            String replacedValue = val.replace("\uffe5", "");
            // Example: "1,200" becomes "1200". "12.50" stays "12.50" and fails to parse, so "" is
            // returned.
            replacedValue = replacedValue.replace(",", "");
            // The parse only validates; the cleaned string is returned, not the number, and values
            // outside the int range also yield "".
            Integer.parseInt(replacedValue);
            ret = replacedValue;
        } catch (NumberFormatException e) {
            // ignore
        }
        return ret;
    }


    /**
     * Sent with showMessage false because notifyMessage calls getContext, which throws when
     * mActivity is null. The exception is still recorded.
     */
    static void notifyContextError(Callback callback) {
        notifyCallbackFailure(callback, new AHGPurchaseException(
                90001, "Activity is dead. ",
                messageFormat(RString.errorOtherRetry(),
                        new Object[]{"Activity is dead. "})), false, true);
    }

    /**
     * Same code as notifyContextError, but goes through the default path, so a dialog is shown and
     * the exception is recorded.
     */
    static void notifyInternalContextError(Callback callback) {
        notifyCallbackFailure(callback, new AHGPurchaseException(
                90001, "InternalActivity is dead. ",
                messageFormat(RString.errorOtherRetry(),
                        new Object[]{"InternalActivity is dead. "})));
    }

    /**
     * Keeps the original throwable as the cause and uses its message in both the error and user
     * texts.
     */
    static void notifyStateError(Callback callback, Throwable e) {
        // 非同期処理中で課金処理が実行できない状態です。
        String msg = "Illegal state error occurred in IabHelper: " + e.getMessage();
        notifyCallbackFailure(callback, new AHGPurchaseException(90003, msg,
                messageFormat(RString.errorOtherRetry(), new Object[]{msg}), e));
    }

    /**
     * Default failure path: shows the user message if present and records the exception.
     */
    static void notifyCallbackFailure(Callback callback, AHGPurchaseException ex) {
        notifyCallbackFailure(callback, ex, true, true);
    }

    /**
     * Order: log, finish the internal activity, record to Crashlytics, show the dialog, then call
     * onFailure. The callback may be null.
     */
    static void notifyCallbackFailure(Callback callback, AHGPurchaseException ex,
                                      boolean showMessage, boolean recordException) {
        Logger.e(TAG, "[AHGPurchase] Callback in FAILURE. "+ ex.getMessage());
        // Finishing the internal activity first means the dialog is shown over the launching
        // activity.
        clearInternalActivity();
        if (recordException) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        // A dialog is shown only when requested and the exception's output message is non-empty.
        if (showMessage && !TextUtils.isEmpty(ex.getOutputMessage())) {
            notifyMessage(ex.getOutputMessage(), true);
        }
        if (callback != null) {
            callback.onFailure(ex);
        }
    }

    /**
     * All calls here pass a null message, so notifyMessage shows nothing; the internal activity is
     * still finished before onSuccess.
     */
    static <T> void notifyCallbackSuccess(Callback<T> callback, T result, String message) {
        Logger.d(TAG, "[AHGPurchase] Callback in SUCCESS. ");
        clearInternalActivity();
        notifyMessage(message, false);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * A cancel shows no dialog and records nothing; it only finishes the internal activity and
     * calls onCancel.
     */
    static <T> void notifyCallbackCancel(Callback<T> callback) {
        Logger.d(TAG, "[AHGPurchase] Callback in Cancel. ");
        clearInternalActivity();
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * メッセージを表示します。
     */
    private static void notifyMessage(String message, boolean isError) {
        // Empty or null messages are skipped; otherwise getContext is called and throws
        // UninitializedException when no activity is set.
        if (!TextUtils.isEmpty(message)) {
            FragmentManager manager = AHGPurchaseLogic.getContext().getSupportFragmentManager();
            AHGPurchaseDialogFragment.showPurchaseDialog(manager, message, isError);
        }
    }

    /**********
     * その他利用する内部動作用メソッド
     **********/
    private static AHGPurchaseExceptionModel getExceptionModelFromApiResponse(
            PurchaseApiResponse res, Throwable e) {
        // Default non-silent variant.
        return getExceptionModelFromApiResponse(res, e, false);
    }

    /**
     * Maps a server response to a code, a log message and a user-message template. Example: status
     * 400 with code "purchase.insufficient" gives 40002 with the insufficient-funds template.
     * Status 500 gives 50001 with the message "(Unknown Error): Internal Server Error. (status =
     * 500 : message = … : code = …)". A null response gives 90000.
     */
    private static AHGPurchaseExceptionModel getExceptionModelFromApiResponse(
            PurchaseApiResponse res, Throwable e, boolean isSilently) {
        int apiStatus = 90000;
        String outputMessage = "PurchaseApiResponse is null";
        String errorMessage = outputMessage;
        String format = RString.errorOtherInquiry();
        // A null response keeps the defaults: 90000, the inquiry template and "PurchaseApiResponse
        // is null" as both messages.
        if (res == null) {
            format = RString.errorOtherInquiry();
            apiStatus = 90000;
            errorMessage = "PurchaseApiResponse is null";
        } else {
            switch (res.getStatus()) {
                case 400:
                    if (TextUtils.isEmpty(res.getCode())) {
                        format = RString.errorOtherInquiry();
                        apiStatus = 40000;
                        errorMessage = "Response Code is Empty.";
                    } else {
                        switch (res.getCode()) {
                            case "purchase.insufficient":
                                apiStatus = 40002;
                                format = RString.errorInsufficient();
                                errorMessage = "";
                                break;
                            case "purchase.overflowing":
                                apiStatus = 40001;
                                format = RString.errorOverflowing();
                                errorMessage = "";
                                break;
                            case "api.invalidParameter":
                                apiStatus = 40004;
                                format = RString.errorInvalidParameter();
                                errorMessage = "";
                                break;
                            case "purchase.exceededLimitAmount":    //サーバ側の上限チェックで対処できない場合
                                apiStatus = 40003;
                                format = RString.errorPurchaseLimit();
                                errorMessage = "";
                                break;
                            case "migration.duplicateAsId":
                                apiStatus = 40005;
                                format = RString.errorAlreadyExchanged();
                                errorMessage = "";
                                break;
                            default:
                                format = RString.errorOtherInquiry();
                                apiStatus = 40000;
                                errorMessage = "Other Error.";
                                break;
                        }
                    }

                    break;
                case 401:
                    format = RString.errorUnauthorized();
                    apiStatus = 40100;
                    errorMessage = "Unauthorized Error.";
                    break;
                case 403:
                    format = RString.errorUnauthorized();
                    apiStatus = 40100;
                    errorMessage = "Unauthorized Error.";
                    break;
                case 404:
                    if (TextUtils.isEmpty(res.getCode())) {
                        format = RString.errorOtherInquiry();
                        apiStatus = 40400;
                        errorMessage = "Response Code is Empty.";
                    } else {
                        switch (res.getCode()) {
                            case "purchase.userDataBirthday":   //04xx: 誕生日が未登録
                                format = RString.errorNotExistBirthday();
                                apiStatus = 40402;
                                errorMessage = "";
                                break;
                            case "purchase.dataNotFound":       //04xx: 領収書が対応するユーザーがいない
                                format = RString.errorAlreadyExchanged();
                                apiStatus = 40401;
                                errorMessage = "";
                                break;
                            case "purchase.userDiffer":         //04xx：領収書と誕生日入力ユーザの確認
                                format = RString.errorUserDiffer();
                                apiStatus = 40403;
                                errorMessage = "";
                                break;
                            case "user.notFound":
                                format = RString.errorUserNotFound();
                                apiStatus = 40405;
                                errorMessage = "";
                                break;
                            case "api.userBlocked":
                                format = RString.errorUserBlocked();
                                apiStatus = 40406;
                                errorMessage = "";
                                break;
                            default:
                                format = RString.errorOtherInquiry();
                                apiStatus = 40400;
                                errorMessage = "Other Error.";
                                break;
                        }
                    }
                    break;
                case 405:
                    if (TextUtils.isEmpty(res.getCode())) {
                        format = RString.errorOtherInquiry();
                        apiStatus = 40500;
                        errorMessage = "Response Code is Empty.";
                    } else {
                        switch (res.getCode()) {
                            case "purchase.methodNotAllowed":
                                format = RString.errorOtherInquiry();
                                apiStatus = 40501;
                                errorMessage = "";
                                break;
                            case "purchase.unsupportedMediaType": //通常ない
                                format = RString.errorOtherInquiry();
                                apiStatus = 40502;
                                errorMessage = "";
                                break;
                            default:
                                format = RString.errorOtherInquiry();
                                apiStatus = 40500;
                                errorMessage = "Other Error.";
                                break;
                        }
                    }
                    break;
                case 408:
                    if (TextUtils.isEmpty(res.getCode())) {
                        format = RString.errorOtherInquiry();
                        apiStatus = 40800;
                        errorMessage = "Response Code is Empty.";
                    } else {
                        switch (res.getCode()) {
                            case "purchase.timeout":
                                format = RString.errorNetworkRetry();
                                apiStatus = 40801;
                                errorMessage = "";
                                break;
                            default:
                                format = RString.errorNetworkRetry();
                                apiStatus = 40800;
                                errorMessage = "Other Error.";
                                break;
                        }
                    }
                    break;
                case 409: //409: 既に受け付け済み
                    if (TextUtils.isEmpty(res.getCode())) {
                        format = RString.errorOtherInquiry();
                        apiStatus = 40900;
                        errorMessage = "Response Code is Empty.";
                    } else {
                        switch (res.getCode()) {
                            case "purchase.conflict": //同一ペイロード、同一商品IDなら付与できない
                                format = RString.errorOtherRetry();
                                apiStatus = 40901;
                                errorMessage = "";
                                break;
                            default:
                                format = RString.errorOtherInquiry();
                                apiStatus = 40900;
                                errorMessage = "Other Error.";
                                break;
                        }
                    }
                    break;
                case 500:
                    errorMessage = "Internal Server Error.";
                    apiStatus = 50001;
                    format = RString.errorOtherInquiry();
                    break;
                case 503: // 503: メンテナンス中
                    apiStatus = 50300;
                    errorMessage = "The Service is during Maintenance.";
                    format = RString.errorMaintenance();
                    break;
                case 900:
                case 901:
                    apiStatus = 50001;
                    errorMessage = "Network Error.";
                    format = RString.errorNetworkRetry();
                    break;
                default:
                    errorMessage = "Other Error.";
                    apiStatus = 90000;
                    format = RString.errorOtherInquiry();
                    break;
            }

            // StatusCode, ErrorCode, Message 出力
            Logger.w(TAG, "getExceptionModelFromApiResponse() [apiStatus:"
                    + apiStatus + ", " + res.toString() + "]");

            // Codes the server documents leave errorMessage empty and become "known" errors built
            // from the server's own message; everything else is wrapped as unknown.
            if (TextUtils.isEmpty(errorMessage)) {
                // サーバーからの既知のエラー
                outputMessage = knownErrorMessage(res.getMessage(), getResponseDetailMessage(res));
                errorMessage = outputMessage;
            } else {
                // APIとして未考慮のエラー
                errorMessage = unknownErrorMessage(errorMessage, getResponseDetailMessage(res));
                // For unknown errors, the server's message is appended to the output after " : ".
                outputMessage = errorMessage + " : " + res.getMessage();
            }
        }

        // isSilently drops only the formatted user message; the code and output message stay the
        // same.
        return new AHGPurchaseExceptionModel(apiStatus, outputMessage,
                isSilently ? null : messageFormat(format, new Object[]{errorMessage}), e);
    }

    /**
     * Joins status, message and code for logs and error texts; null fields appear as "null".
     */
    private static String getResponseDetailMessage(PurchaseApiResponse res) {
        if (res != null) {
            return "status = " + res.getStatus() + " : message = " + res.getMessage() + " : code = " + res.getCode();
        }
        return "response is null.";
    }

    private static String knownErrorMessage(String error, String detailMessage) {
        return errorMessage("(Error): ", error, detailMessage);
    }

    private static String unknownErrorMessage(String error, String detailMessage) {
        return errorMessage("(Unknown Error): ", error, detailMessage);
    }

    /**
     * StringBuffer accepts null arguments and writes "null", so the result always has the form
     * "header error (detail)".
     */
    private static String errorMessage(String header, String error, String detailMessage) {
        final StringBuffer message = new StringBuffer();
        try {
            message.append(header).append(error).append(" (").append(detailMessage).append(")");
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }

        return message.toString();
    }

    /**
     * Fills {0}-style placeholders with MessageFormat, so single quotes in a template act as
     * quoting characters. On any formatting exception the template is returned unchanged. Example:
     * "{0} failed" with ["x"] gives "x failed".
     */
    static String messageFormat(String message, Object[] params) {
        try {
            message = MessageFormat.format(message, params);
        } catch (Exception e) {
            Logger.w(TAG, "**** MessageFormat Error: " + message);
        }
        return message;
    }

}
