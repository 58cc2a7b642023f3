/*
 * Pairs a BillingResult with the list of billing-library purchases it came with, storing both
 * references as passed in and handing them back unchanged through the getters.
 */
package jp.melvoza.game.android.purchase.util;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public class PurchasesResult {
   BillingResult billingResult;
   List<com.android.billingclient.api.Purchase> purchasesList;

   public PurchasesResult(BillingResult result, List<com.android.billingclient.api.Purchase> purchases) {
      this.billingResult = result;
      this.purchasesList = purchases;
   }

   public BillingResult getBillingResult() { return this.billingResult; }

   public List<com.android.billingclient.api.Purchase> getPurchasesList() { return this.purchasesList; }
}
