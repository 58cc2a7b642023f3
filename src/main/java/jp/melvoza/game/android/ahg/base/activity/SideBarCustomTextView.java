/*
 * Text view that paints its own string with an outline: a stroke pass with a shadow is drawn first
 * and a fill pass on top, both bold at size 30, starting 10 px from the left and centered
 * vertically. The string comes from setBarText and is kept apart from the TextView's own text,
 * which super.onDraw still draws. Only the XML constructor exists, so the paints are built during
 * inflation.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.melvoza.game.android.ahg.base.R;

/**
 * アウトラインつきテキストビュー
 *
 */
public class SideBarCustomTextView extends TextView {

	private Paint textPaint;
	private Paint strokePaint;
	private String txt = "";

	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public SideBarCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaint();
	}

	private void setPaint() {
		// 文字上のペイント
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(30);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(getResources().getColor(R.color.sidebar_cell_text_color));
		textPaint.setStrokeWidth(0);
		textPaint.setStyle(Paint.Style.FILL);

		// 文字アウトライン
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setTextSize(30);
        strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
		strokePaint.setColor(getResources().getColor(R.color.sidebar_cell_outline_color));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(4);
		strokePaint.setShadowLayer(1, 1, 1, getResources().getColor(R.color.sidebar_cell_shade_color));
	}

	public void setBarText(String text) {
		txt = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// An empty string skips both custom passes.
		if (txt.equals("")) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Ascent is negative, so textY is half the glyph height measured from center to baseline.
		// With ascent -28 and descent 7, textY = 10.5, and a 60 px tall view puts the baseline at
		// 30 + 10.5 = 40.5.
		float textY = (fm.ascent + fm.descent)* -1 / 2;
		float strokeY = textY + getHeight() / 2;
		// The stroke is drawn first so the fill covers its inner half, leaving only the outline
		// visible around the letters.
		canvas.drawText(txt, 10, strokeY, strokePaint);
		canvas.drawText(txt, 10, strokeY, textPaint);
	}

}
