/*
 * A LinearLayout that stretches its images once, on its first size change, and only when its
 * layout width is match_parent. The scale is the new width divided by the background's intrinsic
 * width. The background bitmap is replaced by a copy stretched vertically by that scale. Each
 * direct ImageView child gets its bitmap replaced by a copy scaled by the same factor in both
 * directions. Later size changes only run the superclass logic.
 */
package jp.melvoza.game.android.ahg.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

public class ExpandableImageLinearLayout extends LinearLayout {

    private static final String TAG = ExpandableImageLinearLayout.class.getSimpleName();

    private ArrayList<ImageView> mImageViewList = new ArrayList<ImageView>();

    /**
     * Set before the background and width checks, so a first call that returns early is never
     * retried for this instance.
     */
    private boolean isOnSizeChanged = false;

    public ExpandableImageLinearLayout(final Context context) {
        super(context);
    }

    public ExpandableImageLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void addImageView(final ImageView imageView) {
        mImageViewList.add(imageView);
    }

    public void removeImageView(final ImageView imageView) {
        // Loops until remove returns false, so every duplicate entry of the view is dropped, not
        // just the first.
        while (mImageViewList.remove(imageView)) {
        }
    }

    /**
     * サイズ変更イベントを受け取る個所
     * 背景のbitmapを縦に、子要素の<code>ImageView</code>に指定されたbitmapを縦横に伸張する。
     */
    @Override
    protected void onSizeChanged(final int width, final int height, final int oldw, final int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        LogUtil.d(TAG, "resizeBitmap() : width=" + width);

        if (isOnSizeChanged) {
            return;
        }

        isOnSizeChanged = true;

        final Drawable d = getBackground();
        // The background and each ImageView child's drawable must be BitmapDrawable instances,
        // because the casts below throw otherwise.
        if (null != d) {
            // 背景が指定されている(getBackgroundDrawable()をみてもよい)

            if (getLayoutParams().width != LayoutParams.FILL_PARENT) {
                // match_parent 以外の場合は処理しない
                return;
            }

            // 拡縮前のbitmap取得
            final Bitmap orgBmp = ((BitmapDrawable) d).getBitmap();
            // bitmapの元画像の大きさを取得(ベースの幅)
            final int orgWidth = d.getIntrinsicWidth();
            final int orgHeight = d.getIntrinsicHeight();
            // 幅の拡縮率
            final float scale = (float) width / (float) orgWidth;

            // postScale(1.0f, scale) leaves x unchanged, so with scale 2.0 a 540x300 background
            // becomes 540x600.
            final Matrix mtx = new Matrix();
            // x方向は拡大しない
            mtx.postScale(1.0f, scale);

            // Passing true filters the scaled pixels, which smooths the result.
            final Bitmap bmp =
                Bitmap.createBitmap(orgBmp, 0, 0, orgWidth, orgHeight, mtx, true);
            setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));

            for (int i = 0; i < getChildCount(); i++) {
                // Only direct children are checked, so ImageViews nested inside child layouts are
                // not resized.
                if (getChildAt(i) instanceof ImageView) {
                    final ImageView image = (ImageView) getChildAt(i);

                    LogUtil.d(TAG, "resizeBitmap() : ImageView!!!!!!");
                    final Bitmap orgImgBmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
                    // bitmapの元画像の大きさを取得(ベースの幅)
                    final int imgWidth = image.getDrawable().getIntrinsicWidth();
                    final int imgHeight = image.getDrawable().getIntrinsicHeight();
                    final Matrix drawMatrix = image.getImageMatrix();
                    // The view's own image matrix is cleared before scaling, so earlier transforms
                    // are not compounded into this one.
                    drawMatrix.reset();
                    // 初期化されるので設定が必要
                    drawMatrix.postScale(scale, scale);
                    LogUtil.d(TAG, "resizeBitmap() : imgWidth = " + String.valueOf(imgWidth)
                        + "px, imgHeight = " + String.valueOf(imgHeight) + "px");

                    LogUtil.d(TAG, "resizeBitmap() : widthScale = " + String.valueOf(scale));

                    // With scale 2.0, a 100x50 child bitmap becomes 200x100.
                    final Bitmap imgbmp =
                        Bitmap.createBitmap(orgImgBmp, 0, 0, imgWidth, imgHeight, drawMatrix, true);
                    image.setImageBitmap(imgbmp);
                    // Requests a redraw so the new bitmap is shown.
                    image.invalidate();

                }
            }
        }
    }

}
