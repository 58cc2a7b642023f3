/*
 * Holds three coin counts for a balance: purchased, earned and additional. The no-arg constructor
 * leaves all of them null. The other constructor boxes its three int arguments into them. The
 * class has no setters, so the values are fixed once it is built, and toString prints null for any
 * count that was never set.
 */
package jp.melvoza.game.android.purchase.result;

/**
 * 残高情報データクラス。 残高情報を保持する。
 * 
 */
public class Balance {
	private Integer purchasedBalance; // 購入したコイン数
	private Integer earnedBalance; // 獲得したコイン数
	private Integer additionalBalance; // 付与コイン数

	/**
	 * コンストラクタ
	 */
	public Balance() {
		// NO OPERATION
	}

	/**
	 * コンストラクタ
	 * 
	 * @param purchasedBalance
	 *            購入したコイン数
	 * @param earnedBalance
	 *            獲得したコイン数
	 * @param additionalBalance
	 *            付与コイン数
	 */
	public Balance(final int purchasedBalance, final int earnedBalance, final int additionalBalance) {
		this.purchasedBalance = purchasedBalance;
		this.earnedBalance = earnedBalance;
		this.additionalBalance = additionalBalance;
	}

	/**
	 * This getter and the two below return Integer, so they give null rather than 0 after the
	 * no-arg constructor.
	 */
	public Integer getPurchasedBalance() {
		return this.purchasedBalance;
	}

	public Integer getEarnedBalance() {
		return this.earnedBalance;
	}

	public Integer getAdditionalBalance() {
		return this.additionalBalance;
	}

	@Override
	public String toString() {
		return "Balance [" + "purchasedBalance=" + purchasedBalance + ", earnedBalance=" + earnedBalance
				+ ", additionalBalance=" + additionalBalance + "]";
	}
}
