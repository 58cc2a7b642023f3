/*
 * Game WebView that reroutes purchase links. loadUrl ignores empty URLs and sends any URL that
 * AHGGamePurchase.isPurchaseUrl accepts to the stored purchase start page instead; all other URLs
 * go to the base class. The postUrl overloads build the POST body from an ordered parameter map or
 * from a string.
 */
package jp.melvoza.game.android.ahg.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.LinkedHashMap;

import jp.melvoza.game.android.ahg.base.activity.GameWebView;
import jp.melvoza.game.android.ahg.base.api.BaseApi;
import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * ゲーム用WebView
 */
public class AHGGameWebView extends GameWebView {

    private static final String TAG = AHGGameWebView.class.getSimpleName();

    /**
     * Constructor
     */
    public AHGGameWebView(Context context) {
        super(context);
    }

    /**
     * Constructor
     */
    public AHGGameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     */
    public AHGGameWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * deka側から購入ページに遷移するようにリクエストが来た場合の対応
     */
    @Override
    public void loadUrl(String url) {
        // A null or empty URL loads nothing at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // 購入導線のURLの場合
        if (AHGGamePurchase.isPurchaseUrl(url)) {
            // 課金フローの処理を開始する
            AHGGamePurchase.loadPurchaseStartPage(this);
            // The requested URL, including any query, is dropped once the start page has been
            // loaded in its place.
            return;
        }
        // 共通処理 このオーバーライドメソッド内ではこれ以上のカスタマイズの必要なし
        super.loadUrl(url);
    }

    public void postUrl(String url, LinkedHashMap<String, String> params) {
        // A LinkedHashMap iterates in insertion order when createBodyFromMap reads it.
        postUrl(url, BaseApi.createBodyFromMap(params));
    }

    public void postUrl(String url, String body) {
        // body に null が入っていたら空文字列に変換する
        if (body == null) {
            body = "";
        }
        LogUtil.d(TAG, "postUrl() [ URL ] :" + url + ", [ BODY ] : " + body);
        // getBytes() uses the platform default charset, which on Android is UTF-8.
        super.postUrl(url, body.getBytes());
    }
}
