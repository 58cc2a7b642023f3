/*
 * Turns encrypted audio stored as raw resources into plain files in the app cache directory, one
 * file per resource id, named by the id's decimal value. setExistDataInDir reads the whole
 * resource, decrypts it with CipherUtil's default key and IV, and writes it to the path from
 * getResourceFileInCache. isExistResourceDataInDir lets a caller skip that work when the file is
 * already there. Failures are logged through showErrorLog and reported as a null return.
 */
package jp.melvoza.game.android.ahg.base.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BGM/SE管理クラス
 */
public class BgmSeUtil {
	private static final String TAG = "BgmSeUtil";

    /**
     * 引数の resourceId に対応したキャッシュファイルを
     * キャッシュディレクトリ(cache/resourceId)に
     * File オブジェクトとして生成します
     * ファイルの保存有無や保存データについて、妥当性のチェックは行いません
     *
     * @param context Androidアプリのコンテキスト
     * @param resourceId /res/raw フォルダ内の暗号化済み音声データ
     * @return ResurceIDに合致したキャッシュファイルのFileオブジェクト
     */
	public static File getResourceFileInCache(Context context, int resourceId) {
		File file = null;
		File cacheDir = context.getCacheDir();
		if (cacheDir != null) {
			// Example: resource id 2131099648 maps to <cacheDir>/2131099648; a null cache
			// directory leaves the result null.
			String fullPath = cacheDir.getAbsolutePath() + "/" + resourceId;
			file = new File(fullPath);
		}
		
		return file;
	}
	
	/**
	 * 暗号化された resourceId が cache ディレクトリ配下に存在するか
	 * @param context - Activity or Service
	 * @param resourceId - R.raw.???
	 * @return 存在するかどうか
	 */
	public static boolean isExistResourceDataInDir(Context context, int resourceId) {
		File file = getResourceFileInCache(context, resourceId);
		// Only existence is checked, not the file's content or size.
		return file != null && file.exists();
	}
	
	/**
	 * エラーログを出力する
	 * @param tag
	 * @param message
	 * @param fileName
	 * @param resourceId
	 */
	private static void showErrorLog(String tag, String message, String fileName, int resourceId) {

		StringBuilder sb = new StringBuilder();
		sb.append(tag);
		sb.append(" : ");
		sb.append(message);
		// A null fileName or a resourceId of -1 leaves that part out; e.g. ("f()", "msg", null, 5)
		// logs "f() : msg : resourceId = 5" under this class's TAG.
		if (fileName != null) {
			sb.append(" : ");
			sb.append("path = ");
			sb.append(fileName);
		}
		if (resourceId != -1) {
			sb.append(" : ");
			sb.append("resourceId = ");
			sb.append(resourceId);
		}
		
		LogUtil.e(TAG, sb.toString());
	}
	
    /**
     * /res/raw フォルダ内の暗号化済み音声データから、cache ディレクトリに音声ファイルのデータを出力します
     * 
     * @param context
     * @param resourceId
     * @return 出力したファイル。失敗時は null
     */
	public static File setExistDataInDir(Context context, int resourceId) {
		
		//==============================================
		// /res/raw フォルダ内のデータ読み込み
		//==============================================
		InputStream in = null;
		BufferedOutputStream out = null;
		File outFile = null;
		byte[] encryptedData;
		int readCount;
		
        in = context.getResources().openRawResource(resourceId);
		
		// res/raw フォルダ内のファイルバッファの準備
		try {
			// The buffer is sized from available() and filled by a single read, so the whole
			// resource is expected in one call; readCount is checked below.
			encryptedData = new byte[in.available()];
		} catch (IOException e) {
            showErrorLog("setExistDataInDir()", "暗号化データの読み取り領域確保に失敗しました.", null, resourceId);
			return outFile;
		}

        // 暗号化データの読み取り
		try {
			readCount = in.read(encryptedData);
			in.close();
		} catch (IOException e) {
            showErrorLog("setExistDataInDir()", "暗号化データの読み込み中にエラーが発生しました.", null, resourceId);
			return outFile;
		}

        //==============================================
        // データの復号とキャッシュフォルダへの出力ファイルの準備
        //==============================================
        if(readCount > 0) {
            // Decryption runs outside the try blocks, so a CipherUtil failure reaches the caller
            // as IllegalStateException rather than as a null return.
            byte[] decryptedData = CipherUtil.decrypt(encryptedData);

            // 出力ファイルオブジェクトの取得
            outFile = getResourceFileInCache(context, resourceId);

            if (outFile != null) {
                try {
                    // 出力バッファの準備
                    out = new BufferedOutputStream(new FileOutputStream(outFile));
                    // 出力ファイルバッファへの書き込み
                    out.write(decryptedData, 0, decryptedData.length);
                    out.flush();
                } catch (FileNotFoundException e) {
                    showErrorLog("setExistDataInDir()", "キャッシュディレクトリの出力ファイルのオープンに失敗しました.", outFile.getAbsolutePath(), resourceId);
                    // Opening failed, so nothing was written and nothing is deleted; the finally
                    // block still runs before null is returned.
                    return null;
                } catch (IOException e) {
                    showErrorLog("setExistDataInDir()", "キャッシュディレクトリの出力ファイルの書き込みに失敗しました.", outFile.getAbsolutePath(), resourceId);
                    // A failed write could leave a truncated file that isExistResourceDataInDir
                    // would accept, so it is removed.
                    outFile.delete();
                    return null;
                } catch (Exception e) {
                    showErrorLog("setExistDataInDir()", "予期せぬ例外が発生しました.", outFile.getAbsolutePath(), resourceId);
                    outFile.delete();
                    return null;
                } finally {
                    //==============================================
                    // リソースの開放
                    //==============================================
                    // 出力ファイルのバッファのクローズ
                    if (out != null) {
                        try {
                            // Closing also flushes; a failure here is only logged, and the file is
                            // still returned.
                            out.close();
                        } catch (IOException e) {
                            showErrorLog("setExistDataInDir()", "キャッシュディレクトリの出力ファイルのクローズに失敗しました.", outFile.getAbsolutePath(), resourceId);
                        }
                    }
                }
            }else{
                showErrorLog("setExistDataInDir()", "キャッシュディレクトリの出力ファイルオブジェクトの取得に失敗しました.", null, resourceId);
            }
        }else{
            showErrorLog("setExistDataInDir()", "キャッシュディレクトリのファイルの読み込みに失敗しました.", null, resourceId);
        }

		return outFile;
	}

}
