/*
 * Scales the drawable uniformly through the image matrix so it covers the padded content area,
 * with no translation, so the top-left corner stays fixed and any overflow is cut off at the right
 * or bottom. Every constructor calls init to switch to MATRIX scaling. The matrix is recomputed
 * both in setFrame and after layout.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * This version of ImageView crops the image to the top, great for header images and many other use cases.
 * 
 */
public class TopCropImageView extends ImageView
{
    public TopCropImageView(Context context)
    {
        super(context);
        this.init();
    }
    
    public TopCropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.init();
    }
    
    public TopCropImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.init();
    }
    
    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.init();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        this.recomputeImgMatrix();
    }
    
    @Override
    protected boolean setFrame(int l, int t, int r, int b)
    {
        // At this point getWidth and getHeight still report the old frame; the call in onLayout
        // repeats the computation with the new size.
        this.recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }
    
    private void init()
    {
        this.setScaleType(ImageView.ScaleType.MATRIX);
    }
    
    private void recomputeImgMatrix()
    {
        final Drawable d = this.getDrawable();
        if (d == null)
        {
            return;
        }
        
        // setScale replaces whatever scale the matrix held before, and setImageMatrix applies the
        // result to the view.
        final Matrix matrix = this.getImageMatrix();
        final float scaleFactor;
        final int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
        final int height = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
        final int intrinsicWidth = d.getIntrinsicWidth();
        final int intrinsicHeight = d.getIntrinsicHeight();
        
        // Compares aspect ratios by cross-multiplying and picks the larger scale, so the image
        // covers the area. For example, image 100x200 in 300x300: 30000 > 60000 is false, so the
        // scale is 300/100 = 3, giving 300x600 with the bottom cropped.
        if (intrinsicWidth * height > intrinsicHeight * width)
        {
            scaleFactor = (float) height / intrinsicHeight;
        }
        else
        {
            scaleFactor = (float) width / intrinsicWidth;
        }
        
        matrix.setScale(scaleFactor, scaleFactor);
        this.setImageMatrix(matrix);
    }
}
