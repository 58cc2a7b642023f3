package jp.melvoza.game.android.purchase.util;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;
import java.util.Map;

/**
 * What one inventory query found: the owned, unconsumed purchases and the product details, both
 * keyed by product id.
 */
public class Inventory {
   Map<String, Purchase> mPurchaseMap = new HashMap<>();
   Map<String, SkuDetails> mSkuMap = new HashMap<>();

   public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }

   public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

   public boolean hasSkuDetails(String sku) { return mSkuMap.containsKey(sku); }

   public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

   @Override
   public String toString() {
      return "Inventory(purchases:" + mPurchaseMap.values() + ", skuDetails:" + mSkuMap.values() + ")";
   }
}
