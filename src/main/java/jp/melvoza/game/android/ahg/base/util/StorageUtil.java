/*
 * Helpers for app storage: checking and locating external storage, creating and deleting
 * directories, appending text or bytes to a File, and reading or replacing whole files in the
 * app's private internal storage. writeToFile and writeToInternal catch I/O failures, report them
 * through CrashReportManager and return false. readFromInternal returns null on failure, while the
 * writeFile overloads let the IOException reach the caller. Each stream is closed through
 * closeQuietly in a finally block, so a failed close is logged and reported but not thrown.
 */
package jp.melvoza.game.android.ahg.base.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;

/**
 * ストレージ関連のユーティリティークラス.
 *
 */

public class StorageUtil {
    public static final String TAG = "StorageUtil";

    /** 改行コード */
    public static final String SEPARATOR = System.getProperty("line.separator");

    public static boolean isExternalStorageWritable() {
        // SDCardがマウントされているか、取り外し不可のストレージか判定
        String state = Environment.getExternalStorageState();
        // True when the storage state is mounted, and also when the storage is built in and not
        // removable, whatever its state.
        return Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable();
    }

    public static String getExternalStoragePath(Context context) {
        // Files go into an "ex" subfolder of the app-specific external files directory. The path
        // ends with a slash so a file name can be appended directly.
        return context.getExternalFilesDir(null).getAbsolutePath() + "/ex/";
    }

    /**
     * ディレクトリを作成する.
     *
     * @param path
     * @return
     */
    public static boolean makeDirectory(String path) {
        boolean isCreationFile = false;

        File file = new File(path);
        // An existing path counts as success; otherwise mkdirs also creates any missing parent
        // directories.
        if (file.exists() || file.mkdirs()) {
            isCreationFile = true;
        }

        return isCreationFile;
    }

    /**
     * ファイルに文字列を書き込む.
     *
     * @param targetFile
     * @param contents
     * @return true:成功、false:失敗
     */
    public static boolean writeToFile(File targetFile, String contents) {
        // Empty or null contents return false without opening the file, so no empty file is
        // created.
        if (TextUtils.isEmpty(contents)) {
            return false;
        }

        try {
            // Appends to the file rather than replacing it; see writeFile.
            writeFile(targetFile, contents);
        } catch (IOException e) {
            e.printStackTrace();
            CrashReportManager.sendLogNonFatalException(e);
            return false;
        }

        return true;
    }

    /**
     * 内部ストレージからファイルを読む.
     *
     * @param internalFileName
     * @return 読み込んだファイルの文字列. 例外発生時はnull.
     */
    public static String readFromInternal(Context context, String internalFileName) {
        InputStreamReader inputStreamReader = null;

        try {
            StringBuilder stringbuilder = new StringBuilder();
            // Looks up the file by name in the app's private files directory and reads one char at
            // a time through the platform default charset.
            inputStreamReader = new InputStreamReader(context.openFileInput(internalFileName));
            int c;
            while ((c = inputStreamReader.read()) != -1) {
                stringbuilder.append((char) c);
            }

            return stringbuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "FileNotFoundException is occurred. " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "IOException is occurred. " + e.getMessage());
        } finally {
            closeQuietly(inputStreamReader);
        }

        // Reached only after an exception. Null therefore means the file was missing or
        // unreadable, while an existing empty file gives an empty string.
        return null;
    }

    /**
     * 内部ストレージのファイルへ文字列を書き込む.
     *
     * @param context
     * @param fileName
     * @param fileContent
     * @return true:成功、false:失敗
     */
    public static boolean writeToInternal(Context context, String fileName, String fileContent) {
        if (TextUtils.isEmpty(fileContent)) {
            return false;
        }

        try {
            // Unlike writeToFile, this replaces the file's whole contents, because openFileOutput
            // in MODE_PRIVATE truncates the file.
            writeInternal(context, fileName, fileContent);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "IOException is occurred", e);
            CrashReportManager.sendLogNonFatalException(e);
            return false;
        }

        return true;
    }

    /**
     * ゲーム固有のファイルであることを明示するためにファイル名にプレフィックスをつける
     *
     * @param fileName
     * @return
     */
    protected static String storageFileName(String fileName) {
        // The app-id prefix is applied first and the environment prefix wraps it. So "save.json"
        // becomes ENVIRONMENT + "_" + GAME_CODE + "_save.json".
        return appendEnvironmentPrefix(appendAppIdPrefix(fileName));
    }

    /**
     * ファイル名に環境種別のプレフィックスをつける.
     *
     * @param fileName ファイル名
     * @return プレフィックスの付いた後のファイル名
     */
    private static String appendEnvironmentPrefix(String fileName) {
        StringBuilder builder = new StringBuilder();

        builder.append(GamePlatformSetting.ENVIRONMENT).append("_").append(fileName);

        return builder.toString();
    }

    /**
     * ファイル名にゲームIDのプレフィックスをつける.
     *
     * @param fileName ファイル名
     * @return プレフィックスの付いた後のファイル名
     */
    private static String appendAppIdPrefix(String fileName) {
        StringBuilder builder = new StringBuilder();

        builder.append(GameSetting.GAME_CODE);

        builder.append("_").append(fileName);

        return builder.toString();
    }

    public static void writeFile(File targetFile, String fileContent) throws IOException {
        // The true flag opens the file in append mode, so repeated calls add to the end instead of
        // overwriting. The text is encoded as UTF-8.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile, true));
        try {
            bos.write(fileContent.getBytes("UTF-8"));

            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            CrashReportManager.sendLogNonFatalException(e);
            // wrap and re-throw
            throw new IOException(e);
        } finally {
            closeQuietly(bos);
        }
    }

    public static void writeFile(File targetFile, byte[] fileContent) throws IOException {
        // Same append-mode write as the String overload, with the bytes written as given.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile, true));
        try {
            bos.write(fileContent);

            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            CrashReportManager.sendLogNonFatalException(e);
            // wrap and re-throw
            throw new IOException(e);
        } finally {
            closeQuietly(bos);
        }
    }

    private static void writeInternal(Context context, String fileName, String fileContent) throws IOException {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            // getBytes() with no argument encodes with the platform default charset.
            fileOutputStream.write(String.valueOf(fileContent).getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            CrashReportManager.sendLogNonFatalException(e);
            // wrap and re-throw
            throw new IOException(e);
        } finally {
            closeQuietly(fileOutputStream);
        }
    }

    /**
     * Accepts null so finally blocks can call it even when opening the stream failed.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            CrashReportManager.sendLogNonFatalException(e);
            LogUtil.e(TAG, "IOException is occurred", e);
        }
    }

    public static void clearAppCache(Context context) {
        try {
            File cacheDir = context.getCacheDir();
            if (cacheDir != null && cacheDir.isDirectory()) {
                // Deletes the cache directory itself along with its contents, not only the files
                // inside it.
                deleteDirectory(cacheDir);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "clearAppCache() : Could not get cache dir.", e);
            e.printStackTrace();
            CrashReportManager.sendLogNonFatalException(e);
        }
    }

    /**
     * ディレクトリ内のファイルと共に、ディレクトリ自身を削除する。
     *
     * @param file
     * @return
     */
    public static boolean deleteDirectory(File file) {
        if (file == null) {
            return false;
        }

        // Children are removed depth-first before the directory itself, since File.delete fails on
        // a non-empty directory. The first failure returns false at once and leaves the remaining
        // entries in place.
        if (file.isDirectory()) {
            String[] children = file.list();
            for (String child : children) {
                boolean success = deleteDirectory(new File(file, child));
                if (!success) {
                    return false;
                }
            }
        }

        return file.delete();
    }
}
