package jp.melvoza.game.android.ahg.base.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;

/**
 * 画像管理クラス
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * "drawable" resource type identifier.
     */
    private static final String RES_DRAWABLE_FOLDER = "drawable";

    /**
     * 画像リサイズ
     */
    public static Bitmap resizeBitmap(Activity activity, String fileName) {

        if (activity == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        //***************************************
        // Bitmapデータのデコード
        //***************************************
        Resources r = activity.getApplication().getResources();
        // An unknown name gives id 0. The null check below handles the case where the decode
        // returns no bitmap.
        int id = r.getIdentifier(fileName, RES_DRAWABLE_FOLDER, activity.getPackageName());
        Bitmap srcBitmap = decodeResource(r, id);

        if (srcBitmap == null) {
            LogUtil.e(TAG, "resizeBitmap() : decodeResource is Null.");
            return null;
        }

        // 読み込んだ画像のdpサイズを取得
        float inDipW = srcBitmap.getWidth() / activity.getResources().getDisplayMetrics().density;
        float inDipH = srcBitmap.getHeight() / activity.getResources().getDisplayMetrics().density;

        //***************************************
        // リサイズ処理
        //***************************************
        float srcWidth = srcBitmap.getWidth();
        float srcHeight = srcBitmap.getHeight();

        // ディスプレイの取得
        Display disp = activity.getWindowManager().getDefaultDisplay();
        // 解像度の取得
        DisplayMetrics outMetrics = new DisplayMetrics();
        disp.getMetrics(outMetrics);

        float screenWidth = outMetrics.widthPixels;
        float screenHeight = outMetrics.heightPixels;

        // ディスプレイサイズをPNGデータのサイズで割って、横・縦方向の倍率を算出
        float widthScale = screenWidth / srcWidth;
        float heightScale = screenHeight / srcHeight;

        // イメージはそのままに、画像サイズだけ変更するオブジェクトを作成
        Matrix imgMatrix = new Matrix();

        // 横縦で倍率の低い方に合わせてPNGをリサイズ
        if (widthScale > heightScale) {

            // 縦方向の倍率を縦横に適用
            imgMatrix.postScale(/* x =    */heightScale,
                                /* y =    */heightScale);
        } else {
            // 横方向の倍率を縦横に適用
            imgMatrix.postScale(/* x =    */widthScale,
                                /* y =    */widthScale);
        }

        // オブジェクトの作成
        Bitmap newBitmap = createBitmap(srcBitmap, 0, 0, (int) srcWidth, (int) srcHeight, imgMatrix, true);

        // リサイズ後の画像のサイズを取得（デバッグ用）
        int dstWidth = newBitmap.getWidth();
        int dstHeight = newBitmap.getHeight();

        // バッファのリサイクル
        if (newBitmap != srcBitmap) {
            srcBitmap.recycle();
        }

        // PNG画像のサイズを出力
        LogUtil.d(TAG, "resizeBitmap() : density = " + activity.getResources().getDisplayMetrics().density);
        LogUtil.d(TAG, "resizeBitmap() : screenWidth = " + String.valueOf(screenWidth) + "px, screenHeight = " + String.valueOf(screenHeight) + "px");
        LogUtil.d(TAG, "resizeBitmap() : srcWidth = " + String.valueOf(srcWidth) + "px, srcHeight = " + String.valueOf(srcHeight) + "px");
        LogUtil.d(TAG, "resizeBitmap() : widthScale = " + String.valueOf(widthScale) + ", heightScale = " + String.valueOf(heightScale));
        LogUtil.d(TAG, "resizeBitmap() : dstWidth = " + String.valueOf(dstWidth) + "px, dstHeight = " + String.valueOf(dstHeight) + "px");

        return newBitmap;
    }

    /**
     * 画像リサイズ(倍率指定)
     *
     * @param activity   - アクティビティ
     * @param fileName   - 画像ファイル名
     * @param magnification - リサイズの倍率
     */
    public static Bitmap resizeBitmapByMagnification(Activity activity, String fileName, float magnification) {

        // Returns null for a missing activity or an empty name, like resizeBitmap.
        if (activity == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        ///////////////////////////////////////
        // Bitmapデータのデコード
        ///////////////////////////////////////
        Resources r = activity.getApplication().getResources();
        int id = r.getIdentifier(fileName, RES_DRAWABLE_FOLDER, activity.getPackageName());
        Bitmap srcBitmap = decodeResource(r, id);

        if (srcBitmap == null) {
            LogUtil.e(TAG, "resizeBitmapByMagnification() : decodeResource is Null.");
            return null;
        }

        ///////////////////////////////////////
        // リサイズ処理
        ///////////////////////////////////////
        float srcWidth = srcBitmap.getWidth();
        float srcHeight = srcBitmap.getHeight();

        // イメージはそのままに、画像サイズだけ変更するオブジェクトを作成
        Matrix imgMatrix = new Matrix();
        // サイズを倍率指定で変更
        imgMatrix.postScale(/* x =    */magnification,
                            /* y =    */magnification);

        // オブジェクトの作成
        Bitmap newBitmap = createBitmap(srcBitmap, 0, 0, (int) srcWidth, (int) srcHeight, imgMatrix, true);

        // リサイズ後の画像のサイズを取得（デバッグ用）
        int dstWidth = newBitmap.getWidth();
        int dstHeight = newBitmap.getHeight();

        // バッファのリサイクル
        if (newBitmap != srcBitmap) {
            srcBitmap.recycle();
        }

        // PNG画像のサイズを出力
        LogUtil.d(TAG, "resizeBitmapByMagnification() : resName : [" + fileName + "]");
        LogUtil.d(TAG, "resizeBitmapByMagnification() : srcWidth = " + String.valueOf(srcWidth) + "px, srcHeight = " + String.valueOf(srcHeight) + "px");
        LogUtil.d(TAG, "resizeBitmapByMagnification() : dstWidth = " + String.valueOf(dstWidth) + "px, dstHeight = " + String.valueOf(dstHeight) + "px");

        return newBitmap;
    }

    /**
     * 画像リサイズ時の倍率の算出
     *
     * @param activity
     * @param fileName
     * @return
     */
    public static float getImageMagnification(Activity activity, String fileName) {

        // 0 is the failure value, returned for bad arguments or a failed decode.
        float magnification = 0;

        if (activity == null || TextUtils.isEmpty(fileName)) {
            return magnification;
        }

        // 画像をスケーリングせずに読み込み
        Resources r = activity.getApplication().getResources();
        int id = r.getIdentifier(fileName, RES_DRAWABLE_FOLDER, activity.getPackageName());
        // Decoded without density scaling, so the sizes are the file's own pixels. resizeBitmap
        // decodes with scaling.
        Bitmap decodeResource = decodeResource(r, id, false);

        if (decodeResource == null) {
            LogUtil.e(TAG, "resizeBitmapByMagnification() : decodeResource is Null.");
            return magnification;
        }

        // 読み込んだPNG画像のサイズを取得
        float srcWidth = decodeResource.getWidth();
        float srcHeight = decodeResource.getHeight();
        // Only the dimensions are needed, so the bitmap is released at once.
        decodeResource.recycle();

        // ディスプレイの取得
        Display disp = activity.getWindowManager().getDefaultDisplay();
        // 解像度の取得
        DisplayMetrics outMetrics = new DisplayMetrics();
        disp.getMetrics(outMetrics);

        float screenWidth = outMetrics.widthPixels;
        float screenHeight = outMetrics.heightPixels;

        // ディスプレイサイズをPNGデータのサイズで割って、横・縦方向の倍率を算出
        float widthScale = screenWidth / srcWidth;
        float heightScale = screenHeight / srcHeight;

        // 横縦で倍率の低い方を設定する
        if (widthScale > heightScale) {
            magnification = heightScale;
        } else {
            magnification = widthScale;
        }

        // 画像リサイズ時の倍率を出力（デバッグ用）
        LogUtil.d(TAG, "getImageMagnification() : density = " + String.valueOf(activity.getResources().getDisplayMetrics().density));
        LogUtil.d(TAG, "getImageMagnification() : magnification = " + magnification);
        LogUtil.d(TAG, "getImageMagnification() : screenWidth = " + String.valueOf(screenWidth) + "px, screenHeight = " + String.valueOf(
                screenHeight) + "px");

        return magnification;
    }

    /**
     * Returns an immutable bitmap from subset of the source bitmap,
     * transformed by the optional matrix.  The new bitmap may be the
     * same object as source, or a copy may have been made.  It is
     * initialized with the same density as the original bitmap.
     * <p>If the source bitmap is immutable and the requested subset is the
     * same as the source bitmap itself, then the source bitmap is
     * returned and no new bitmap is created.
     * OutOfMemoryError が発生した際は、CrashReportManager 経由でログを送信
     *
     * @param source  The bitmap we are subsetting
     * @param x       The x coordinate of the first pixel in source
     * @param y       The y coordinate of the first pixel in source
     * @param width   The number of pixels in each row
     * @param height  The number of rows
     * @param m       Optional matrix to be applied to the pixels
     * @param filter  true if the source should be filtered.
     *                Only applies if the matrix contains more than just
     *                translation.
     * @return A bitmap that represents the specified subset of source
     * @throws IllegalArgumentException if the x, y, width, height values are
     *                                  outside of the dimensions of the source bitmap.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y,
                                      int width, int height, Matrix m, boolean filter) {
        Bitmap bmp = null;
        // After an OutOfMemoryError the failure is reported and one retry follows a GC request. A
        // second OutOfMemoryError reaches the caller.
        try {
            bmp = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        } catch (OutOfMemoryError e) {
            CrashReportManager.sendLogNonFatalException(e);
            System.gc();
            bmp = Bitmap.createBitmap(source, x, y, width, height, m, filter);
        }
        return bmp;
    }

    /**
     * Create a new immutable bitmap from a subset of the source bitmap.
     * The new bitmap may be the same object as source, or a copy may have been made.
     *
     * @param source The bitmap we are subsetting
     * @param x      The x coordinate of the first pixel in source
     * @param y      The y coordinate of the first pixel in source
     * @param width  The number of pixels in each row
     * @param height The number of rows
     * @return A copy of a subset of the source bitmap or the source bitmap itself.
     * @throws IllegalArgumentException if the x, y, width, height values are
     *                                  outside of the dimensions of the source bitmap.
     */
    public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height) {
        // No matrix and no filtering, so this is a plain crop.
        return createBitmap(source, x, y, width, height, null, false);
    }

    /**
     * Shorthand for <code>bitmap createBitmap(source, 0, 0, source.getWidth(),
     * source.getHeight())</code>.
     *
     * @param source The bitmap we are subsetting
     * @return A copy of a subset of the source bitmap or the source bitmap itself.
     */
    public static Bitmap createBitmap(Bitmap source) {
        // Covers the whole source bitmap.
        return createBitmap(source, 0, 0, source.getWidth(), source.getHeight());
    }

    /**
     * Decodes a Bitmap from the given resource (RGB_565, scaled).
     * OutOfMemoryError が発生した際は、CrashReportManager 経由でログを送信
     *
     * @param r       resource access.
     * @param idRsrc  R.drawable.* の値.
     */
    public static Bitmap decodeResource(Resources r, int idRsrc) {
        return decodeResource(r, idRsrc, true);
    }
    
    /**
     * Decodes a Bitmap from the given resource (RGB_565).
     * OutOfMemoryError が発生した際は、CrashReportManager 経由でログを送信
     *
     * @param r       resource access.
     * @param idRsrc  R.drawable.* の値.
     * @param inScaled  画像のリサイズを行うか
     */
    public static Bitmap decodeResource(Resources r, int idRsrc, boolean inScaled) {

        Bitmap bmp = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4 and has no alpha. For example,
        // 1000x1000 needs about 2 MB instead of 4 MB.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // When true, the image is scaled from the resource's density bucket to the screen density.
        // When false, the file's pixel size is kept.
        options.inScaled = inScaled;
        try {
            // The retry below reuses the same options, so it decodes with the same config and
            // scaling.
            bmp = BitmapFactory.decodeResource(r, idRsrc, options);
        } catch (OutOfMemoryError e) {
            // エラー情報をcrash reportに送信
            CrashReportManager.sendLogNonFatalException(e);
            System.gc();
            bmp = BitmapFactory.decodeResource(r, idRsrc, options);
        }
        return bmp;
    }
}
