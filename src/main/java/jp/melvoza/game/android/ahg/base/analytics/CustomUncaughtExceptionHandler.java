/*
 * Keeps a log of crashes and non-fatal errors as encrypted, Base64-encoded text in the app-private
 * file internalUserData.dat, and installs itself as the default uncaught-exception handler for all
 * threads. start turns saving on and chains the new handler to the previous default handler.
 * uncaughtException writes the first crash through ExceptionFileSaveLogger and then always
 * delegates. saveException reads and decrypts the whole file, drops the old count header and trims
 * to the newest entries once about a hundred have built up. It then prepends a new count, appends
 * the timestamped stack trace and rewrites the file. The static isSave flag gates getExceptionLog,
 * saveException and the crash handler's logging; the other public helpers encrypt or decrypt log
 * text and write an encrypted copy to external storage.
 */
package jp.melvoza.game.android.ahg.base.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.melvoza.game.android.ahg.base.logger.ExceptionFileSaveLogger;
import jp.melvoza.game.android.ahg.base.util.CipherUtil;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.StorageUtil;

/**
 * 汎用的なExceptionハンドラ（%LocalDir%に保存）.
 */
public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CustomUncaughtExceptionHandler";

    /** INTERNAL_FILE_NAME. */
    private static final String INTERNAL_FILE_NAME = "internalUserData.dat";
    /** EXCEPTION_NUM_COUNTER. */
    private static final String EXCEPTION_NUM_COUNTER = "EXCEPTION_NUM_COUNTER";
    /** EXCEPTION_CURRENT_NUM. */
    private static final String EXCEPTION_CURRENT_NUM = "EXCEPTION_CURRENT_NUM";
    /** ContextHolder. */
    private static Context mContext;
    /** DefaultUncaught. */
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    /** 多重に処理された場合に検出して、無視させるためのフラグ. */
    private volatile boolean mCrashing = false;
    /** 内部にExceptionの保存をするかどうかのフラグ. */
    private static boolean isSave = false;

    /**
     * UTF8.
     */
    private static final String UTF8 = "UTF-8";
    /**
     * Sets a CustomUncaughtExceptionHandler as the DefaultUncaughtExceptionHandler.
     */
    private CustomUncaughtExceptionHandler(Context context) {
        // Stored in a static field that only uncaughtException reads; each start call replaces it.
        mContext = context;
        // Captured before start installs this handler, so it is the handler that was the default
        // beforehand, and it receives every crash after logging.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * @return isSave
     */
    public static boolean isSaveException() {
        return isSave;
    }

    /**
     * @param isSave boolean
     */
    public static void setSaveException(final boolean isSave) {
        // Also switched on by start; while it is false, saveException writes nothing,
        // getExceptionLog returns "" and the crash handler skips its file.
        CustomUncaughtExceptionHandler.isSave = isSave;
    }

    /**
     * 起動.
     * @param context Context
     */
    public static void start(Context context) {
        // Saving is enabled before the handler is installed, so saveException calls made from here
        // on write to the file.
        isSave = true;
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(context));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // After the first call, any further crash skips logging but still reaches the previous
            // handler below.
            if( !mCrashing ) {
                mCrashing = true;
                if (isSave && mContext != null && throwable != null) {
                    new ExceptionFileSaveLogger(INTERNAL_FILE_NAME).addLog(mContext, throwable);
                }
            }
        } finally {
            // In finally, so the previous handler runs even if logging throws; when there was no
            // previous handler, nothing more happens here.
            if (mDefaultUncaughtExceptionHandler != null) {
                mDefaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
            }
        }
    }

    /**
     * 外部ストレージへERROR LOGを保存しておく時に使う.
     * 名前は「internalUserData.dat」固定
     * @param context Context
     * @return 書き込むFileオブジェクト
     */
    public static File getExternalExceptionFile(Context context) {
        // Returns null when external storage is not writable, an existing file cannot be deleted,
        // the directory cannot be made, or creation fails or throws; otherwise it returns a fresh
        // empty file.
        if (StorageUtil.isExternalStorageWritable()) {
            String errlogpath = StorageUtil.getExternalStoragePath(context);
            final File file = new File(errlogpath, INTERNAL_FILE_NAME);
            //存在確認、存在して消せなかった場合終了.
            if (file.exists()) {
                // The old file is removed because createNewFile returns false for a file that
                // already exists.
                if (!file.delete()) {
                    return null;
                }
            }
            try {
                if (StorageUtil.makeDirectory(errlogpath)) {
                    if (file.createNewFile()) {
                        return file;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @param context Context
     * @return String
     */
    public static String getExceptionLog(Context context) {
        if (!isSave) {
            return "";
        }
        // Reading is left to ExceptionFileSaveLogger, under the same file name that saveException
        // writes.
        return new ExceptionFileSaveLogger(INTERNAL_FILE_NAME).getLog(context);
    }

    /**
     * @param context Context
     * @param throwable Throwable
     */
    public static void saveException(Context context, Throwable throwable) {
        if (!isSave) {
            return;
        }
        if (throwable == null) {
            return;
        }
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        // The full printed trace, including any causes, becomes the text stored for this entry.
        throwable.printStackTrace(printWriter);
        String stacktrace = result.toString();
        if (TextUtils.isEmpty(stacktrace)) {
            return;
        }
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).format(new Date());
        String dateSt = "##### " + date + " #####";
        String currentExceptionLog = "";
        long exCounter = 0;
        //既にログファイルを検査
        try {
            // When the file does not exist yet, openFileInput throws FileNotFoundException, which
            // is caught here, so the first save starts from an empty log with a counter of 0.
            currentExceptionLog = readExceptionFile(context);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        //ログがある場合
        if (!TextUtils.isEmpty(currentExceptionLog)) {
            if (currentExceptionLog.contains(EXCEPTION_CURRENT_NUM)) {
                //検索
                if (currentExceptionLog.split(EXCEPTION_CURRENT_NUM).length > 1) {
                    try {
                        exCounter = Long.valueOf(currentExceptionLog.split(EXCEPTION_CURRENT_NUM)[1]);
                    } catch (NumberFormatException | NullPointerException nex) {
                        LogUtil.e(TAG, "saveException() : exCounter can't read." + nex.getMessage());
                    }
                    //ログの最後の方から、保存したID以降のみを保存する. 無限増殖を逃れる.
                    currentExceptionLog = currentExceptionLog.substring(currentExceptionLog.lastIndexOf(EXCEPTION_CURRENT_NUM));
                }
            }
            //カウンターを減らす.
            if (currentExceptionLog.split(EXCEPTION_NUM_COUNTER).length
                                >= 100) {
                // A split length of 100 or more means at least 99 entries carry the counter
                // marker. The trim keeps the entries numbered exCounter-98 through exCounter,
                // which is 99 entries, so 100 remain once the new one is added. For example,
                // exCounter 150 keeps the log from counter (52) onward, and a counter of 0
                // searches for (-98), finds nothing and skips the trim.
                if (currentExceptionLog.contains(EXCEPTION_NUM_COUNTER)) {
                    //count-OverInfo.
                    int countID = currentExceptionLog.indexOf(EXCEPTION_NUM_COUNTER + "("
                                + (exCounter - 98) + ")");
                    //1つも残れない場合、何かおかしいのでそのまま動作継続.
                    if (countID >= 0) {
                        // The cut lands just after the "[ Exception Log ]" label of the first kept
                        // entry, so that label is put back in front.
                        currentExceptionLog = "[ Exception Log ]" + currentExceptionLog.substring(countID);
                    }
                }
            }
        }
        //最後にカウンターを追加してインクリメント.
        exCounter += 1;
        final String separateSt = StorageUtil.SEPARATOR;
        try {
            // The new count header goes in front of the kept log and the new entry, labeled with
            // the same number, at the end; for example, a previous count of 41 gives header and
            // entry number 42.
            final StringBuilder sb = new StringBuilder(currentExceptionLog);
            sb.insert(0, separateSt + "[ Number of Exceptions ] : " + EXCEPTION_CURRENT_NUM
                    + exCounter + EXCEPTION_CURRENT_NUM + separateSt);
            final String newErrorLog = sb.append("[ Exception Log ]")
                    .append(EXCEPTION_NUM_COUNTER).append("(")
                    .append(Long.toString(exCounter)).append(")")
                    .append(separateSt).append(dateSt).append(separateSt)
                    .append(stacktrace).append(separateSt).toString();
            // The file is rewritten as a whole, so anything trimmed above is dropped from storage.
            writeExceptionFile(context, newErrorLog);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * ERROR LOGを読み取るメソッド.
     * @param context Context
     * @return Error Message from Exception
     * @throws IOException Exception
     * @throws NullPointerException Exception
     */
    private static String readExceptionFile(final Context context) throws IOException, NullPointerException {
        final StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Lines are joined without breaks, which removes the line breaks that Base64.DEFAULT
            // inserted when the file was written, before the text is decoded.
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(INTERNAL_FILE_NAME)));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A decryption failure comes back as "", so an unreadable file is treated as empty and
        // replaced by the next save.
        return exceptionFileDecrypt(sb.toString());
    }

    /**
     * WRITE ERROR LOG.
     * @param context Context
     * @param errorLog String
     * @throws IOException Exception
     * @throws NullPointerException Exception
     */
    private static void writeExceptionFile(final Context context, final String errorLog) throws IOException, NullPointerException {
        BufferedOutputStream bos = null;
        try {
            // MODE_PRIVATE replaces any existing content instead of appending to it.
            bos = new BufferedOutputStream(context.openFileOutput(INTERNAL_FILE_NAME, Context.MODE_PRIVATE));
            bos.write(exceptionFileEncrypt(errorLog).getBytes(UTF8));
            bos.flush();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * エラーログの暗号化用メソッド.
     * @param plain String
     * @return String
     */
    public static String exceptionFileEncrypt(final String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            // Base64.DEFAULT output is text with line breaks, which matches the decode in
            // exceptionFileDecrypt.
            return Base64.encodeToString(CipherUtil.encryptString(plain), Base64.DEFAULT);
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception is occurred.", e);
            return "";
        }
    }

    /**
     * エラーログの復号・複号化用メソッド.
     * @param source String
     * @return String
     */
    public static String exceptionFileDecrypt(final String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        try {
            // Any failure, including bad Base64 or a decryption error, is logged and returns "".
            return new String(CipherUtil.decrypt(Base64.decode(source, Base64.DEFAULT)));
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception is occurred.", e);
            return "";
        }
    }

    /**
     * 外部ストレージへ暗号化してERROR LOGを保存しておく時に使う.
     * 名前は「internalUserData.dat」固定
     * @param context Context
     * @param source String
     * @return Fileオブジェクト
     */
    public static File writeExceptionFileWithEncrypt(final Context context, final String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        final File file = getExternalExceptionFile(context);
        if (file == null) {
            return null;
        }
        try {
            // Unlike the internal file, the encrypted bytes are written as they are, without
            // Base64.
            StorageUtil.writeFile(file, CipherUtil.encryptString(source));
        } catch (Exception e) {
            LogUtil.e(TAG, "Exception is occurred.", e);
            return null;
        }
        return file;
    }
}
