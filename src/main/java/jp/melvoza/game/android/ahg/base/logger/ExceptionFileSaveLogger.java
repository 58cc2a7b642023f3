/*
 * Turns a Throwable into a timestamped stack-trace entry and stores it through the inherited
 * encrypted, size-limited log file.
 */
package jp.melvoza.game.android.ahg.base.logger;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 例外の出力をファイルに保存するクラスです。
 */

public class ExceptionFileSaveLogger extends FileSaveLogger {

	/** コンストラクタ */
	public ExceptionFileSaveLogger(String logFileName) {
		super(logFileName);

	}

	/**
	 * ログを追加します。
	 * @param context Activity のコンテキスト
	 * @param throwable 例外オブジェクト
	 */
	public void addLog(Context context, Throwable throwable) {
		if (throwable == null) {
			return ;
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// printStackTrace writes the full trace, including any cause chain, into the StringWriter
		// so it can be saved as one entry.
		throwable.printStackTrace(pw);

		String exceptionLog = sw.toString();

		// Puts the current local time, as year/month/day hour:minute:second, on its own line
		// before the trace.
		addLog(
				context,
				new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).format(new Date()) + "\n"
						+ exceptionLog);
	}

}
