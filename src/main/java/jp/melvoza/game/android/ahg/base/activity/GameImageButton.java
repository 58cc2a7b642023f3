/*
 * Image button that darkens its image and background while pressed, and can gray itself out when
 * disabled. Each constructor reads XML attributes through initialize and then installs the touch
 * listener, so the highlight flag and mode are set before any touch arrives. The listener applies
 * a translucent black color filter on ACTION_DOWN and clears it when the gesture ends, returning
 * false so normal click handling still runs. setEnabledWithGrayScale swaps in a shared static
 * grayscale filter, and re-enabling clears whatever filter is set.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import jp.melvoza.game.android.ahg.base.R;

public class GameImageButton extends ImageButton {
	// グレースケールにするフィルター
	private static final ColorMatrixColorFilter grayScaleFilter;
	static {
		// All three color rows use the same weights, so red, green and blue come out equal (gray),
		// and the -50 offset darkens each channel; the alpha row passes alpha through unchanged.
		ColorMatrix colorMatrix = new ColorMatrix(new float[]{
				0.213f, 0.715f, 0.072f, 0.0f, -50.0f,
				0.213f, 0.715f, 0.072f, 0.0f, -50.0f,
				0.213f, 0.715f, 0.072f, 0.0f, -50.0f,
				0.000f, 0.000f, 0.000f, 1.0f, 0.0f
		});
		// Built once in the static block and shared by every instance.
		grayScaleFilter = new ColorMatrixColorFilter(colorMatrix); 
	};
	
	// 暗くするのか決定するフラグ
	private boolean isAutoHighlight = true;
	// 暗くするモード
	private PorterDuff.Mode highlightMode = PorterDuff.Mode.CLEAR;
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public GameImageButton(Context context) {
		super(context);
		initialize(null);
		this.setTouchEvent();
	}

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public GameImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
		this.setTouchEvent();
	}
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public GameImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(attrs);
		this.setTouchEvent();
	}

	/**
	 * タッチ時に画像を暗くするか否かをセットする
	 */
	public void setIsAutoHighlight(boolean isAutoHighlight) {
		this.isAutoHighlight = isAutoHighlight;
	}
	
	/**
	 * タッチ時に暗くするモードをセットする
	 * @param highlightMode
	 */
	public void setHighlightMode(PorterDuff.Mode highlightMode) {
		this.highlightMode = highlightMode;
	}
	
	/**
	 * XML属性から設定を読み込む
	 * @param attrs
	 */
	private void initialize(AttributeSet attrs) {
		// With attributes, the mode comes from the XML value (default 0, which is DARKEN); without
		// them it is DARKEN directly. So the CLEAR field default only survives through an
		// out-of-range XML value or setHighlightMode.
		if (attrs != null) {
			TypedArray attrArray = getContext().obtainStyledAttributes(attrs, R.styleable.GameImageButton);
			isAutoHighlight = attrArray.getBoolean(R.styleable.GameImageButton_isAutoHighlight, true);
			int modeNum = attrArray.getInt(R.styleable.GameImageButton_highlightMode, 0);
			highlightMode = this.getPorterDuffMode(modeNum);
			attrArray.recycle();
		} else {
			highlightMode = PorterDuff.Mode.DARKEN;
		}
	}
	
	/**
	 * タッチイベントをセットする
	 */
	public void setTouchEvent() {
		// 画像を暗くする操作
		this.setOnTouchListener(new OnTouchListener() {
			// A view holds one OnTouchListener, so setting another touch listener on this button
			// replaces the highlight behavior.
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					// With highlighting off nothing is filtered; the later up event still clears
					// filters, which then has no effect.
					if (!GameImageButton.this.isAutoHighlight) {
						return false;
					}
					
					ImageButton imageButton = (ImageButton)view;
					
					// 画像にも適用
					if (imageButton.getDrawable() != null) {
						// The mode is read at touch time, so a setHighlightMode call takes effect
						// on the next press.
						imageButton.getDrawable().setColorFilter(0x44000000, highlightMode);
					}
					// 背景にも適用
					if (imageButton.getBackground() != null) {
						imageButton.getBackground().setColorFilter(0x44000000, highlightMode);
					}
					imageButton.invalidate();
					
					break; // ACTION_DOWN
				case MotionEvent.ACTION_CANCEL:
				// Every way a gesture can end removes both filters, so the darkening never
				// outlasts the touch.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
					ImageButton imageButton2 = (ImageButton)view;
					if (imageButton2.getDrawable() != null) {
						imageButton2.getDrawable().clearColorFilter();
					}
					if (imageButton2.getBackground() != null) {
						imageButton2.getBackground().clearColorFilter();
					}
					imageButton2.invalidate();
					break; // ACTION_UP
				}
				
				// イベントは消費しない
				return false;
			}
		});
	}
	
	/**
	 * 属性値をPorterDuff.Modeに変換する
	 * @param number
	 * @return
	 */
	private PorterDuff.Mode getPorterDuffMode(int number) {
		PorterDuff.Mode mode;
		// 0 maps to DARKEN and 1 to SRC_ATOP; any other value falls back to CLEAR.
		switch(number) {
		case 0:
			mode = PorterDuff.Mode.DARKEN;
			break;
		case 1:
			mode = PorterDuff.Mode.SRC_ATOP;
			break;
		default:
			mode = PorterDuff.Mode.CLEAR;
		}
		
		return mode;
	}
	
	/**
	 *有効無効を設定可能、かつグレースケール対応
	 */
	public void setEnabledWithGrayScale(boolean enabled) {
		// 標準の setEnabled()を呼び出すほかは、カラーフィルタの設定のみ行う。
		super.setEnabled(enabled);

		// 画像にも適用
		if (this.getDrawable() != null) {
			// Re-enabling removes the filter entirely rather than restoring an earlier one.
			if (enabled) {
				this.getDrawable().clearColorFilter();
			} else {
				this.getDrawable().setColorFilter(grayScaleFilter);
			}
		}
		// 背景にも適用
		if (this.getBackground() != null) {
			if (enabled) {
				this.getBackground().clearColorFilter();
			} else {
				this.getBackground().setColorFilter(grayScaleFilter);
			}
		}
		this.invalidate();
	}
}
