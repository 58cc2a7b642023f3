/*
 * Replaces the billing client under the app's purchase helper with an in-memory store, so purchase
 * flows run inside the test process. A test calls install once a host activity exists, lists
 * products with sells, and either adds owned purchases with buy or sets userPaysFor before the app
 * opens the purchase screen. Queries answer at once from catalogue and owned. launchBillingFlow
 * answers OK at once but delivers the purchase later through a main-looper post, so the test must
 * idle the looper to see it.
 */
package jp.melvoza.game.android.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.game.android.purchase.util.IabHelper;

/**
 * Tests only: plays Google Play for the flow's billing helper, with a catalogue of prices and the
 * purchases the user owns. Without it the real billing library runs, which finds no Play store
 * under Robolectric and answers unpaid.
 */
public class PlayStoreForTests extends BillingClient {
    /**
     * Keyed by product id and kept in insertion order, though query answers follow the order of
     * the ids requested.
     */
    final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    /**
     * Purchases the user holds, in purchase order; buy appends to it and consumeAsync removes by
     * purchase token.
     */
    public final List<Purchase> owned = new ArrayList<>();
    /** The product the user pays for when the purchase screen opens; null: the user cancels. */
    public String userPaysFor;
    private PurchasesUpdatedListener listener;
    /**
     * Counts purchases made through this store: the first gives token-1 and sig-1, the second
     * token-2 and sig-2.
     */
    private int orders;

    /** Puts this store under the billing helper of the created AHGPurchase. */
    public static PlayStoreForTests install(Activity host) throws Exception {
        PlayStoreForTests store = new PlayStoreForTests();
        IabHelper helper = new IabHelper(host);
        // Reaches the helper's private client field by reflection and puts this store there, so
        // every billing call the helper makes lands here.
        Field client = IabHelper.class.getDeclaredField("mClient");
        client.setAccessible(true);
        client.set(helper, store);
        // Results of launchBillingFlow go back to this helper, which is where the real client
        // would report them.
        store.listener = helper;
        Field logicHelper = AHGPurchaseLogic.class.getDeclaredField("mHelper");
        logicHelper.setAccessible(true);
        // Swaps this helper into the purchase logic of the AHGPurchase instance, replacing any
        // helper it held, so the app's purchase path reaches this store.
        logicHelper.set(AHGPurchase.getInstance(null).getLogic(), helper);
        return store;
    }

    public PlayStoreForTests sells(String productId, String price) throws Exception {
        // Builds the listing from JSON, as the billing library parses it; the product id is also
        // the title, and the price string goes in as given. Returns this so calls chain.
        catalogue.put(productId, new SkuDetails("{\"productId\":\"" + productId + "\",\"type\":\"inapp\",\"price\":\""
                + price + "\",\"title\":\"" + productId + "\",\"description\":\"coins\"}"));
        return this;
    }

    public Purchase buy(String productId) throws Exception {
        orders++;
        // The order id mixes the counter with System.nanoTime, so two stores in one run give
        // different order ids; the token and signature use the counter alone. purchaseState 0 is
        // read by the library as purchased.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.test-" + orders + "-" + System.nanoTime()
                + "\",\"packageName\":\"jp.melvoza.vcard\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token-" + orders + "\"}", "sig-" + orders);
        owned.add(purchase);
        return purchase;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage("store " + code).build();
    }

    /**
     * Reports a finished setup before startConnection returns; after that the client always reads
     * as ready and connected.
     */
    @Override public void startConnection(BillingClientStateListener l) { l.onBillingSetupFinished(result(BillingResponseCode.OK)); }

    @Override public boolean isReady() { return true; }

    @Override public int getConnectionState() { return ConnectionState.CONNECTED; }

    @Override public void endConnection() { }

    @Override public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> details = new ArrayList<>();
        // Only requested ids found in catalogue are answered. Unknown ids are dropped while the
        // code stays OK, so asking only for unlisted ids gives an empty list.
        for (String sku : params.getSkusList()) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        l.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    @Override public void queryPurchasesAsync(String skuType, PurchasesResponseListener l) {
        // The product type is ignored, so a query for any type reports all owned purchases; it
        // hands over a new list rather than owned itself.
        l.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned));
    }

    @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Posting rather than answering inline means the caller gets OK from this method first, as
        // with a real purchase screen; the outcome only arrives when the test idles the looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                // The product in params is not looked at: userPaysFor alone decides, and null
                // answers USER_CANCELED with no purchases.
                if (userPaysFor == null) {
                    listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    List<Purchase> bought = new ArrayList<>();
                    bought.add(buy(userPaysFor));
                    listener.onPurchasesUpdated(result(BillingResponseCode.OK), bought);
                }
            } catch (Exception e) {
                // A Runnable can't throw the checked exception buy declares, so it is rethrown
                // unchecked and surfaces while the looper runs the post.
                throw new IllegalStateException(e);
            }
        });
        return result(BillingResponseCode.OK);
    }

    @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        // Removes every owned purchase with that token; if none is found the answer is
        // ITEM_NOT_OWNED, so consuming the same purchase twice fails the second time.
        boolean found = owned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        l.onConsumeResponse(result(found ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }

    /**
     * This and the methods below throw, so a call from the flow to any of them ends the test with
     * an exception instead of a made-up answer.
     */
    @Override public BillingResult isFeatureSupported(String feature) { throw new UnsupportedOperationException(); }

    @Override public Purchase.PurchasesResult queryPurchases(String skuType) { throw new UnsupportedOperationException(); }

    @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { throw new UnsupportedOperationException(); }

    @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { throw new UnsupportedOperationException(); }

    @Override public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
}
