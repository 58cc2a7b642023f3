package jp.melvoza.game.android.ahg.base.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.analytics.FirebaseAnalyticsManager;
import jp.melvoza.game.android.ahg.base.analytics.GoogleAnalyticsManager;
import jp.melvoza.game.android.ahg.base.api.NativeApi;
import jp.melvoza.game.android.ahg.base.application.CustomApplication;
import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.manager.ReviewDialogManager;
import jp.melvoza.game.android.ahg.base.manager.SoundEffectManager;
import jp.melvoza.game.android.ahg.base.notification.FcmListenerService;
import jp.melvoza.game.android.ahg.base.notification.LocalNotificationManager;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.DebugEnableUtil;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.base.widget.BgmController;
import jp.melvoza.game.android.ahg.base.widget.DetectableKeyboardLinearLayout;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for the game's main screen; subclasses provide the WebView and its client, the
 * header, footer and side bar views, and the button-state hooks declared abstract below.
 */
public abstract class AbstractMainActivity extends BaseActivity {
	//******************************************
	//定数定義
	//******************************************
	//ログ用タグ
	private static final String TAG = AbstractMainActivity.class.getSimpleName();

	//メニュー自動表示無効中のwordリスト
	private static final List<String> LIST_MENU_DISABLED_WORD =
			new ArrayList<String>();
	/**
	 * Substrings that mark a URL as a login page for isLoginPage; filled once by the static
	 * initializer from the platform setting.
	 */
	private static final List<String> LIST_LOGIN_DOMAIN = new ArrayList<String>();

	//キャンペーントラッキングのURL
	private static final List<String> LIST_CAMP_TRACKING_URL =
			new ArrayList<String> ();
	//キャンペーントラッキングの値
	private static final List<String> LIST_CAMP_TRACKING_NUMBERS =
			new ArrayList<String>();

	//戻るキーで終了確認を出すURL
	private static final List<String> LIST_EXIT_ON_BACK_URL =
			new ArrayList<String>();
	//******************************************
	//JSブリッジ関連
	//******************************************
	//JSのBridgeLib関数コール用文字列
	protected static final String JS_BRIDGE_STRING =
			"native-bridge://";
	//JSコールバック周り.
	private static final String JS_EXECUTE_CALLBACK = "nativeBridge.executeCallback";
	/**
	 * Option menu item ids; the rules item is always added, the logout item only in debug builds.
	 */
	private static final int MENU_ID_RULES = Menu.FIRST;
	private static final int MENU_ID_LOGOUT = Menu.FIRST + 1;

	//******************************************
	//変数定義
	//******************************************
	//SideBarの開閉状態:初期値：false（閉じた状態）
	protected boolean isOpenSideBar = false;
	/**
	 * Text view inside the debug URL bar; stays null in production builds because
	 * generateGameScreen inflates the bar only when Util.isProduction() is false.
	 */
	protected TextView debugHeaderText;
	/**
	 * Inflated debug URL bar; it is added to the layout even when hidden, so its visibility can
	 * later be switched without inflating it again.
	 */
	protected LinearLayout debugLinearLayout;
	//SideBar
	private SideBarView sideBar = null;
	/**
	 * Created lazily by getSeManager, and destroyed and replaced by stopSE, so callers should go
	 * through getSeManager rather than hold the instance.
	 */
	private SoundEffectManager seMgr = null;
	/**
	 * Handler and runnable for the periodic GC; resetGCHandler creates both together, and
	 * onDestroy removes any pending post.
	 */
	private Handler mHandler = null;
	private Runnable gcRunnable = null;
	/**
	 * Null when the progress bar is disabled or not yet created; updateWebViewProgress returns
	 * early in that case.
	 */
	private View progressBarView = null;
	/**
	 * Pixel height of the progress bar; the default of 5 applies until initWebProgress copies in
	 * the subclass value.
	 */
	private int progressBarHeight = 5;
	/**
	 * Selects the setBlindView mode: when true the blind is shown and then faded out; when false
	 * it can only be hidden.
	 */
	static protected boolean isHideWebviewLogin = true;
	/**
	 * Evaluated once when the class loads; setHardwareAcceleration reads it to decide whether the
	 * WebView falls back to a software layer.
	 */
	static protected final boolean _isHardwareAccelerated =
			Util.isHardwareAccelerated();
	/**
	 * Static guard so only one BGM fade runs at a time; it is cleared when the fade callback
	 * fires, when BGM is disabled, or when the fade parameters fail to parse.
	 */
	private static boolean isFadeBackgroundMusic = false;

	// サイドバーアニメーション中フラグ
	private boolean sideBarAnimating = false;

	/**
	 * Acts only when FORCE_GC_INTERVAL_SECOND is above 5. It runs a GC at once and then schedules
	 * a runnable that repeats the GC every interval, for example 10 seconds gives a delay of 10000
	 * ms. Each run re-posts itself, so the cycle continues until onDestroy removes it.
	 */
	protected final void resetGCHandler() {
		if(GameSetting.FORCE_GC_INTERVAL_SECOND > 5)
		{
			System.gc();
			// Handler and runnable are built on the first call only; later calls reuse them and
			// just restart the timer.
			if(mHandler == null || gcRunnable == null) {
				mHandler = new Handler();
				gcRunnable = new Runnable() {
					@Override
					public void run() {
						System.gc();
						// Removes the current post before re-posting, so at most one GC callback
						// is ever queued.
						if(mHandler != null && gcRunnable != null) {
							mHandler.removeCallbacks(gcRunnable);
							mHandler.postDelayed(gcRunnable,
									GameSetting.FORCE_GC_INTERVAL_SECOND * 1000);
						}
					}
				};
			}
			// Clearing the pending post first means repeated calls restart the interval instead of
			// stacking extra runnables.
			mHandler.removeCallbacks(gcRunnable);
			mHandler.postDelayed(gcRunnable,
					GameSetting.FORCE_GC_INTERVAL_SECOND * 1000);
		}
	}

	/**
	 * Lazily builds the sound-effect manager from the application context, so the manager does not
	 * hold on to the activity.
	 */
	protected final SoundEffectManager getSeManager() {
		if (seMgr == null) {
			seMgr = new SoundEffectManager(getApplicationContext());
		}
		return seMgr;
	}

	/**
	 * Registered for ACTION_USER_PRESENT, so BGM resumes once the user unlocks the screen;
	 * onResume skips resuming while the keyguard is still up.
	 */
	private class AppResumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "AppResumeReceiver onReceive() CALLED!!");
			resumeBgm();
		}
	}
	/** 画面ロック解除時のインテントを受け取るレシーバー */
	private AppResumeReceiver mResumeReceiver = new AppResumeReceiver();

	static {
		// Disabled-menu words merge the game list and the platform list, so a URL that matches
		// either one hides the footer.
		LIST_MENU_DISABLED_WORD.addAll(GameSetting.FOOTER_LINK_DISABLE_LIST);
		LIST_MENU_DISABLED_WORD.addAll(GamePlatformSetting.FOOTER_LINK_DISABLE_LIST);

		LIST_LOGIN_DOMAIN.addAll(GamePlatformSetting.LOGIN_DOMAIN_LIST);

		// The URL and number lists are parallel: getCampTrackingNumber turns the index of a
		// matched URL into the number stored at the same index.
		LIST_CAMP_TRACKING_URL.addAll(GameSetting.CAMP_TRACKING_URL);
		LIST_CAMP_TRACKING_NUMBERS.addAll(GameSetting.CAMP_TRACKING_NUMBERS);

		LIST_EXIT_ON_BACK_URL.addAll(GameSetting.GAME_EXIT_ON_BACK_URL_LIST);
	}

	/**
	 * Mask shown over the main screen while the side bar is open; a touch on it closes the side
	 * bar.
	 */
	private View maskView = null;
	private ScrollView scrollView = null;
	private LinearLayout layoutHeader;
	private LinearLayout layoutFooter;
	/**
	 * The full-screen video view while one is showing; a non-null value means a custom view is
	 * active, so a second one is refused.
	 */
	private View videoCustomView;
	private FrameLayout customViewContainer;
	/**
	 * Remembers whether FLAG_FULLSCREEN was already set before a video opened, so hiding the video
	 * clears the flag only when the video added it.
	 */
	private boolean wasFullscreenBeforeVideo = false;

	/**
	 * The layout is not set here; the subclass must call initializeOnCreate after this. On Android
	 * O and later a notification channel with the id "default" is created; creating it again on
	 * later launches does not duplicate it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(TAG, "-> onCreate()");
		super.onCreate(savedInstanceState);
		//トラッカーの開始
		GoogleAnalyticsManager.getTracker(GoogleAnalyticsManager.TrackerName.APP_TRACKER);
		FirebaseAnalyticsManager.startFirebaseAnalytics(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = getSystemService(NotificationManager.class);

			NotificationChannel channel =
					new NotificationChannel("default", "default",
					NotificationManager.IMPORTANCE_DEFAULT);

			manager.createNotificationChannel(channel);
		}
	}

	/**
	 * onCreate後に実行される初期化処理
	 */
	protected final void initializeOnCreate()
	{
		//コンテントビュー設定
		setContentView(R.layout.activity_main);
		//起動回数チェック
		ReviewDialogManager.checkBoot(this);

		//サウンドのセットアップ
		getSeManager();
		//CookieSyncManagerの初期化
		initCookie();

		// Order matters: these steps look up views from activity_main, which exist only after the
		// setContentView above, and buildSideBar must set scrollView and maskView before any
		// openSideBar call.
		buildSideBar();
		executeRestrictFunction();
		generateGameScreen();

		// Paired with unregisterAppResumeReceiver in onDestroy.
		registerAppResumeReceiver();
	}

	/**
	 * Runs only when the subclass opts in. It sends the package name and version name to
	 * NativeApi.checkFunctionRestriction and forwards the success list or the failure status to
	 * the subclass hooks restrictedList and restrictFailed.
	 */
	private void executeRestrictFunction() {
		if(!hasRestrictFunction()) {
			return;
		}

		PackageInfo pi = BaseConfig.getPackageInfo(getApplicationContext());

		NativeApi.checkFunctionRestriction(pi.packageName, pi.versionName, getApplicationContext(),
				new NativeApi.FunctionRestrictionCallback() {
					@Override
					public void restrictedListCb(List<String> restrictedList) {
						restrictedList(restrictedList);
					}
					@Override
					public void restrictFailedCb(int failStatus) {
						restrictFailed(failStatus);
					}
				});
	}

	/**
	 * Multi-window mode exists only from Android N, so earlier versions always report false.
	 */
	private boolean getIsInMultiWindowMode() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return isInMultiWindowMode();
		}
		return false;
	}
	/**
	 * ゲーム画面の構築
	 */
	private void generateGameScreen() {
		// Builds the layout in order: header, footer, WebView container rules, the WebView, the
		// keyboard listener, the debug bar, and finally the blind view.
		LogUtil.d(TAG, "buildmodel " + android.os.Build.MODEL);
		//ハードウェアアクセラレーションで描画
		setHardwareAcceleration();

		//ヘッダー生成
		layoutHeader = getHeaderLayout();
		// The header is added only when the subclass supplies one; it fills the width and wraps
		// its height.
		if (layoutHeader != null) {
			LinearLayout container =	(LinearLayout)
					findViewById(R.id._headerLayoutContainer);
			container.addView(layoutHeader, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		//フッター生成
		layoutFooter = getFooterLayout();
		// The footer starts out GONE; showLayoutFooter decides later whether to reveal it.
		if (layoutFooter != null) {
			//非表示にしておく
			layoutFooter.setVisibility(LinearLayout.GONE);
			LinearLayout container = (LinearLayout)
					findViewById(R.id._footerLayoutContainer);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
			container.addView(layoutFooter, params);
		}

		RelativeLayout relative1 = (RelativeLayout) findViewById(R.id.webViewContainer);

		RelativeLayout.LayoutParams lparam1 =
				(RelativeLayout.LayoutParams) relative1.getLayoutParams();

		//ヘッダー、フッターが透過の場合はWebviewをその位置まで広げる
		if (GameSetting.HEADER_TRANSPARENT) {
			// Passing 0 as the anchor removes the BELOW rule, so the WebView container extends
			// under a transparent header; the ABOVE rule below does the same for the footer.
			lparam1.addRule(RelativeLayout.BELOW, 0);
		}

		if (GameSetting.FOOTER_TRANSPARENT) {
			lparam1.addRule(RelativeLayout.ABOVE, 0);
		}

		relative1.setLayoutParams(lparam1);
		relative1.invalidate();

		//Webviewの生成
		generateWebView(false);

		// While the soft keyboard is shown the footer is hidden, and it is shown again when the
		// keyboard closes; in multi-window mode the footer is left as it is.
		DetectableKeyboardLinearLayout mainLayout =
				(DetectableKeyboardLinearLayout) findViewById(R.id.mainlayout);
		mainLayout.setListener(new DetectableKeyboardLinearLayout.OnKeyboardShownListener() {
			@Override
			public void onKeyboardShown() {
				//キーボード表示中はlayoutFooterを表示しない。
				if (!getIsInMultiWindowMode()) {
					hideLayoutFooter();
				}
			}

			@Override
			public void onKeyboardHidden() {
				if (!getIsInMultiWindowMode()) {
					showLayoutFooter();
				}
			}
		});

		//デバッグ用URLバーの設定
		if (!Util.isProduction()) {
			// Production builds skip this block, so debugLinearLayout and debugHeaderText stay
			// null there.
			LinearLayout debug = (LinearLayout) findViewById(R.id.debugLayoutContainer);
			debugLinearLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.weburl_debug, null);
			//デバッグ用URLバーの表示可否設定
			if (DebugEnableUtil.getEnable(this, DebugEnableUtil.KEY_DEBUG_URL, false)) {
				debugLinearLayout.setVisibility(View.VISIBLE);
			} else {
				debugLinearLayout.setVisibility(View.GONE);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
			debug.addView(debugLinearLayout, params);
			debugHeaderText = (TextView) debugLinearLayout.findViewById(R.id.debugText);
		}

		//Webview表示時はブラインドを表示しフッターのボタンを無効に
		setBlindView(true);
	}

	/**
	 * The toast appears only in debug builds; when hardware acceleration is off, the game WebView
	 * is switched to a software layer.
	 */
	private void setHardwareAcceleration() {
		if (_isHardwareAccelerated) {
			if (BaseConfig.isDebug()) {
				Toast.makeText(getApplicationContext(),
						"GPU レンダリング ON", Toast.LENGTH_LONG).show();
			}
		} else {
			if (BaseConfig.isDebug()) {
				Toast.makeText(getApplicationContext(),
						"GPU レンダリング OFF", Toast.LENGTH_LONG).show();
			}
			getGameWebView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Applies the settings and clients to the view returned by getGameWebView. When isRefresh is
	 * true the progress bar is not created again and the view is not added to webView1, because
	 * refreshWebView has already attached the new view. If there is no game WebView, nothing
	 * happens.
	 */
	protected void generateWebView(boolean isRefresh) {
		if (!isGameWebviewEnable()) {
			return;
		}

		GameWebView webview = getGameWebView();
		// ローカルストレージのDatabaseパス
		String databasePath = this.getApplicationContext() .getDir("localstorage", 0).getPath();

		// Basic authentication is set up only when a username is configured; see isUseBasicAuth.
		if (isUseBasicAuth()) {
			setBasicAuthorize();
		}

		//If debuggable,
		//enable webview debugging support for Android 4.4+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
				(( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 )) {
			// Remote WebView debugging is enabled only on KitKat and later, and only when the app
			// is marked debuggable.
			WebView.setWebContentsDebuggingEnabled(true);
		}

		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setPluginState(WebSettings.PluginState.ON);
		set.setDomStorageEnabled(true);
		set.setDatabaseEnabled(true);
		set.setDatabasePath(databasePath);
		set.setCacheMode(WebSettings.LOAD_DEFAULT);
		set.setUserAgentString(Util.getUserAgent());
		set.setSaveFormData(true);
		set.setSavePassword(true);
		// API 17 and later: media may play without a user gesture, so the game can start audio or
		// video on its own.
		if (Build.VERSION.SDK_INT > 16) {
			set.setMediaPlaybackRequiresUserGesture(false);
		}
		set.setUseWideViewPort(true);
		set.setLoadWithOverviewMode(true);
		// A scale of 0 leaves the initial zoom to the WebView default, which works with the wide
		// viewport and overview mode set above.
		webview.setInitialScale(0);
		webview.setVerticalScrollbarOverlay(true);
		webview.setWebViewClient(createWebViewClient());
		// The progress bar view is created only on the first build; a refresh reuses the existing
		// bar instead of adding a second one.
		if (!isRefresh) {
			initWebProgress();
		}
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress){
				updateWebViewProgress(progress);
			}

			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				// If a custom view is already showing, the new one is dismissed at once through
				// its callback.
				if (videoCustomView != null) {
					callback.onCustomViewHidden();
				} else {
					// Video is forced to landscape. The current fullscreen flag is saved before
					// fullscreen is applied, so onHideCustomView can restore the previous state.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					wasFullscreenBeforeVideo = (getWindow().getAttributes().flags
							& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);  // フルスクリーン表示
					view.forceLayout();
					FrameLayout frame = ((FrameLayout) view);

					// A key listener on the video frame's first child makes BACK (on key down)
					// close the video instead of reaching onKeyDown.
					frame.getChildAt(0).setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
								onHideCustomView();
								return true;
							} else {

								return false;
							}
						}
					});

					videoCustomView = view;
					videoCustomView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
					customViewContainer = (FrameLayout)findViewById(R.id.customView_frame);
					customViewContainer.setVisibility(View.VISIBLE);
					customViewContainer.setBackgroundColor(Color.BLACK);
					customViewContainer.bringToFront();
					// The game WebView is hidden while the video container is in front and becomes
					// visible again in onHideCustomView.
					webview.setVisibility(View.GONE);
					customViewContainer.addView(videoCustomView);
				}
			}
			@Override
			public void onHideCustomView() {
				super.onHideCustomView();
				// Leaving video always restores portrait, whatever the orientation was before.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (!wasFullscreenBeforeVideo) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				// Removes the video view and clears videoCustomView, so the next onShowCustomView
				// is accepted.
				if (customViewContainer != null) {
					if (videoCustomView != null) {
						customViewContainer.removeView(videoCustomView);
						videoCustomView = null;
					}
					customViewContainer.setVisibility(View.GONE);
				}
				webview.setVisibility(View.VISIBLE);
			}
		});

		//レイアウトに配置
		//@TODO idを直接指定はしたくないのだけど。。
		if (!isRefresh) {
			((FrameLayout) findViewById(R.id.webView1)).addView(webview,
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}
	/**
	 * The game WebView counts as available whenever the subclass returns a non-null view.
	 */
	private boolean isGameWebviewEnable() {
		return (getGameWebView() != null);
	}

	/**
	 * WebViewのLOAD関数
	 *
	 * @param url 読み込むURL
	 */
	private void loadWebViewUrl(String url)
	{
		// Used both for page URLs and, through executeJSFunction, for javascript: URLs; does
		// nothing when there is no WebView.
		GameWebView webView = getGameWebView();
		if ((webView == null)) {
			return;
		}
		webView.loadUrl(url);
	}

	/**
	 * Sets the pushBack field on the GameWebView; onKeyDown sets it to true before goBack when
	 * enableBackKeyAnimation is true.
	 */
	private void setWebViewPushBack(boolean isBack) {
		if (!isGameWebviewEnable()) {
			return;
		}
		getGameWebView().pushBack = isBack;
	}

	/**
	 * Reports false when there is no WebView, which makes onKeyDown show the close alert.
	 */
	private boolean isWebviewCanGoBack() {
		if (!isGameWebviewEnable()) {
			return false;
		}
		return getGameWebView().canGoBack();
	}

	private void goBackWebview() {
		if (!isGameWebviewEnable()) {
			return;
		}
		getGameWebView().goBack();
	}

	/**
	 * サイドバー生成
	 */
	private void buildSideBar() {
		//上流で設定した物を返す
		sideBar = (SideBarView) getSideBarView();
		// A null side bar hides the scroll view. scrollView is non-null here only if an earlier
		// build set it, so on the first call nothing is hidden.
		if (sideBar == null) {
			//サイドバーが存在しない場合はGoneに設定
			if (scrollView != null) {
				scrollView.setVisibility(View.GONE);
				scrollView = null;
			}
			return;
		}
		// Cell clicks in section 1 close the side bar and load the cell's URL once the close
		// animation ends. The exact-class check means subclasses of SideBarCellView are ignored.
		scrollView = (ScrollView) findViewById(R.id.sideBarScrollView);
		sideBar.setSideBarEventHandler(new BaseSideBarView.SideBarEventCallback() {
			@Override
			public void clickEvent(int section, int index, View view) {
				//セルクリック時はURLをloadしてサイドバーを隠す
				if (section == 1 && view.getClass() == SideBarCellView.class) {
					openSideBar(false, ((SideBarCellView) view).getUrl());
				}
			}
		});

		// Clears earlier content so that building again does not add the side bar a second time.
		if (scrollView.getChildCount() > 0) {
			scrollView.removeAllViews();
		}
		scrollView.addView(sideBar);
		//マスクのViewを作成
		setMaskView();
	}

	public final View getSideBar() {
		return sideBar;
	}

	/**
	 * サイドバーを開き際に主画面を半透明にさせるのに必要なマスク。
	 * buildSideBarで呼ぶ
	 */
	private void setMaskView() {
		// Returning true while the side bar is open consumes the touch and closes the side bar;
		// when it is closed the touch passes through to the views below.
		maskView = this.findViewById(R.id.maskView);
		if (maskView != null) {
			//タッチするとサイドバーを閉じる
			maskView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (isOpenSideBar) {
						openSideBar(false, "");
						return true;
					}
					return false;
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.d(TAG, "-> onNewIntent()");
		super.onNewIntent(intent);
		openUrlFromNoti(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/**
	 * Reports the activity start to Google Analytics; onStop reports the matching stop.
	 */
	@Override
	protected void onStart() {
		LogUtil.d(TAG, "-> onStart()");
		super.onStart();
		//解析の開始トラッキング
		GoogleAnalyticsManager.reportActivityStart(this);
	}

	/**
	 * Resumes BGM only when the user has BGM enabled in SoundEnableUtil.
	 */
	protected void resumeBgm() {
		if (SoundEnableUtil.getSoundEnable(getApplicationContext(),
				SoundEnableUtil.KEY_BGM)) {
			CustomApplication.bgmController.resume();
		}
	}

	@Override
	protected void onResume() {
		LogUtil.d(TAG, "-> onResume()");
		super.onResume();

		// While the keyguard still blocks input, BGM stays stopped; AppResumeReceiver resumes it
		// after the user unlocks.
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (!km.inKeyguardRestrictedInputMode()) {
			// 画面ロックされていない場合
			resumeBgm();
		}
	}

	/**
	 * BGM is stopped in both onPause and onStop, so it is silent however the activity leaves the
	 * foreground.
	 */
	@Override
	protected void onStop() {
		LogUtil.d(TAG, "-> onStop()");
		super.onStop();
		// BGMを止める
		CustomApplication.bgmController.stop();
		//解析の停止トラッキング
		GoogleAnalyticsManager.reportActivityStop(this);
	}

	@Override
	protected void onRestart() {
		LogUtil.d(TAG, "-> onRestart()");
		super.onRestart();
	}

	/**
	 * Stops BGM as soon as the activity loses the foreground; resumeBgm restarts it later.
	 */
	@Override
	protected void onPause() {
		LogUtil.d(TAG, "-> onPause()");
		super.onPause();
		// BGMを止める
		CustomApplication.bgmController.stop();
	}

	/**
	 * Teardown order: cancel the GC timer, unregister the unlock receiver, release sound effects,
	 * drop view references, then destroy the WebView last.
	 */
	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, "-> onDestroy()");
		super.onDestroy();
		if (mHandler != null && gcRunnable != null) {
			mHandler.removeCallbacks(gcRunnable);
		}
		unregisterAppResumeReceiver();
		getSeManager().destroy();
		clearView();
		webviewDestroy();
	}

	/**
	 * View関連を全て破棄する
	 */
	protected final void clearView() {
		LogUtil.d(TAG, "clearView() Execute!!");
		//mainLayout以下のViewを破棄する
		cleanupView(this.findViewById(R.id.mainlayout));
		this.layoutFooter = null;
		this.layoutHeader = null;
		this.sideBar = null;
		this.maskView = null;
		this.scrollView = null;
	}

	/**
	 * WebViewを破棄する
	 */
	protected final void webviewDestroy() {
		GameWebView webView = getGameWebView();
		if (webView == null) {
			return;
		}

		LogUtil.d(TAG, "webviewDestroy() Execute!!");
		webView.stopLoading();
		webView.setPictureListener(null);
		webView.destroyDrawingCache();
		webView.loadUrl("about:blank");
		webView.clearHistory();
		webView.clearCache(true);
		webView.freeMemory();
		webView.setWebChromeClient(null);
		webView.setWebViewClient(null);
		this.unregisterForContextMenu(webView);
		//WebView親ごと全て削除
		//@TODO idを直接指定はしたくないのだけど。。
		RelativeLayout relative = (RelativeLayout) findViewById(R.id.webViewContainer);
		relative.removeAllViews();
		webView.removeAllViews();
		webView.clearView();

		//リソースを完全に解放するためにWebViewをDestroyする
		webView.destroy();
	}

	/**
	 * CookieSyncManagerの初期化
	 */
	@SuppressWarnings("deprecation")
	protected void initCookie() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//Android 5.0 以上では CookieManager.flush() が使用されるが、
			// このメソッドは CookieSyncManager で使われたCookieを
			// 適切に処理したりクリーンアップするとの事なので
			// CookieManager.getInstance().flush()だけ呼び出してあとは何もしない
			CookieManager.getInstance().flush();
		} else {
			CookieSyncManager.createInstance(getApplicationContext());
			//Cookieを同期する
			CookieSyncManager.getInstance().startSync();
			//Cookieを有効にする
			CookieManager.getInstance().setAcceptCookie(true);
			CookieManager.getInstance().removeExpiredCookie();
		}

	}

	/**
	 * @return AsId
	 */
	protected final String getAsId() {
		// Reads the AsId value stored by PreferenceUtil.
		return PreferenceUtil.getAsId(getApplicationContext());
	}

	/**
	 * @param intent プッシュからのインテント
	 * @return URLが存在したのでloadされたフラグ
	 */
	protected final boolean openUrlFromNoti(Intent intent) {
		boolean ret = false;
		String url = FcmListenerService.getUrlExtra(intent);
		LogUtil.d(TAG, "openUrlFromNoti() : " + url);
		if (StringUtils.isNotEmpty(url) && isHttpScheme(url)) {
			if (isGameDomainUrl(url)) {
				loadWebViewUrl(url);
			} else {
				startOtherApp(url);
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * @param url URL
	 * @return true:ゲームドメインのURL
	 */
	private boolean isGameDomainUrl(String url) {
		String host = Uri.parse(url).getHost();
		String gameHost = Uri.parse("http://" + GameSetting.GAME_DOMAIN).getHost();
		return host != null && gameHost != null && host.equalsIgnoreCase(gameHost);
	}

	/**
	 * フッターとヘッダーのボタンの有効無効設定処理
	 * @param id
	 * @param enable
	 */
	private void setViewEnableById(int id,boolean enable) {
		// Missing views are skipped, so ids that are absent from the current layout do nothing.
		View button = findViewById(id);
		if (button != null) {
			button.setEnabled(enable);
		}
	}

	/**
	 * コイン購入画面かどうかを判断
	 * @param page URL
	 * @return true:コイン購入画面 false:コイン購入画面ではない
	 */
	protected boolean isBuyCoinUrl(String page) {
		//購入URLリストが空ならURL_BUY_COINで判断
		if (GamePlatformSetting.DEKA_BUY_COIN_URL_LIST.isEmpty()) {
			LogUtil.d(TAG, "AHG@ debug MainActivity isBuyCoinUrl() : " +
					"url.indexOf(GamePlatformSetting.URL_BUY_COIN) >= 0 : " +
					(page.contains(GamePlatformSetting.URL_BUY_COIN)));
			return page.contains(GamePlatformSetting.URL_BUY_COIN);
		} else {
			for (String url : GamePlatformSetting.DEKA_BUY_COIN_URL_LIST) {
				if (page.startsWith(url)) {
					LogUtil.d(TAG, "AHG@ debug MainActivity isBuyCoinUrl() : " + "true" + " url: "+
							page + " deka_buy..url: " + url);
					return TextUtils.isEmpty(Util.getParamFromUrl(page, "code"));
				}
			}
			return false;
		}
	}

	/**
	 * Basic認証を使うかどうかをチェック
	 * @return true:認証必要
	 */
	protected final boolean isUseBasicAuth() {
		// Basic authentication is in use exactly when the configured username is non-empty.
		return !TextUtils.isEmpty(GameSetting.BASICAUTH_USERNAME);
	}

	/**
	 * フッター画面を隠す
	 */
	protected final void hideLayoutFooter() {
		// Safe to call before the footer exists or after clearView; it simply returns.
		if (layoutFooter == null) {
			return;
		}
		layoutFooter.setVisibility(View.GONE);
	}

	/**
	 * フッター画面を出す
	 */
	protected final void showLayoutFooter() {
		if (layoutFooter == null) {
			return;
		}

		// An empty footer, or a current page that matches a disabled-menu word, keeps the footer
		// hidden even when a show is requested.
		if (layoutFooter.getChildCount() == 0 ||
				isPageDisableMenu(getGameWebView().getUrl())) {
			hideLayoutFooter();
		} else {
			layoutFooter.setVisibility(View.VISIBLE);
		}
	}

	protected abstract boolean isWebProgressBarEnable();

	protected abstract int getWebProgressBarColor();

	protected abstract int getWebProgressBarHeight();

	/**
	 * プログレスバーをセットする
	 */
	protected void initWebProgress() {
		// When disabled, progressBarView becomes null. A color of 0 or a height of 0 or less
		// returns without changing the view. Otherwise an invisible bar of the given height is
		// added to progressLayoutContainer.
		if (!isWebProgressBarEnable()) {
			progressBarView = null;
			return;
		}

		int color = getWebProgressBarColor();
		int height = getWebProgressBarHeight();
		if (color == 0 || height <= 0) {
			return;
		}
		progressBarView = new View(getApplicationContext());
		progressBarView.setVisibility(View.INVISIBLE);
		progressBarView.setBackgroundColor(color);
		progressBarHeight = height;
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.progressLayoutContainer);
		linearLayout.addView(progressBarView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, progressBarHeight));
	}

	//Webviewにプログレスバーを設定
	private void updateWebViewProgress(int webProgress) {
		// ProgressBarが未設定であれば何もしない
		if (progressBarView == null) {
			return;
		}

		//プログレス変更
		int appWidth = Util.getAppWidth(getApplicationContext());
		// The bar width follows the load percentage: an app width of 1080 at 50% gives 1080 / 100
		// × 50 = 540 px.
		int prog = (int)(appWidth / 100f * webProgress);
		progressBarView.layout(0, 0, prog, progressBarHeight);
		progressBarView.setVisibility(View.VISIBLE);

		//データ取得完了時にはプログレスバーを消す
		if (webProgress >= 100) {
			// At 100% the bar is hidden after 100 ms, so the full-width bar is briefly visible.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					//プログレスバー非表示
					progressBarView.setVisibility(View.INVISIBLE);
				}
			}, 100);
		}
	}

	/**
	 * ブラインドViewの表示を切り替え、フッターのボタンの有効無効を設定します
	 * ただし、isHideWebviewLoginがfalseの場合は、ブラインドを隠すのみです
	 * @param isHide
	 */
	protected final void setBlindView(boolean isHide) {
		// Does nothing when the layout has no blind view. Calls that ask for the state already
		// shown are ignored.
		final View blindView = findViewById(R.id.blindView);
		if (blindView == null) {
			return;
		}

		//Webviewを隠すをオンにした場合
		if (isHideWebviewLogin) {
			//表示
			if (isHide && blindView.getVisibility() != View.VISIBLE) {
				blindView.setVisibility(View.VISIBLE);
				setEnableFooterButton(false);
			//隠す
			} else if (!isHide && blindView.getVisibility() == View.VISIBLE) {
				final AlphaAnimation alp = new AlphaAnimation(1, 0);
				alp.setDuration(500);
				alp.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						blindView.setVisibility(View.GONE);
						setEnableFooterButton(true);
					}
				});
				blindView.startAnimation(alp);
			}
		//オフにした場合
		} else {
			//隠す
			if (blindView.getVisibility() == View.VISIBLE) {
				blindView.setVisibility(View.GONE);
				setEnableFooterButton(true);
			}
		}
	}

	/**
	  *ログイントークン取得失敗時にErrorとしてMessageを出す。
	  */
	private void showLoginErr() {
		// Shows the failed-token message as a long toast.
		Toast.makeText(getApplicationContext(), R.string.messageFailedGetToken,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * @param page URL
	 * @return true:メニュー表示しない,false:メニューを表示する場合。
	 */
	protected boolean isPageDisableMenu(String page) {
		// True when the URL contains any word from the merged disabled-menu list; showLayoutFooter
		// uses this.
		return Util.isInclude(page, LIST_MENU_DISABLED_WORD);
	}

	/**
	 * @param page URL
	 * @return true:ログインページ,false:ログイン用のページではない
	 */
	protected final boolean isLoginPage(String page) {
		return Util.isInclude(page, LIST_LOGIN_DOMAIN);
	}

	/**
	 * @param url URL
	 * @return true:Webページ用のURIだった、false:それ以外。
	 */
	protected final boolean isHttpScheme(String url) {
		return (url.startsWith("http:") || url.startsWith("https:"));
	}

	protected final boolean isLocalHtmlScheme(String url) {
		// Matches pages bundled in the app's assets folder.
		return url.startsWith("file:///android_asset/");
	}

	/**
	 * リダイレクト式のドメインかどうかをチェック
	 * @param view Webview
	 * @return true:リダイレクト方式
	 */
	protected final boolean isRedirect(WebView view) {
		// A missing hit test result, or type 0 (UNKNOWN_TYPE), means the navigation did not come
		// from a tapped element, and it is treated as a redirect.
		WebView.HitTestResult result = view.getHitTestResult();
		if (result == null) {
			//リダイレクト方式
			return true;
		}
		return (view.getHitTestResult().getType() > 0) ? false : true;
	}

	/**
	 * 外部ブラウザで開くか判断するのに必要
	 * @param url
	 * @return trueは外部ブラウザで、falseはWebviewで開く
	 */
	protected boolean needsOpenWithBrowser(String url) {
		// Compares only the URL's host against the NativeApi black list; a match sends the URL to
		// the external browser.
		return Util.isInclude(Uri.parse(url).getHost(), NativeApi.getBlackList());
	}

	/**
	 * チュートリアル終了後の固有処理
	 */
	protected void processInTutorialFinished() {
		// Hook for subclasses, reached through sendResultPoint with "tutorialFinish".
		LogUtil.d(TAG, "processInTutorialFinished() START.");
	}
	/**
	 * 新規登録遷移後の固有処理
	 */
	protected void processInBootStrap() {
		// Reached through sendResultPoint with "newRegist"; subclasses that override it should
		// call super to keep the registration tracking.
		LogUtil.d(TAG, "processInBootStrap() START.");
		//Open New Registのトラッキングタグ
		GoogleAnalyticsManager.gaTrackingNewRegist();
	}

	/** 戻るキーでサイドバーを閉じる処理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK first closes an open side bar. Otherwise, on key down, the close alert is shown
		// when there is no WebView history or the current path matches an entry in
		// LIST_EXIT_ON_BACK_URL; in all other cases the WebView goes back.
		if (isOpenSideBar && keyCode == KeyEvent.KEYCODE_BACK) {
			//サイドバーを閉じる
			openSideBar(false, "");
			return true;
		//サイドバーを閉じていたらバックキーで前の画面へ
		} else if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)){
			try {
				//前の画面がないとクラッシュするのでその対策
				boolean canGoBack = isWebviewCanGoBack();
				URL url;
				// A current URL that cannot be parsed throws MalformedURLException; the catch
				// below skips the exit check and goes back.
				url = new URL(getGameWebView().getUrl());
				if (!canGoBack || Util.safeContains(url.getPath(), LIST_EXIT_ON_BACK_URL)) {
					//ゲームを終了させるアラート
					showCloseAlert();
					return true;
				}
			} catch (MalformedURLException e) {
				//URLが不正な場合はそのまま戻る
			}

			// The pushBack flag is set only when the subclass wants a back animation, before
			// goBack is called.
			if (enableBackKeyAnimation()) {
				setWebViewPushBack(true);
			}
			//Webviewを戻す
			goBackWebview();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * ゲーム終了アラート表示用.
	 */
	public void showCloseAlert()
	{
		// Confirming stops BGM and finishes the activity; declining or cancelling leaves the game
		// running.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		//タイトル
		adb.setTitle(R.string.alertDialogCloseConfirmTitle);
		//文言
		adb.setMessage(R.string.alertDialogCloseConfirmMessage);
		//OK用ボタン
		adb.setPositiveButton(R.string.alertDialogCloseConfirmButtonTextPositive,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CustomApplication.bgmController.stop();
				finish();
			}
		});
		//NO用ボタン
		adb.setNegativeButton(R.string.alertDialogCloseConfirmButtonTextNegative,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//処理なし
			}
		});
		//キャンセルを可能にする
		adb.setCancelable(true);
        AlertDialog alertDialog = adb.create();
        alertDialog.show();
	}

	//******************************************
	//メニュー処理など
	//******************************************

	/**
	 * メニュー作成
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The rules item is always added; the logout item only in debug builds.
		LogUtil.d(TAG, "onCreateOptionsMenu() called!!!");
		menu.add(Menu.NONE, MENU_ID_RULES, Menu.NONE, R.string.optionMenuRules);
		if (BaseConfig.isDebug()) {
			menu.add(Menu.NONE, MENU_ID_LOGOUT, Menu.NONE, "ログアウト");
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * メニュー押下時のイベント
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Rules opens the configured rules URL in another app; logout is checked against the debug
		// build again before the subclass hook runs.
		switch(item.getItemId()) {
			case MENU_ID_RULES:
				startOtherApp(GamePlatformSetting.RULES_URL);
				return true;
			case MENU_ID_LOGOUT:
				if (BaseConfig.isDebug()) {
					onMenuLogoutSelected();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	protected abstract void onMenuLogoutSelected();

	/**
	 * Wraps its arguments in the page callback. For example, "{status:'success'},3" becomes
	 * nativeBridge.executeCallback({status:'success'},3), which executeJSFunction runs as a
	 * javascript: URL.
	 */
	protected final void executeNativeBridgeCallback(String javaScript) {
		executeJSFunction(JS_EXECUTE_CALLBACK + "(" + javaScript + ")");
	}

	/**
	 * JavaScriptファンクションの実行
	 * @param JavaScript
	 */
	protected final void executeJSFunction(String javaScript) {
		// Empty or null scripts are skipped, so nothing is loaded.
		if (TextUtils.isEmpty(javaScript)) {
			return;
		}
		String page = "javascript:" + javaScript + ";";
		LogUtil.d(TAG, "executeJSFunction() CALL!! URL : " + page);
		loadWebViewUrl(page);
	}

	/**
	 * JSからのブリッジを受け取り処理する
	 * @param url
	 */
	protected final void nativeJsBridge(String url) throws JSONException {
		LogUtil.d(TAG, "nativeJsBridge() CALL!! URL : " + url);
		// Fallback text that is used only if UTF-8 decoding throws.
		String uriString = "{'method':''}";

		try {
			uriString = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "nativeJsBridge() Decode URL : " + uriString);

		uriString = uriString.replaceAll(Pattern.quote(JS_BRIDGE_STRING + "?"), "");
		uriString = uriString.replaceAll(JS_BRIDGE_STRING, "");
		JSONObject json = new JSONObject(uriString);
		// A missing "method" throws JSONException to the caller; a missing "params" becomes an
		// empty object below.
		String method = json.getString("method");
		JSONObject params;
		try {
			params = json.getJSONObject("params");
		} catch (JSONException e) {
			LogUtil.w(TAG, "ahgNativeJsBridge() : params didn't Exist.");
			params = new JSONObject();
		}

		int callbackId = -1;
		// The callback id is read only when "callbackId" appears somewhere in the decoded text; it
		// must then be an int inside params, otherwise getInt throws. Without it the id stays -1.
		if (uriString.contains("callbackId")) {
			callbackId = params.getInt("callbackId");
		}
		// Unknown methods still answer the page, with {status:'unsupported'} and the same callback
		// id.
		if (!nativeBridge(method, params, callbackId)) {
			//すべて消化し終わってもメソッドが定義されていない場合
			final String CALLBACK_STATUS = "{status:'unsupported'},%d";
			executeNativeBridgeCallback(String.format(CALLBACK_STATUS, callbackId));
			LogUtil.w(TAG, "nativeJsBridge() : Method isn't Defined!! " +
					"JSON String = " + uriString);
		}
	}

	/**
	 * 特定メソットの分岐処理:ネイティブブリッジプラットフォームとして必要な処理を行う。
	 * @param method
	 * @param params
	 * @param callbackId
	 * @return 対象のメソットが呼ばれたらtrue, 呼ばれなかったらfalse
	 * @throws JSONException
	 */
	protected final boolean nativeBridge(String method,
	                                     JSONObject params,
	                                     int callbackId) throws JSONException {
		// Dispatches on the method name and returns true when a branch handled the call.
		// playSoundEffect requires "seId"; an unparsable "toVolume" keeps the default of 1.0.
		if (method.equals("playSoundEffect")) {
			String seId = params.getString("seId");
			float toVolume = 1.0f;
			if (params.has("toVolume")) {
				try {
					toVolume = Float.parseFloat(params.getString("toVolume"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			getSeManager().playSe(seId, toVolume);
			return true;
		//BGMをフェードアウトする。
		} else if (method.equals("fadeBackgroundMusic")) {
			// A second fade that arrives while one is running is ignored but still reports
			// handled, and it gets no callback.
			if (!isFadeBackgroundMusic) {
				isFadeBackgroundMusic = true;
				final String callback =
						String.format("null,%d", callbackId);
				// With BGM disabled the page gets its callback at once and no fade runs.
				if (!SoundEnableUtil.getSoundEnable(getApplicationContext(), SoundEnableUtil.KEY_BGM)) {
					executeNativeBridgeCallback(callback);
					isFadeBackgroundMusic = false;
				} else {
					float toVolume;
					float fadeTime;
					try {
						toVolume = Float.parseFloat(params.getString("toVolume"));
						fadeTime = Float.parseFloat(params.getString("fadeTime"));
					} catch (JSONException | RuntimeException e) {
						isFadeBackgroundMusic = false;
						throw e;
					}
					// fadeTime is in seconds and is converted to milliseconds, for example 1.5
					// becomes 1500. "saveVolume" defaults to false.
					boolean isMaintainVolume = params.optBoolean("saveVolume", false);
					//指定した秒数、指定した音量までフェードアウトした後にコールバックを呼び出す
					CustomApplication.bgmController
							.fade((long)(fadeTime*1000), toVolume, isMaintainVolume,
							new BgmController.BGMCallback() {
								@Override
								public void onFinish(Object... objects) {
									executeNativeBridgeCallback(callback);
									isFadeBackgroundMusic = false;
								}
							});
				}
			}
			return true;
		// BGMを再生する
		} else if (method.equals("playBackgroundMusic")) {
			final String bgmId = params.getString("bgmId");
			// An unparsable "volume" is reported as a non-fatal exception, and the BGM still
			// starts at its current volume.
			if (params.has("volume")) {
				try {
					CustomApplication.bgmController
							.setBgmVolume(Float.parseFloat(params.getString("volume")));
				} catch (NumberFormatException e) {
					CrashReportManager.sendLogNonFatalException(e);
					e.printStackTrace();
				}
			}
			CustomApplication.bgmController.start(bgmId);
			return true;
		//stopBGMという名称も対応
		} else if (method.equals("stopBackgroundMusic") || method.equals("stopBGM")) {
			stopBGM();
			return true;
		//BGMとSEを停止する
		} else if (method.equals("stopAllSound")) {
			stopBGM();
			stopSE();
			return true;
		//SEを停止する
		} else if (method.equals("stopSE")) {
			stopSE();
			return true;
		//JSからBGMとSEの状態をまとめて変える
		} else if (method.equals("switchUnitSoundState")) {
			// Without "state" this branch does not return, and the chain ends at the final return
			// false, so nativeJsBridge sends the unsupported callback.
			if (params.has("state")) {
				switchBgmSeEnable(params.getBoolean("state"));
				executeNativeBridgeCallback(
						String.format("{status:'success'},%d", callbackId));
				return true;
			}
		//JSでBGMの状態を取得
		} else if (method.equals("getBgmState")) {
			returnBgmSeNotiState(SoundEnableUtil.KEY_BGM, callbackId);
			return true;
		//JSからBGMの状態を変える
		} else if (method.equals("switchBgmState")) {
			// The switch* methods invert the stored flag and send no callback; the get* methods
			// report the flag back.
			switchBgmSeNotiState(SoundEnableUtil.KEY_BGM);
			return true;
		//JSでSEの状態を取得
		} else if (method.equals("getSeState")) {
			returnBgmSeNotiState(SoundEnableUtil.KEY_SE, callbackId);
			return true;
		//JSからSEの状態を変える
		} else if (method.equals("switchSeState")) {
			switchBgmSeNotiState(SoundEnableUtil.KEY_SE);
			return true;
		//JSで通知の状態を取得
		} else if (method.equals("getNotificationState")) {
			returnBgmSeNotiState(SoundEnableUtil.KEY_NOTI_SE, callbackId);
			return true;
		//JSから通知の状態を変える
		} else if (method.equals("switchNotificationState")) {
			switchBgmSeNotiState(SoundEnableUtil.KEY_NOTI_SE);
			return true;
		//ローカル通知を登録
		} else if (method.equals("setLocalNotification")) {
			// All four parameters are required; a missing one throws JSONException to
			// nativeJsBridge.
			LocalNotificationManager.setLocalNotification(
					params.getInt("messageId"),
					params.getString("message"),
					params.getLong("notificationTime"),
					params.getString("soundId"),
					this);
			return true;
		//ローカル通知を削除する
		} else if (method.equals("cancelLocalNotification")) {
			LocalNotificationManager.cancelLocalNotification(
					params.getInt("messageId"), this);
			return true;
		//結果ポイントに応じた処理を行う
		} else if (method.equals("sendResultPoint")) {
			// Reports handled even when resultPoint is missing or unknown; an unknown value is
			// only logged.
			if (params.has("resultPoint")) {
				if (!processResultPoint(params.getString("resultPoint"))) {
					LogUtil.w(TAG, "nativeJsBridge() : sendResultPoint() : " +
							"resultPoint isn't Defined!! ");
				}
			}
			return true;
		} else if (method.equals("refreshWebView")) {
			String url = null;
			// Without "url", refreshWebView reloads the current page.
			if (params.has("url")) {
				url = params.getString("url");
			}
			refreshWebView(url);
			return true;
		} else if (method.equals("memInfo")) {
			// With no WebView it reports handled but sends no callback.
			if (getGameWebView() == null) {
				return true;
			}

			//現在のプロセスのメモリ情報を取得
			ActivityManager systemService =
					(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// The query passes only this process's pid, and the total PSS in kilobytes is summed
			// over the returned entries and sent as {mem:'N'} with the callback id.
			Debug.MemoryInfo[] memoryInfoArray =
					systemService.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
			long totalPss = 0;
			for (Debug.MemoryInfo pidMemoryInfo: memoryInfoArray) {
				totalPss += pidMemoryInfo.getTotalPss();
			}

			final String CALLBACK_MEM_STATUS = "{mem:'%d'},%d";
			executeNativeBridgeCallback(
					String.format(CALLBACK_MEM_STATUS, totalPss, callbackId));
			return true;

		//フッターの表示切り替え
		} else if (method.equals("switchToolBarHidden")) {
			// "hidden" is required; true hides the footer and false runs showLayoutFooter's
			// checks.
			switchToolBarHidden(params.getBoolean("hidden"));
			return true;
		//ネイティブのコイン処理を呼び出す
		} else if (method.equals("presentNativeCoin")) {
			LogUtil.d(TAG, "nativeBridge() presentNativeCoin() START!!!");
			// Delegates to the subclass; the default implementation does nothing.
			presentNativeCoin(callbackId);
			return true;
		} else {
			return false;
		}
		return false;
	}

	/**
	 * The state is put into the format string first and the callback id after, for example
	 * "{state:true},7".
	 */
	private void returnBgmSeNotiState(String key, int callbackId) {
		final String CALLBACK_STATUS = "{state:" + SoundEnableUtil.getSoundEnable(this, key) + "},%d";
		executeNativeBridgeCallback(String.format(CALLBACK_STATUS, callbackId));
	}

	private void switchBgmSeNotiState(String key) {
		// Inverts the stored flag and routes by key, ignoring case, to the matching setter; any
		// other key is only logged.
		boolean nextState = !SoundEnableUtil.getSoundEnable(this, key);

		if (key != null) {
			if (key.equalsIgnoreCase(SoundEnableUtil.KEY_BGM)) {
				switchBgmState(nextState);
			} else if (key.equalsIgnoreCase(SoundEnableUtil.KEY_SE)) {
				switchSeState(nextState);
			} else if (key.equalsIgnoreCase(SoundEnableUtil.KEY_NOTI_SE)) {
				switchNotificationSeState(nextState);
			} else {
				LogUtil.e(TAG, "switchBgmSeNotiState() : Unknown key.");
			}
		} else {
			LogUtil.e(TAG, "switchBgmSeNotiState() : Key is null.");
		}
	}

	/**
	 * Returns false for values other than "newRegist" and "tutorialFinish", so the caller can log
	 * them.
	 */
	private boolean processResultPoint(String resultPoint) {
		if ("newRegist".equals(resultPoint)) {
			processInBootStrap();
			return true;
		} else if ("tutorialFinish".equals(resultPoint)) {
			processInTutorialFinished();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * リロードさせる。
	 * @param url RefreshするURL。
	 */
	private void refreshWebView(String url) {
		if (!isGameWebviewEnable()) {
			LogUtil.d(TAG, "refreshWebView webView is null");
			return;
		}

		GameWebView oldWebView = getGameWebView();
		// An empty URL means reloading the page the old WebView is showing.
		if (TextUtils.isEmpty(url)) {
			//urlが設定していないと前のURLでリロード
			url = getGameWebView().getUrl();
		}
		LogUtil.d(TAG, "refreshWebView URL " + url);

		Bundle bundle = new Bundle();
		// The state is saved before teardown because destroy() makes the old view unusable.
		oldWebView.saveState(bundle);

		//初期化
		oldWebView.setPictureListener(null);
		oldWebView.setWebChromeClient(null);
		oldWebView.setWebViewClient(null);
		//Webviewを外す.
		FrameLayout webViewParent = (FrameLayout) findViewById(R.id.webView1);
		webViewParent.removeView(oldWebView);
		oldWebView.removeAllViews();
		oldWebView.clearHistory();
		oldWebView.clearCache(true);
		oldWebView.loadUrl("about:blank");
		oldWebView.destroy();

		// generateWebView(true) below configures whatever getGameWebView returns, so by then the
		// subclass must return this new view for the settings and clients to reach it.
		GameWebView newWebView = createGameWebView();

		newWebView.setBackgroundColor(Color.BLACK);
		//レイアウトに追加
		webViewParent.addView(newWebView,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

		// Subclass hook that runs before configuration and before the URL loads.
		refreshedWebView(newWebView);
		//Webviewの生成
		generateWebView(true);

		// Restore the state
		newWebView.restoreState(bundle);
		// The state is restored before loadUrl, so the restored history sits behind the newly
		// loaded page.
		newWebView.loadUrl(url);
	}

	/**
	 * BGMを停止する。
	 */
	protected void stopBGM() {
		// Stops the shared controller without changing the user's BGM setting.
		CustomApplication.bgmController.stop();
	}

	/**
	 * SEを停止する
	 */
	protected void stopSE() {
		// Destroying and rebuilding the manager stops every playing effect and leaves a fresh
		// manager for later playSe calls.
		if (seMgr != null) {
			seMgr.destroy();
		}
		seMgr = new SoundEffectManager(getApplicationContext());
	}

	/**
	 * フッターの表示切り替え
	 * @param isHidden trueだと隠す。false、戻す
	 */
	protected void switchToolBarHidden(boolean isHidden) {
		// True hides the footer; false shows it only if it is non-empty and the page allows the
		// menu.
		if (isHidden) {
			hideLayoutFooter();
		} else {
			showLayoutFooter();
		}
	}

	/**
	 * BGMとSEの状態をセットして、保持させる
	 * @param isEnable
	 */
	protected void switchBgmSeEnable(boolean isEnable) {
		// Saves both flags and, when there is a side bar, marks its BGM switch selected to match.
		LogUtil.d(TAG, "setBgmSeSwitch() : enable : " + isEnable);
		//サウンド状態を保持させる
		switchBgmState(isEnable);
		switchSeState(isEnable);

		//サイドバーのBGMスイッチを更新
		if (sideBar != null) {
			sideBar.findViewById(R.id.sidebarBgmSwitch).setSelected(isEnable);
		}
	}

	/**
	 * BGMの有効無効を設定する
	 * @param isEnable
	 */
	protected void switchBgmState(boolean isEnable) {
		// Saves the flag, then enables or disables the shared BGM controller so the change takes
		// effect at once.
		LogUtil.d(TAG, "switchBgmState() : enable : " + isEnable);

		SoundEnableUtil.setSoundEnable(getApplicationContext(),
				isEnable, SoundEnableUtil.KEY_BGM);
		if (isEnable) {
			CustomApplication.bgmController.enableBGM();
		} else {
			CustomApplication.bgmController.disableBGM();
		}
	}

	/** SEの有効無効を設定する */
	protected void switchSeState(boolean isEnable) {
		// Only saves the flag; effects already playing are not stopped.
		LogUtil.d(TAG, "switchSeState() : enable : " + isEnable);

		//音声を保持させる
		SoundEnableUtil.setSoundEnable(getApplicationContext(),
				isEnable, SoundEnableUtil.KEY_SE);
	}

	/** 通知音の有効無効を設定する */
	protected void switchNotificationSeState(boolean isEnable) {
		// Only saves the notification-sound flag, which is read elsewhere.
		LogUtil.d(TAG, "switchNotificationSeState() : enable : " + isEnable);

		//音声を保持させる
		SoundEnableUtil.setSoundEnable(getApplicationContext(),
				isEnable, SoundEnableUtil.KEY_NOTI_SE);
	}

	/**
	 * サイドバーを開閉するメソッド
	 * @param isOpen trueだと表示、falseだと隠す
	 */
	protected final void openSideBar(final boolean isOpen,
											final String url) {
		// Ignored when there is no side bar, when it is already in the requested state, or while
		// an animation runs. isOpenSideBar is set at once, so repeated calls during the animation
		// return here.
		if (sideBar == null || isOpen == isOpenSideBar || sideBarAnimating) {
			return;
		}
		if (maskView == null || scrollView == null) {
			return;
		}
		LogUtil.d(TAG, "openSideBar() sidebar: " + (isOpen ? "OPEN" : "CLOSE"));
		this.isOpenSideBar = isOpen;
		// 多重呼び出し防止のためにフラグで管理
		sideBarAnimating = true;
		//openSideBar
		TranslateAnimation translate = null;
		AlphaAnimation alpha = null;
		// Opening places the scroll view one width off the left edge and slides it right by its
		// width; for example, a width of 600 moves it from −600 to 0, and closing slides it by
		// −600.
		if (isOpen) {
			// Scrollviewの幅
			scrollView.layout(-scrollView.getWidth(), scrollView.getTop(),
					0, scrollView.getBottom());
			scrollView.setVisibility(View.VISIBLE);
			translate = new TranslateAnimation(0, scrollView.getWidth(), 0, 0);
			alpha = new AlphaAnimation(0.0f, 1.0f);
		//closeSideBar
		} else {
			translate = new TranslateAnimation(0, -scrollView.getWidth(), 0, 0);
			alpha = new AlphaAnimation(1, 0.0f);
		}
		// Subclass begin hooks run when the slide starts and finish hooks when it ends.
		translate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (isOpen) {
					beginOpenSideBar();
				} else {
					beginCloseSideBar();
				}

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// TranslateAnimation moves only the drawing, so the real layout is set to the
				// final position and the animations are cleared. The URL loads after the move, and
				// sideBarAnimating is cleared last.
				if (maskView != null && scrollView != null) {
					if (isOpen) {
						scrollView.layout(0, scrollView.getTop(), scrollView.getWidth(), scrollView.getBottom());
					} else {
						scrollView.layout(-scrollView.getWidth(), scrollView.getTop(),
								0, scrollView.getBottom());
						scrollView.setVisibility(View.INVISIBLE);
						maskView.setAnimation(null);
					}

					scrollView.setAnimation(null);
					isOpenSideBar = isOpen;
					if (StringUtils.isNotEmpty(url)) {
						loadWebViewUrl(url);
					}

					if (isOpen) {
						finishOpenSideBar();
					} else {
						finishCloseSideBar();
					}
					sideBarAnimating = false;
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		// Both animations last 400 ms and keep their final frame until they are cleared.
		translate.setDuration(400);
		translate.setFillAfter(true);
		alpha.setDuration(400);
		alpha.setFillAfter(true);

		scrollView.startAnimation(translate);
		maskView.startAnimation(alpha);
	}

	/**
	 * Empty hooks around the side bar animation that subclasses may override.
	 */
	protected void beginOpenSideBar() {
	}

	protected void finishOpenSideBar() {
	}

	protected void beginCloseSideBar() {
	}

	protected void finishCloseSideBar() {
	}

	/**
	 * 指定のURLがキャンペーントラッキング対象かどうかを返す。存在しない場合は-1
	 * @param url
	 * @return キャンペーンのID。
	 */
	protected final int getCampTrackingNumber(String url) {
		// Returns -1 when no tracking URL matches. Otherwise the entry at the same index is
		// parsed: a match on the second URL uses LIST_CAMP_TRACKING_NUMBERS.get(1), and a
		// non-numeric entry throws NumberFormatException.
		int number = getIndex(url, LIST_CAMP_TRACKING_URL);
		if (number != -1) {
			number = Integer.parseInt(LIST_CAMP_TRACKING_NUMBERS.get(number));
		}
		return number;
	}

	/**
	 * 文字列リストから引数の文字列が含まれているか、無ければ-1
	 * @param url
	 * @param targetList
	 * @return
	 */
	protected final int getIndex(String url, List<String> targetList) {
		// Returns the first index whose entry is a substring of the URL, so list order decides
		// between overlapping entries.
		int index = -1;
		for (int i = 0; i < targetList.size(); i++) {
			if (url.contains(targetList.get(i))) {
				index = i;
				break;
			}
		}
		return index;
	}

	/** 未知のドメインを判断する */
	protected boolean isExternalDomain(String url) {
		// The query is cut off first, so a game URL that appears in a parameter does not count. A
		// URL counts as internal when it contains "://" plus the game domain, with or without the
		// basic-auth user and password; everything else is external.
		boolean result = true;

		if (url.contains("?")) {
			url = url.split("\\?",0)[0];
		}

		//basicauth用
		String gameDomain = "://" + GameSetting.GAME_DOMAIN;
		String gameDomainBasicauth =
				"://" + GameSetting.BASICAUTH_USERNAME + ":" +
						GameSetting.BASICAUTH_PASS + "@" + GameSetting.GAME_DOMAIN;
		if (!url.contains(gameDomain) && !url.contains(gameDomainBasicauth)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 機能制限リストを取得するかどうかを返す 継承先で実装.
	 * @return trueだったら機能制限リストを取得
	 */
	protected abstract boolean hasRestrictFunction();

	/**
	 * 制限対象リストをセットする
	 * @param restrictedList 機能制限リスト
	 */
	protected abstract void restrictedList(List<String> restrictedList);

	/**
	 * 制限を処理に失敗した
	 * @param failStatus
	 */
	protected abstract void restrictFailed(int failStatus);

	/**
	 * Listens for the system broadcast sent when the user unlocks the device.
	 */
	private void registerAppResumeReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mResumeReceiver, filter);
	}

	/**
	 * The receiver field is set when the object is built; this assumes initializeOnCreate
	 * registered it.
	 */
	private void unregisterAppResumeReceiver() {
		if (mResumeReceiver != null) {
			unregisterReceiver(mResumeReceiver);
		}
	}

	/**
	 * Gives subclasses the bridge prefix to recognize bridge URLs in their WebViewClient.
	 */
	protected static String getJsBridgeString() {
		return JS_BRIDGE_STRING;
	}

	/**
	 * フォーカス変更時にサイドバーの余白を調整する
	 * @param hasFocus hasFocus
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// When focus changes, the side bar can adjust its spacing through setFillSidebarSpace.
		super.onWindowFocusChanged(hasFocus);
		if (sideBar != null) {
			setFillSidebarSpace(sideBar);
		}
	}

	/**
	 * Empty by default; subclasses may pad the side bar here.
	 */
	protected void setFillSidebarSpace(SideBarView sideBarView) {
	}

	/**
	 * The top of the visible display frame, which is taken as the status bar height; it is 0 when
	 * nothing covers the top of the window.
	 */
	public int getStatusBarHeight(){
		Rect rect = new Rect();
		Window window = this.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * WebViewを返す.
	 * @return GameWebView
	 */
	protected abstract GameWebView getGameWebView();

	/**
	 * webviewを新しく作成する.
	 * @return GameWebView
	 */
	protected abstract GameWebView createGameWebView();

	/**
	 * create WebViewClient.
	 * @return WebViewClient generate webviewClient
	 */
	protected abstract WebViewClient createWebViewClient();

	/**
	 * Get Header Layout.
	 * @return LinearLayout generate own Header layout
	 */
	protected abstract LinearLayout getHeaderLayout();

	/**
	 * Get Footer Layout
	 * @return LinearLayout create footer layout
	 */
	protected abstract LinearLayout getFooterLayout();

	/**
	 * generate SideBarView.
	 * @return view SideBarView
	 */
	protected abstract View getSideBarView();

	/**
	 * 戻るキーでアニメーションさせる場合はtrueを返す
	 * @return
	 */
	protected abstract boolean enableBackKeyAnimation();

	/**
	 * フッタの有効無効状態を指定します
	 * ただしこのメソッドを実行するだけではEnabled属性の変更のみで見た目の変更はありません
	 * @param enable
	 */
	protected abstract void setEnableFooterButton(boolean enable);

	/**
	 * ヘッダの有効無効状態を指定します
	 * ただしこのメソッドを実行するだけではEnabled属性の変更のみで見た目の変更はありません
	 * @param enable
	 */
	protected abstract void setEnableHeaderButton(boolean enable);

	/**
	 * サイドバーの有効無効状態を指定します
	 * Enabled属性だけではなく、見た目(アルファ値)の変更も行います
	 * @param enable
	 */
	protected abstract void setEnableSidebarButton(boolean enable);

	/**
	 * フッタの表示状態を指定します
	 * こちらを実行することで見た目、Clickableの状態変更を行うことが出来ます
	 * @param visible
	 */
	protected abstract void setVisibilityFooterButton(boolean visible);

	/**
	 * ヘッダの表示状態を指定します
	 * こちらを実行することで見た目、Clickableの状態変更を行うことが出来ます
	 * @param visible
	 */
	protected abstract void setVisibilityHeaderButton(boolean visible);

	/**
	 * サイドバーの表示状態を指定します
	 * こちらを実行することで見た目、Clickableの状態変更を行うことが出来ます
	 * @param visible
	 */
	protected abstract void setVisibilitySidebarButton(boolean visible);

	/**
	 * BASIC認証を設定します。
	 */
	protected abstract void setBasicAuthorize();

	/**
	 * JSからの要求によってWebViewを生成し直した初回アクセスでのみに呼ばれる。
	 * ただしinitialUrlの読み込み前に呼ばれる
	 * @param webView
	 */
	protected void refreshedWebView(GameWebView webView) {

	}

	/**
	 * プレゼントネイティブコインを呼び出す場合 実装
	 * @param callbackId コールバックID
	 */
	protected void presentNativeCoin(int callbackId) {
	}
}
