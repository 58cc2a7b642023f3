/*
 * Static methods that return fixed Japanese texts for the coin purchase screens: error messages,
 * dialog titles and button labels, an amount warning, and a success notice. Most error texts end
 * with a bracketed {0} placeholder in MessageFormat style, so a caller fills in the detail value
 * there. The class keeps no state, and each call builds and returns a new string.
 */
package jp.melvoza.game.android.purchase.res;

/**
 * 課金で使用する文字列の一括取得クラス。
 * 
 */
public class RString {
	/**
	 * The private constructor stops instances from being made, so callers use only the static
	 * methods.
	 */
	private RString() {

	}

	/**
	 * The shared Play Store advice from clearGooglePlayApp sits between the retry sentence and the
	 * placeholder line, so {0} stays last.
	 */
	public static String errorOtherRetry() {
		return "エラーが発生しました。通信状態の良いところで、アプリを再起動して再度お試しください。\n" + clearGooglePlayApp() + "\n[{0}]";
	}

	public static String errorUserDiffer() {
		return "エラーが発生しました。\n購入したユーザと異なります\n[{0}]";
	}

	/**
	 * Uses the same layout as errorOtherRetry: the main message, then the Play Store advice, then
	 * the {0} line.
	 */
	public static String errorGooglePurchase() {
		return "Google決済に失敗しました。\n通信状態の良いところで、アプリを再起動して再度お試しください。\n" + clearGooglePlayApp() + "\n[{0}]";
	}

	public static String errorGoogleSetup() {
		return "お使いの端末のGoogleアカウント設定が認識できません。端末に有効なGoogleアカウントを設定し、GooglePlayストアアプリを更新してください。\n[{0}]";
	}

	public static String errorNetworkRetry() {
		return "ネットワークエラーが発生しました。\n通信状態の良いところで、再度お試しください。\n[{0}]";
	}

	public static String errorOtherInquiry() {
		return "エラーが発生しました。\n管理者にお問い合わせください。\n[{0}]";
	}

	public static String errorInvalidParameter() {
		return "入力内容に誤りがあります。\n[{0}]";
	}

	public static String errorForbiddenAccount() {
		return "現在のアカウントは使用できません。管理者にお問い合わせください。\n[{0}]";
	}

	public static String errorPurchaseLimit() {
		return "１ヶ月あたりの購入限度額を超過しています。\n[{0}]";
	}

	public static String errorMaintenance() {
		return "現在メンテナンスによりサービスがご利用できない状態です。メンテナンス終了後に再度お試しください。\n[{0}]";
	}

	public static String errorNotExistBirthday() {
		return "年齢確認が完了しておりません。\n誕生日を登録してください。\n[{0}]";
	}

	public static String errorGrant() {
		return "コイン付与に失敗しました。\n通信状態の良いところで、アプリを再起動して再度お試しください。\n[{0}]";
	}

	/**
	 * This text is private and is never returned alone. Only errorOtherRetry and
	 * errorGooglePurchase append it to their messages.
	 */
	private static String clearGooglePlayApp() {
		return "コイン購入中にこのエラーが発生した場合、設定>アプリからGooglePlayストアアプリの「データを削除」を実行し、GooglePlayストアアプリを再起動すると解決することがあります。";
	}

	public static String dialogTitleError() {
		return "エラー";
	}

	public static String purchaseDialogCloseButton() {
		return "閉じる";
	}

	public static String successCoinPurchase() {
		return "コイン購入が完了しました。";
	}

	public static String errorUserNotFound() {
		return "ユーザーが見つかりませんでした。\n管理者にお問い合わせください。\n[{0}]";
	}

	public static String errorUserBlocked() {
		return "ユーザーがブロックされています。\n管理者にお問い合わせください。\n[{0}]";
	}

	public static String errorInsufficient() {
		return "残高が不足しています。\n[{0}]";
	}

	public static String errorPurchaseAccount() {
		return "現在この口座は無効になっています。\n[{0}]";
	}

	public static String errorUnauthorized() {
		return "認証に失敗しました。\n通信状態の良いところで、アプリを再起動して再度お試しください。\n[{0}]";
	}

	public static String errorOverflowing() {
		return "保有できるコインの残高の上限を超過しています。\n[{0}]";
	}

	public static String errorAlreadyExchanged() {
		return "指定されたアカウントはすでにご利用済みです。\n[{0}]";
	}

	public static String amountAlertTitle() {
		return "購入額確認";
	}

	/**
	 * Here {0} sits inside the sentence instead of on a closing line, and it takes the monthly yen
	 * amount that is shown before the words for tax included.
	 */
	public static String amountAlertMessage() {
		return "この購入を行うことで1ヶ月の購入が{0}円（税込）を超えます。購入を続けますか？";
	}

	public static String amountAlertButtonOK() {
		return "続ける";
	}

	public static String amountAlertButtonCancel() {
		return "やめる";
	}
}
