/*
 * Holds one set of inputs for a purchase step: the purchase list, the hosting activity, the
 * product ID list and a security key. Both constructors are package-private, so only code in this
 * package creates instances. There are no setters, so the values stay as the constructor received
 * them; the no-argument form leaves all four null.
 */
package jp.melvoza.game.android.purchase;

import android.app.Activity;

import java.util.List;

import jp.melvoza.game.android.purchase.util.Purchase;

/**
 * パラメータ情報を格納します。
 */
public class IabParameter {
	private List<Purchase>  purchaseList;
	private Activity        activity;
	private List<String>    productIds;
	private String          securityKey;
	
	/**
	 * コンストラクタ
	 */
	IabParameter() {
		super();
	}
	
	/**
	 * コンストラクタ
	 * 
	 */
	IabParameter(List<Purchase> purchases, Activity activity, List<String> productIds, String securityKey) {
		this.purchaseList = purchases;
		this.activity     = activity;
		this.productIds   = productIds;
		this.securityKey  = securityKey;
	}

	/**
	 * 持ち越し課金一覧を取得します。
	 *
	 * @return 受け取った持ち越し課金一覧を返します。
	 */
	public List<Purchase> getPurchaseList() {
		return purchaseList;
	}

	/**
	 * アクティビティを取得します。
	 *
	 * @return 受け取ったアクティビティを返します。
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * 商品ID一覧を取得します。
	 *
	 * @return 受け取った商品ID一覧を返します。
	 */
	public List<String> getProductIds() {
		return productIds;
	}

	public String getSecurityKey() {
		return securityKey;
	}

	@Override
	public String toString() {
		// Prints all four fields, the security key included, for logging and debugging.
		return "IabParameter [purchases=" + purchaseList
			 + ", activity=" + activity
			 + ", productIds=" + productIds
			 + ", securityKey=" + securityKey + "]";
	}
}
