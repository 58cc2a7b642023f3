/*
 * Holds one item's exchange amounts as two Integer coin counts, paid and earned. They are null
 * after the no-arg constructor and boxed from ints by the other one. There are no setters, so the
 * values are fixed once the object is built.
 */
package jp.melvoza.game.android.purchase.result;

/**
 * 或る商品の交換情報。
 * 
 */
public class Exchange {
	private Integer paidAmount; // 購入したコイン数
	private Integer earnedAmount; // 獲得したコイン数

	/**
	 * コンストラクタ
	 */
	public Exchange() {
		// NO OPERATION
	}

	/**
	 * コンストラクタ
	 * 
	 * @param paidAmount
	 *            購入したコイン数
	 * @param earnedAmount
	 *            獲得したコイン数
	 */
	public Exchange(final int paidAmount, final int earnedAmount) {
		this.paidAmount = paidAmount;
		this.earnedAmount = earnedAmount;
	}

	public Integer getPaidAmount() {
		return this.paidAmount;
	}

	public Integer getEarnedAmount() {
		return this.earnedAmount;
	}

	@Override
	public String toString() {
		return "Exchange [" + "paidAmount=" + paidAmount + ", earnedAmount=" + earnedAmount + "]";
	}
}
