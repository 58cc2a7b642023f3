/*
 * WebView subclass that logs every loadUrl call and offers back and forward variants that first
 * raise a flag marking the move as button-driven. The flags are package-visible fields set before
 * the history move. Plain goBack and goForward, including the goForward override that only
 * delegates, leave them untouched, so code reading the flags can tell the two kinds of navigation
 * apart.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * WebViewのラッパ
 */
public abstract class GameWebView extends WebView {

    private final static String TAG = GameWebView.class.getSimpleName();

    /** 「バックボタン押下による」ページ移動扱いフラグ */
    boolean pushBack = false;
    /** 「フォワードボタン押下による」ページ移動扱いフラグ */
    boolean pushForward = false;

    /**
     * コンストラクタ
     * @param context
     */
    public GameWebView(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     */
    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context
     * @param attrs
     * @param defStyle
     */
    public GameWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void loadUrl(String url) {
        LogUtil.d(TAG, "loadUrl() : " + url);
        super.loadUrl(url);
    }

    /**
     * 「バックボタン押下による」ページ移動扱いの goBack
     */
    public void goBackWithAnimate() {
        // Raised before goBack so the flag is already true when the navigation starts.
        pushBack = true;
        super.goBack();
    }

    /**
     * 「フォワードボタン押下による」ページ移動扱いの goForward
     */
    public void goForwardWithAnimate() {
        pushForward = true;
        super.goForward();
    }

    /**
     * 上書き
     */
    @Override
    public void goForward() {
        super.goForward();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

}
