/*
 * Keeps a rolling list of text entries in one internal-storage file, saved as Base64 of
 * CipherUtil-encrypted text with the entries joined by delimiter_. Each addLog reads and decodes
 * the whole file, splits it back into entries, drops the oldest when the limit is reached, appends
 * the new entry and rewrites the file. getLog reads the same file and numbers the entries for
 * display. The delimiter must stay the same between writes and reads, and an entry containing it
 * would split into several on the next read.
 */
package jp.melvoza.game.android.ahg.base.logger;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.melvoza.game.android.ahg.base.util.CipherUtil;
import jp.melvoza.game.android.ahg.base.util.StorageUtil;

/**
 * ファイルにログを暗号化して保存するクラスです。
 */

public class FileSaveLogger {
	protected String logFileName_;
	/**
	 * Used both to join entries for writing and, as a regular expression, to split them on
	 * reading.
	 */
	protected String delimiter_ = "\n####################################################################################################\n";
	protected int logLimit_ = 100;

	/** コンストラクタ */
	public FileSaveLogger(String logFileName) {
		logFileName_ = logFileName;
	}

	/** ログの区切り文字列をセットします。 */
	public void setDelimiter(String delimiter) {
		delimiter_ = delimiter;

	}

	/** 最大ログ数をセットします。 */
	public void setLogLimit(int logLimit) {
		this.logLimit_ = logLimit;
	}

	/** ログを追加します。 */
	public void addLog(Context context, String log) {
		if (TextUtils.isEmpty(log)) {
			return;
		}

		String logFileName = logFileName_;

		List<String> logs = readLogFile(context, logFileName);

		// Only one entry is removed per call; for example, with limit 100 and 100 stored, index 0
		// is dropped and 100 remain after the add.
		if (logs.size() >= logLimit_) {
			logs.remove(0);
		}

		logs.add(log);

		writeLogFile(context, logFileName, logs);
	}

	/** ログを取得します。 */
	public String getLog(Context context) {
		List<String> logs = readLogFile(context, logFileName_);

		StringBuilder sb = new StringBuilder();
		int count = 1;
		for (String log : logs) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			// Pads the counter to the digit count of logLimit_: limit 100 gives width 3, so
			// entries read [001], [002] and so on.
			sb.append("[")
					.append(String.format("%1$0" + String.valueOf(logLimit_).length() + "d", count))
					.append("]")
					.append(" ")
					.append(log);
			count++;
		}

		return sb.toString();
	}

	/** ログファイルを読み取ります。 */
	protected List<String> readLogFile(Context context, String logFileName) {

		String encodedLog = StorageUtil.readFromInternal(context, logFileName);
		String log = "";
		// A missing file (null) skips decryption, and the empty string yields an empty list.
		if (encodedLog != null) {
			log = new String(CipherUtil.decrypt(Base64.decode(encodedLog, Base64.DEFAULT)));
		}
		return separate(
				log,
				delimiter_);
	}

	/** ログ文字列を分離します。 */
	protected List<String> separate(String str, String separator) {
		List<String> ret = new ArrayList<String>();

		if (!TextUtils.isEmpty(str)) {
			// split treats the separator as a regular expression and drops trailing empty strings.
			ret.addAll(Arrays.asList(str.split(separator)));
		}

		return ret;
	}

	/** ログをファイルに書き込みます。 */
	protected void writeLogFile(Context context, String logFileName, List<String> logs) {
		StorageUtil.writeToInternal(
				context,
				logFileName,
				Base64.encodeToString(CipherUtil.encryptString(join(logs, delimiter_)), Base64.DEFAULT));
	}

	/** リストをデリミタ付で結合します。 */
	protected String join(List<String> list, String delim) {
		StringBuilder sb = new StringBuilder();

		for (String item : list) {
			if (sb.length() > 0) {
				sb.append(delim);
			}
			sb.append(item);
		}

		return sb.toString();
	}

}
