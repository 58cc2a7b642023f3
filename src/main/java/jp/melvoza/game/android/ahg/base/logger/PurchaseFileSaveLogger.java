/*
 * Records purchase results in purchase.log, keeping up to 1000 entries, each made of a timestamp,
 * the tag in angle brackets and an optional message line.
 */
package jp.melvoza.game.android.ahg.base.logger;

import android.content.Context;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * アイテム購入の決済結果ログを保存するクラスです。
 */

public class PurchaseFileSaveLogger extends FileSaveLogger {

	// *********************************************************
	// 定数宣言
	// *********************************************************
	protected static final String LOG_FILE_NAME = "purchase.log";
	/**
	 * Replaces the inherited default of 100 in the constructor.
	 */
	protected static final int LOG_LIMIT = 1000;


	/** コンストラクタ */
	public PurchaseFileSaveLogger() {
		super(LOG_FILE_NAME);

		// ログ最大数指定
		setLogLimit(LOG_LIMIT);

	}

	/**
	 * ログを追加する
	 * @param context	Activity のコンテキスト
	 * @param tag	ログのTAG
	 * @param message	ログメッセージ
	 */
	public void addLog(Context context, String tag, String message) {

		// Any Exception while building or saving the entry is caught and dropped, so it does not
		// reach the caller.
		try {
			String beforeLog = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).format(new Date());

			// タグ
			beforeLog += " <" + tag + ">";

			if (!TextUtils.isEmpty(message)) {
				// ログを整形
				beforeLog += ("\n" + message);
			}

			// ログの末端に改行コードを付加
			beforeLog += "\n";

			// The entry reads as time, " <tag>", then a newline and the message if one was given,
			// and ends with a newline.
			addLog(context, beforeLog);
		} catch (Exception e) {

		}

	}


}
