/*
 * A dialog that hosts a WebView, configured through Builder and loading its first page as soon as
 * the constructor runs. The constructor either inflates a caller layout looked up by ids, or
 * builds a translucent backdrop with a full-size WebView and a centred ProgressBar.
 * EmbeddedWebViewClient turns page start and finish into showLoading and hideLoading, then passes
 * them to the page listener. It sends load, SSL and HTTP auth errors to the error listener, and
 * cancels them when that listener is absent. After destroy, mWebView and mHandler are null, so the
 * null-checked methods do nothing.
 */
package com.solvoria.android.sdk.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.WebSettingsHelper;

/**
 * Webブラウザを内蔵したダイアログ
 */
public class WebDialog extends Dialog {

	public static final String TAG = WebDialog.class.getSimpleName();

	/**
	 * These equal the ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT values and are used
	 * only by the layout built in code.
	 */
	private static final int MATCH_PARENT = -1;
	private static final int WRAP_CONTENT = -2;

	/**
	 * Milliseconds that hideLoading waits before hiding the progress view.
	 */
	private static final int LOADING_DELAY = 300;

	public interface OnShouldOverrideUrlLoadingListener {

		/**
		 * The result goes straight back to WebView, so true means the listener took the URL and
		 * WebView will not load it.
		 */
		boolean shouldOverrideUrlLoading(WebView view, String url);

	}

	/**
	 * Receives both page start and page finish, despite the name.
	 */
	public interface OnPageStartedListener {
		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onPageFinished(WebView view, String url);
	}

	/**
	 * When this listener is set, the dialog makes no call on the SSL or auth handler it passes on,
	 * so proceeding or cancelling is up to the listener.
	 */
	public interface OnReceivedErrorListener {
		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

		void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

		void onReceivedHttpAuthError(WebView view, HttpAuthHandler handler, String host, String realm);
	}

	public static class Builder {

		final Context context;

		final String userAgent;

		OnPageStartedListener pageStartedListener;

		OnShouldOverrideUrlLoadingListener listener;

		OnReceivedErrorListener receivedErrorListener;

		String url;

		/**
		 * Only read for the layout built in code, where false hides the whole content view.
		 */
		boolean isVisible = true;

		boolean isFullScreen = false;

		/**
		 * The constructor tests these ids with > 0, so both -1 and 0 mean unset.
		 */
		int layoutResId = -1;

		int webViewId = -1;

		int progressLayoutId = -1;

		int cancelButtonId = -1;

		View.OnClickListener cancelBtnListener;

		/**
		 * A non-null state is restored instead of loading url.
		 */
		Bundle savedInstanceState;

		public Builder(Context context, String userAgent) {
			this.context = context;
			this.userAgent = userAgent;
		}

		/**
		 * The page starts loading here, because the constructor calls loadUrl or restoreState; the
		 * dialog is not shown.
		 */
		public WebDialog create() {
			return new WebDialog(this.context, this);
		}

		public Builder setCancelButton(int viewId, View.OnClickListener click) {
			this.cancelButtonId = viewId;
			this.cancelBtnListener = click;
			return this;
		}

		public Builder setFullScreen(boolean isFullScreen) {
			this.isFullScreen = isFullScreen;
			return this;
		}

		/**
		 * Both ids must be positive for this layout to be used; otherwise the built-in layout is
		 * used and the progress and cancel button ids are ignored.
		 */
		public Builder setLayoutResource(int layoutId, int webViewId) {
			this.layoutResId = layoutId;
			this.webViewId = webViewId;
			return this;
		}

		public Builder setOnPageStartedListener(OnPageStartedListener listener) {
			this.pageStartedListener = listener;
			return this;
		}

		public Builder setOnReceivedErrorListener(OnReceivedErrorListener listener) {
			this.receivedErrorListener = listener;
			return this;
		}

		public Builder setOnShouldOverrideUrlLoadingListener(OnShouldOverrideUrlLoadingListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setProgressLayoutId(int progressLayoutId) {
			this.progressLayoutId = progressLayoutId;
			return this;
		}

		public Builder setSavedInstanceState(Bundle savedInstanceState) {
			this.savedInstanceState = savedInstanceState;
			return this;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setVisibility(boolean isShow) {
			this.isVisible = isShow;
			return this;
		}

	}

	private WebView mWebView;

	private View mProgressLayout;

	private OnShouldOverrideUrlLoadingListener mShouldOverrideUrl;

	private OnPageStartedListener mOnPageStartedListener;

	private OnReceivedErrorListener mOnReceivedErrorListener;

	/**
	 * Read by mHideLoading when it runs, so a load that starts during the delay keeps the progress
	 * view showing.
	 */
	private boolean mIsLoading = false;

	/**
	 * Bound to the main looper so mHideLoading changes the view on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mHideLoading = new Runnable() {
		@Override
		public void run() {
			// Example: a finish at 0 ms posts this for 300 ms; a page start at 100 ms sets
			// mIsLoading to true, so at 300 ms the view stays visible.
			if (mIsLoading == false && mProgressLayout != null) {
				mProgressLayout.setVisibility(View.GONE);
			}
		}
	};

	public boolean canGoBack() {
		if (this.mWebView != null) {
			return this.mWebView.canGoBack();
		}
		return false;
	}

	/**
	 * Removes any pending hide before clearing mHandler, so no delayed callback runs after the
	 * WebView is destroyed.
	 */
	public void destroy() {
		this.mHandler.removeCallbacks(this.mHideLoading);
		this.mHandler = null;
		this.mShouldOverrideUrl = null;
		this.mOnPageStartedListener = null;
		this.mWebView.stopLoading();
		this.mWebView.destroy();
		this.mWebView = null;
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void goBack() {
		if (this.mWebView != null) {
			this.mWebView.goBack();
		}
	}

	/**
	 * The hide is posted after LOADING_DELAY rather than done at once, and is skipped when there
	 * is no progress view or destroy has cleared mHandler.
	 */
	public void hideLoading() {
		this.mIsLoading = false;
		if (this.mProgressLayout != null && this.mHandler != null && this.mHideLoading != null) {
			this.mHandler.postDelayed(this.mHideLoading, LOADING_DELAY);
		}
	}

	public void loadUrl(String url) {
		if (this.mWebView != null) {
			this.mWebView.loadUrl(url);
		}
	}

	public void reload() {
		if (this.mWebView != null) {
			this.mWebView.reload();
		}
	}

	protected WebDialog(Context context, int theme) {
		super(context, theme);
	}

	@SuppressWarnings("deprecation")
	protected WebDialog(
			Context context, Builder builder) {
		// The fullscreen flag picks between the two translucent, title-less themes.
		super(context, builder.isFullScreen == true ?
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen :
					android.R.style.Theme_Translucent_NoTitleBar);
		// The window feature has to be requested before setContentView, which runs below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (builder.isFullScreen) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// 8 dp in pixels, for example 16 px at density 2.0; only the layout built in code uses it.
		int padding = (int) (8.0f * context.getResources().getDisplayMetrics().density);
		if (builder.layoutResId > 0 && builder.webViewId > 0) {
			this.setContentView(builder.layoutResId);
			// リソースを使ってレイアウトを設定する場合
			this.mWebView = (WebView)this.findViewById(builder.webViewId);
			if (builder.progressLayoutId > 0) {
				this.mProgressLayout = this.findViewById(builder.progressLayoutId);
			}
			// The listener is attached only when a view with that id exists in the inflated
			// layout.
			if (builder.cancelButtonId > 0) {
				View view = this.findViewById(builder.cancelButtonId);
				if (view != null) {
					view.setOnClickListener(builder.cancelBtnListener);
				}
			}
		} else {
			// プログラムでレイアウトを設定する場合
			RelativeLayout root = new RelativeLayout(context);
			// The padding leaves a band of the backdrop visible around the WebView.
			root.setPadding(padding, padding, padding, padding);
			// An alpha of 102 of 255 gives black at 40% opacity.
			root.setBackgroundColor(Color.argb(102, 0, 0, 0));
			// Assigning the spinner to mProgressLayout lets showLoading and hideLoading control it
			// in this layout.
			this.mProgressLayout = new ProgressBar(context, null, android.R.attr.progressBarStyle);
			this.mWebView = new WebView(context);
			// The WebView is added before the spinner, so the spinner is drawn on top of it.
			root.addView(this.mWebView, new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			root.addView(this.mProgressLayout, lp);
			this.setContentView(root);
			// The content is hidden, but the WebView set up below still loads its page.
			if (builder.isVisible == false) {
				root.setVisibility(View.GONE);
			}
		}
		// Listeners are copied before the clients are attached, so callbacks from the first load
		// already see them.
		this.mShouldOverrideUrl = builder.listener;
		this.mOnPageStartedListener = builder.pageStartedListener;
		this.mOnReceivedErrorListener = builder.receivedErrorListener;
		this.setUpWebView(builder.userAgent);
		this.mWebView.setWebViewClient(new EmbeddedWebViewClient());
		this.mWebView.setWebChromeClient(new WebViewChromeClient());
		// Restored state takes priority, so builder.url is ignored whenever a saved state is
		// given.
		if (builder.savedInstanceState != null && this.mWebView != null) {
			this.mWebView.restoreState(builder.savedInstanceState);
		} else if (builder.url != null) {
			this.loadUrl(builder.url);
		}
	}

	/**
	 * Reads the WebView through getWebView, so mWebView must already be set. WebSettingsHelper
	 * runs after the settings here, so its values win for any setting it also sets.
	 */
	protected void setUpWebView(String userAgent) {
		WebView webView = this.getWebView();
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUserAgentString(userAgent);
		AmLog.d(TAG, "UserAgent = %s", userAgent);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		WebSettingsHelper.apply(webSettings);
		// The true argument also removes disk files, so every new dialog starts with an empty
		// cache.
		webView.clearCache(true);
		// setAcceptThirdPartyCookies exists only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
	}

	/**
	 * Shows the view at once, unlike hideLoading, which hides it after a delay.
	 */
	public void showLoading() {
		this.mIsLoading = true;
		if (this.mProgressLayout != null) {
			this.mProgressLayout.setVisibility(View.VISIBLE);
		}
	}

	public void stopLoading() {
		if (this.mWebView != null) {
			this.mWebView.stopLoading();
		}
	}

	class WebViewChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants 5 * 1024 * 1024 = 5,242,880 bytes, whatever size is asked for.
			quotaUpdater.updateQuota(5 * 1024 * 1024);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

	}

	class EmbeddedWebViewClient extends WebViewClient {

		public static final String TAG = "EmbeddedWebViewClient";

		private static final boolean DEBUG = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// When a listener is set, its result alone decides; otherwise WebView's default
			// handling applies.
			if (mShouldOverrideUrl != null) {
				return mShouldOverrideUrl.shouldOverrideUrlLoading(view, url);
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The progress view is shown before the listener is called, so the listener sees it
			// visible.
			showLoading();
			if (mOnPageStartedListener != null) {
				mOnPageStartedListener.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Starts the delayed hide; a redirect that starts a new page cancels the hide through
			// mIsLoading.
			hideLoading();
			if (mOnPageStartedListener != null) {
				mOnPageStartedListener.onPageFinished(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (mOnReceivedErrorListener != null) {
				mOnReceivedErrorListener.onReceivedError(view, errorCode, description, failingUrl);
			}
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			// Stored credentials are reused only when both username and password are present.
			// Otherwise the error listener gets the handler, or the request is cancelled without one.
			String[] credential = view.getHttpAuthUsernamePassword(host, realm);
			// The length check protects the two index reads; every branch either settles the
			// handler or passes it on.
			if (credential != null && credential.length == 2) {
				handler.proceed(credential[0], credential[1]);
			} else {
				if (mOnReceivedErrorListener != null) {
					mOnReceivedErrorListener.onReceivedHttpAuthError(view, handler, host, realm);
				} else {
					handler.cancel();
				}
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The dialog itself never proceeds past an SSL error; with no listener the load is
			// cancelled.
			if (mOnReceivedErrorListener != null) {
				mOnReceivedErrorListener.onReceivedSslError(view, handler, error);
			} else {
				handler.cancel();
			}
		}
	}
}
