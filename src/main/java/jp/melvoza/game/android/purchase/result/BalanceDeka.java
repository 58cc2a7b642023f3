/*
 * Holds an account balance, three coin counts (purchased, earned and bonus), and closed and
 * disabled flags. The no-arg constructor leaves the Integer fields null and the boolean flags
 * false. The full constructor boxes its int arguments and takes both flags. The class has no
 * setters, so a value stays as it was built.
 */
package jp.melvoza.game.android.purchase.result;

/**
 * 残高情報データクラス。 残高情報を保持する。
 * 
 */
public class BalanceDeka {
  private Integer balance; // 口座残高
  private Integer purchasedBalance; // 購入したコイン数
  private Integer earnedBalance; // 獲得したコイン数
  private Integer bonusBalance; // ボーナスコイン数
  /**
   * The two flags are primitive booleans, so an instance built with the no-arg constructor reports
   * an open, enabled account.
   */
  private boolean closed; // 口座閉鎖の有無
  private boolean disabled; // 口座無効の有無

  /**
   * コンストラクタ
   */
  public BalanceDeka() {
    // NO OPERATION
  }

  /**
   * コンストラクタ
   * @param balance 口座残高
   * @param purchasedBalance 購入したコイン数
   * @param earnedBalance 獲得したコイン数
   * @param bonusBalance ボーナスコイン数
   * @param closed 口座閉鎖の有無
   * @param disabled 口座無効の有無
   */
  public BalanceDeka(final int balance,final int purchasedBalance, final int earnedBalance, final int bonusBalance,
    final boolean closed, final boolean disabled) {
    this.balance = balance;
    this.purchasedBalance = purchasedBalance;
    this.earnedBalance = earnedBalance;
    this.bonusBalance = bonusBalance;
    this.closed = closed;
    this.disabled = disabled;
  }

  public Integer getBalance() {
    return this.balance;
  }

  public Integer getPurchasedBalance() {
    return this.purchasedBalance;
  }

  public Integer getEarnedBalance() {
    return this.earnedBalance;
  }

  public Integer getBonusBalance() {
    return this.bonusBalance;
  }

  public boolean isClosed() {
    return this.closed;
  }

  public boolean isDisabled() {
    return this.disabled;
  }

  @Override
  public String toString() {
    // The prefix is "Balance [", the same one Balance uses, so log lines from the two types start
    // alike and differ only in their field lists.
    return "Balance [" + "balance=" + balance  + ", purchasedBalance=" + purchasedBalance + ", earnedBalance="
      + earnedBalance
      + ", bonusBalance=" + bonusBalance + ", closed=" + closed + ", disabled=" + disabled + "]";
  }
}
