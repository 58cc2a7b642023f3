/*
 * Describes one purchasable item: its ID, paid and earned coin counts, yen price, and an optional
 * Purchase object. The no-arg constructor leaves every field null. The full constructor boxes the
 * three int values and stores the ID and Purchase exactly as given. There are no setters, so a
 * Product does not change after it is built.
 */
package jp.melvoza.game.android.purchase.result;

import jp.melvoza.game.android.purchase.util.Purchase;

/**
 * 商品情報インスタンスクラス
 * 商品情報の取得用に利用する。
 * 商品購入情報インスタンスを有する。
 * 
 */
public class Product {
	private String productId; // 課金アイテムID
	private Integer paidAmount; // 購入コイン数
	private Integer earnedAmount; // 獲得コイン数
	private Integer priceJPY; // 日本円の金額
	/**
	 * The constructor stores whatever Purchase it is given, null included, so getPurchase can
	 * return null.
	 */
	private Purchase purchase; // 商品購入情報インスタンス

	/**
	 * コンストラクタ
	 */
	public Product() {
		// NOP
	}

	public Product(final String productId, final int paidAmount, final int earnedAmount, final int priceJPY,
			final Purchase purchase) {
		this.productId = productId;
		this.paidAmount = paidAmount;
		this.earnedAmount = earnedAmount;
		this.priceJPY = priceJPY;
		this.purchase = purchase;
	}

	public String getProductId() {
		return this.productId;
	}

	public Integer getPaidAmount() {
		return this.paidAmount;
	}

	public Integer getEarnedAmount() {
		return this.earnedAmount;
	}

	public Integer getPriceJPY() {
		return this.priceJPY;
	}

	// 商品購入情報インスタンスを返す
	public Purchase getPurchase() {
		return this.purchase;
	}

	@Override
	public String toString() {
		// The purchase is written through string concatenation, which prints null for a missing
		// Purchase instead of throwing.
		return "Product [" + "productId=" + productId + ", paidAmount=" + paidAmount + ", earnedAmount="
				+ earnedAmount + ", priceJPY=" + priceJPY + ", purchase=" + purchase + "]";
	}
}
