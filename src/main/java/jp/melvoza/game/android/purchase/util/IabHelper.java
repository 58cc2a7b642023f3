/*
 * Wraps a BillingClient for in-app products: startSetup connects, then queryInventoryAsync,
 * launchPurchaseFlow and consumeAsync each run as one asynchronous operation guarded by
 * mAsyncInProgress and report through a listener. The helper is its own PurchasesUpdatedListener,
 * so a purchase result arrives in onPurchasesUpdated, which passes it to the listener saved by
 * launchPurchaseFlow. Library results become IabResult values carrying the response code and debug
 * message. Starting a second operation before the first has reported throws IllegalStateException;
 * dispose closes the connection and drops any waiting purchase listener.
 */
package jp.melvoza.game.android.purchase.util;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.melvoza.game.android.purchase.log.Logger;

/**
 * In-app billing helper over the Play Billing Library (BillingClient). Every operation answers
 * through its listener on the main thread, and only one asynchronous operation runs at a time.
 * Where Google Play is missing, setup fails with the library's own response.
 */
public class IabHelper implements PurchasesUpdatedListener {
   private static final String TAG = "IabHelper";

   public interface OnIabSetupFinishedListener {
      void onIabSetupFinished(IabResult result);
   }

   public interface QueryInventoryFinishedListener {
      void onQueryInventoryFinished(IabResult result, Inventory inv);
   }

   public interface OnIabPurchaseFinishedListener {
      void onIabPurchaseFinished(IabResult result, Purchase info);
   }

   /** The results are in the order of the purchases, one each. */
   public interface OnConsumeMultiFinishedListener {
      void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
   }

   /**
    * Built once in the constructor; after dispose ends its connection, queryInventoryAsync throws
    * until a new setup succeeds.
    */
   BillingClient mClient;
   /**
    * True only while the last setup answered OK and the service has not disconnected since;
    * queryInventoryAsync checks it.
    */
   boolean mSetupDone = false;
   /**
    * Set by flagStartAsync and cleared when each operation reports its result; flagEndAsync lets a
    * caller clear it by hand.
    */
   boolean mAsyncInProgress = false;
   boolean mDebugLog = false;
   /**
    * The sku being bought, kept so onPurchasesUpdated can pick the matching purchase out of Play's
    * list.
    */
   String mPurchaseSku;
   /**
    * Taken and cleared by onPurchasesUpdated, so each purchase flow reports once; null means no
    * flow is waiting.
    */
   OnIabPurchaseFinishedListener mPurchaseListener;

   public IabHelper(Context context) {
      // enablePendingPurchases lets Play return purchases still awaiting payment; the code below
      // skips them by checking the purchase state.
      mClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
   }

   public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

   public boolean isSetup() { return mSetupDone; }

   public boolean isAsyncInProgress() { return mAsyncInProgress; }

   public void flagEndAsync() { mAsyncInProgress = false; }

   public void dispose() {
      mSetupDone = false;
      mPurchaseListener = null;
      mClient.endConnection();
   }

   public void startSetup(final OnIabSetupFinishedListener listener) {
      mClient.startConnection(new BillingClientStateListener() {
         @Override
         public void onBillingSetupFinished(BillingResult r) {
            // Any response other than OK leaves inventory queries refused until a later setup
            // succeeds.
            mSetupDone = r.getResponseCode() == BillingResponseCode.OK;
            logDebug("Setup finished: " + r.getResponseCode() + " " + r.getDebugMessage());
            // No billing API on this device: the message the caller maps to 90005.
            listener.onIabSetupFinished(r.getResponseCode() == BillingResponseCode.BILLING_UNAVAILABLE
                  ? new IabResult(r.getResponseCode(), "Error checking for billing v3 support.") : result(r));
         }

         @Override
         public void onBillingServiceDisconnected() {
            // After a disconnect queryInventoryAsync throws until startSetup succeeds again; no
            // listener is told here.
            mSetupDone = false;
         }
      });
   }

   /**
    * Queries the owned, unconsumed purchases, then the details of moreSkus and of every owned
    * product.
    */
   public void queryInventoryAsync(final List<String> moreSkus, final QueryInventoryFinishedListener listener)
         throws IabException {
      if (!mSetupDone) {
         // Thrown before the async flag is set, so this failure leaves no operation marked as
         // running.
         throw new IabException(BillingResponseCode.SERVICE_DISCONNECTED, "IabHelper is not set up.");
      }
      flagStartAsync("queryInventory");
      // Step one of two reads the owned purchases; step two asks for the details of the skus
      // collected here.
      mClient.queryPurchasesAsync(SkuType.INAPP, (r, purchases) -> {
         if (r.getResponseCode() != BillingResponseCode.OK) {
            // The flag is cleared before the listener runs, so the listener may start the next
            // operation right away.
            flagEndAsync();
            listener.onQueryInventoryFinished(result(r), null);
            return;
         }
         final Inventory inv = new Inventory();
         // Starts from moreSkus and appends each owned sku; for example moreSkus [a] with b owned
         // gives [a, b] for the details query.
         List<String> skus = new ArrayList<>();
         if (moreSkus != null) {
            skus.addAll(moreSkus);
         }
         for (com.android.billingclient.api.Purchase p : purchases) {
            // A pending purchase is not paid yet: it stays out until Play reports it purchased.
            if (p.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
               Purchase purchase = new Purchase(SkuType.INAPP, p);
               inv.mPurchaseMap.put(purchase.getSku(), purchase);
               skus.add(purchase.getSku());
            }
         }
         querySkuDetails(skus, (r2, details) -> {
            // A details failure reports a null inventory even though the purchases were read in
            // step one.
            flagEndAsync();
            if (details != null) {
               for (SkuDetails d : details) {
                  inv.mSkuMap.put(d.getSku(), d);
               }
            }
            listener.onQueryInventoryFinished(result(r2), r2.getResponseCode() == BillingResponseCode.OK ? inv : null);
         });
      });
   }

   /**
    * Opens Google Play's purchase screen for sku; the answer comes through onPurchasesUpdated.
    * This library version carries no developer payload, so extraData stays with the caller, who
    * sends it to the server with the receipt.
    */
   public void launchPurchaseFlow(final Activity act, final String sku, int requestCode,
                                  final OnIabPurchaseFinishedListener listener, String extraData) {
      flagStartAsync("launchPurchaseFlow");
      // Details come first because the purchase screen is launched from a SkuDetails object.
      querySkuDetails(Collections.singletonList(sku), (r, details) -> {
         // An OK answer without details means Play returned nothing for the sku; it is reported as
         // ITEM_UNAVAILABLE with the sku in the message.
         if (r.getResponseCode() != BillingResponseCode.OK || details == null || details.isEmpty()) {
            flagEndAsync();
            listener.onIabPurchaseFinished(r.getResponseCode() != BillingResponseCode.OK ? result(r)
                  : new IabResult(BillingResponseCode.ITEM_UNAVAILABLE, "No product details for " + sku), null);
            return;
         }
         // Saved before launching, because Play's answer arrives later in onPurchasesUpdated,
         // which needs both values.
         mPurchaseSku = sku;
         mPurchaseListener = listener;
         BillingResult launched = mClient.launchBillingFlow(act,
               BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
         if (launched.getResponseCode() != BillingResponseCode.OK) {
            // A launch that fails at once goes through the same path as a later answer, so the
            // listener is called and the flag cleared there.
            onPurchasesUpdated(launched, null);
         }
      });
   }

   @Override
   public void onPurchasesUpdated(BillingResult r, List<com.android.billingclient.api.Purchase> purchases) {
      // Read and cleared first, so updates that arrive while no flow is waiting find null and are
      // ignored.
      OnIabPurchaseFinishedListener listener = mPurchaseListener;
      mPurchaseListener = null;
      // Clears the flag even when no flow is waiting.
      flagEndAsync();
      if (listener == null) {
         return;
      }
      if (r.getResponseCode() != BillingResponseCode.OK) {
         listener.onIabPurchaseFinished(result(r), null);
         return;
      }
      // A null list counts as empty, which ends in the not-completed error below.
      for (com.android.billingclient.api.Purchase p : purchases == null
            ? Collections.<com.android.billingclient.api.Purchase>emptyList() : purchases) {
         // Only a PURCHASED entry containing the requested sku counts; a pending purchase of it
         // falls through to the error.
         if (p.getSkus().contains(mPurchaseSku)
               && p.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
            listener.onIabPurchaseFinished(result(r), new Purchase(SkuType.INAPP, p));
            return;
         }
      }
      // Reached when the list is empty, lacks the sku, or holds it only as pending.
      listener.onIabPurchaseFinished(new IabResult(BillingResponseCode.ERROR, "Purchase of " + mPurchaseSku
            + " is not completed."), null);
   }

   /** Consumes the purchases one after another, then reports one result per purchase. */
   public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
      flagStartAsync("consume");
      // results also serves as the cursor: its size is the index of the next purchase to consume.
      consumeNext(purchases, new ArrayList<IabResult>(), listener);
   }

   private void consumeNext(final List<Purchase> purchases, final List<IabResult> results,
                            final OnConsumeMultiFinishedListener listener) {
      // An empty purchase list ends here at once, reporting two empty lists.
      if (results.size() == purchases.size()) {
         flagEndAsync();
         listener.onConsumeMultiFinished(purchases, results);
         return;
      }
      Purchase purchase = purchases.get(results.size());
      // Consumes one purchase at a time and recurses from its callback, so results keep the
      // purchase order; three purchases give three results, the first for the first purchase.
      mClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getToken()).build(),
            (r, token) -> {
               // A failed consume is recorded and the loop goes on, so it does not stop the
               // remaining purchases.
               results.add(result(r));
               consumeNext(purchases, results, listener);
            });
   }

   private void querySkuDetails(List<String> skus, com.android.billingclient.api.SkuDetailsResponseListener listener) {
      // An empty list answers OK with no details without asking Play, for example an inventory
      // query with no moreSkus and nothing owned.
      if (skus.isEmpty()) {
         listener.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
               new ArrayList<SkuDetails>());
         return;
      }
      mClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(new ArrayList<>(skus))
            .setType(SkuType.INAPP).build(), listener);
   }

   private void flagStartAsync(String operation) {
      // Only one operation may run because the purchase flow keeps its state in single fields
      // shared across callbacks.
      if (mAsyncInProgress) {
         throw new IllegalStateException("Can't start async operation (" + operation
               + ") because another async operation is in progress.");
      }
      mAsyncInProgress = true;
   }

   private static IabResult result(BillingResult r) {
      // Keeps the library's response code unchanged, so callers compare it with
      // BillingResponseCode values.
      return new IabResult(r.getResponseCode(), r.getDebugMessage());
   }

   private void logDebug(String message) {
      if (mDebugLog) {
         Logger.d(TAG, message);
      }
   }
}
