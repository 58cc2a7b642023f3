/*
 * Pairs an item type string with a Play Billing library Purchase and forwards each getter to the
 * wrapped object, so callers read order id, token, state, JSON and signature through this one
 * type.
 */
package jp.melvoza.game.android.purchase.util;

public class Purchase {
   String mItemType;
   com.android.billingclient.api.Purchase mPurchase;

   public Purchase(String itemType, com.android.billingclient.api.Purchase purchase) {
      this.mItemType = itemType;
      this.mPurchase = purchase;
   }

   public String getItemType() { return mItemType; }

   public String getOrderId() { return mPurchase.getOrderId(); }

   public String getPackageName() { return mPurchase.getPackageName(); }

   /**
    * Returns only the first SKU, so the wrapped purchase must list at least one; get(0) on an
    * empty list throws.
    */
   public String getSku() { return mPurchase.getSkus().get(0); }

   public long getPurchaseTime() { return mPurchase.getPurchaseTime(); }

   public int getPurchaseState() { return mPurchase.getPurchaseState(); }

   public String getToken() { return mPurchase.getPurchaseToken(); }

   public String getOriginalJson() { return mPurchase.getOriginalJson(); }

   public String getSignature() {
      return mPurchase.getSignature();
   }

   @Override
   public String toString() {
      return "Purchase(type:" + mItemType + "):" + mPurchase.getOriginalJson();
   }

}
