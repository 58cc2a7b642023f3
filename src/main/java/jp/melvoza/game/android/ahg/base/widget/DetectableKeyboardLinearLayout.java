/*
 * A LinearLayout that reports soft keyboard show and hide events to one listener. Each measure
 * pass compares the height it is offered with its current height, and a non-zero difference posts
 * a check. The check reports shown when the difference exceeds 200 pixels and the input method is
 * accepting text, and reports hidden otherwise. Nothing is reported until setListener has been
 * called.
 */
package jp.melvoza.game.android.ahg.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * ソフトキーボードが表示されたかどうかのイベントを取得する。
 */
public class DetectableKeyboardLinearLayout extends LinearLayout {
    private static final String TAG = DetectableKeyboardLinearLayout.class.getSimpleName();

    private static final int MIN_KEYBOARD_HEIGHT = 200;

    /**
     * Static, so every instance shares it, and a posted check reads whatever the most recent
     * measure of any instance stored.
     */
    private static int diff = 0;
    private InputMethodManager imm;

    private OnKeyboardShownListener listener;

    private Runnable runnable = new Runnable() {
        public void run() {
            if (diff > MIN_KEYBOARD_HEIGHT && imm != null && imm.isAcceptingText()) {
                if (listener != null) {
                    listener.onKeyboardShown();
                }
            } else {
                if (listener != null) {
                    listener.onKeyboardHidden();
                }
            }
        }
    };

    public DetectableKeyboardLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setListener(final OnKeyboardShownListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (listener == null) {
            return;
        }

        final int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();
        // Example: current height 1800 and offered height 1000 give 800, which is above 200, so
        // the check reports shown; equal heights give 0 and nothing is posted.
        diff = actualHeight - proposedheight;
        if (diff == 0) {
            return;
        }

        LogUtil.d(TAG, "onMeasure diff: " + diff + " act:" + actualHeight + " prop:"
            + proposedheight);
        // Posting runs the listener later on the view's thread rather than during the measure
        // pass.
        getHandler().post(runnable);
    }

    public interface OnKeyboardShownListener {
        void onKeyboardHidden();

        void onKeyboardShown();
    }
}
