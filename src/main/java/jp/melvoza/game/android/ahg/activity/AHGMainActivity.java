/*
 * Runs a game inside a WebView and drives its start-up, login, account migration, refund and
 * in-app coin flows through chains of asynchronous API callbacks. onCreate builds the WebView and
 * the purchase helper, then handleBootProcess picks a path: with the close check on, a
 * refund-status call may route to refund pages; otherwise a user-token check leads to gameLogin, a
 * first-boot page or an error path. Pages call native code through bridge URLs that
 * shouldOverrideUrlLoading hands to ahgNativeJsBridge, and results go back to JavaScript through
 * executeNativeBridgeCallback as "json,callbackId". Static busy flags checked under lockObject,
 * together with isActive (toggled in onResume and onPause), keep balance, product-list and
 * purchase requests from overlapping. Subclasses supply URLs, error handlers and page hooks
 * through the abstract methods at the end.
 */
package jp.melvoza.game.android.ahg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solvoria.android.sdk.common.Solvoria;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import jp.melvoza.game.android.ahg.R;
import jp.melvoza.game.android.ahg.api.AHGApiException;
import jp.melvoza.game.android.ahg.api.AHGGameCommonApi;
import jp.melvoza.game.android.ahg.api.AHGGameCommonApiResult;
import jp.melvoza.game.android.ahg.api.AHGNativeApi;
import jp.melvoza.game.android.ahg.api.AHGNativeApiResult;
import jp.melvoza.game.android.ahg.api.AHGNativeRefundApiResult;
import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.application.AHGCustomApplication;
import jp.melvoza.game.android.ahg.base.activity.AbstractMainActivity;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.api.BaseApi;
import jp.melvoza.game.android.ahg.base.application.CustomApplication;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.base.util.UrlUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.config.AHGConfig;
import jp.melvoza.game.android.ahg.data.AHGParrotUser;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.ahg.util.AHGUrlPrefferenceUtil;
import jp.melvoza.game.android.purchase.AHGPurchase;
import jp.melvoza.game.android.purchase.FeedbackPurchaseStatusCallback;
import jp.melvoza.game.android.purchase.exception.AHGPurchaseException;
import jp.melvoza.game.android.purchase.log.Logger;
import jp.melvoza.game.android.purchase.result.Balance;
import jp.co.cyberagent.base.deka.DekaGraph;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AHGMainActivity
 */
public abstract class AHGMainActivity extends AbstractMainActivity {

	private static final String TAG = "AHGMainActivity";

	/**
	 * Sentinel for "no id". Bridge calls get it as callbackId when params lacks one, and
	 * onPageStarted skips trackCamp when getCampTrackingNumber returns it.
	 */
	private static final int INVALID_ID = -1;

	private static final int INDEX_NOT_FOUND = -1;

	/**
	 * The one WebView this activity loads pages into. It is set in onCreate and nulled in
	 * onDestroy, so every use goes through getGameWebView with a null check, because async
	 * callbacks may arrive after destruction.
	 */
	private AHGGameWebView mWebView;

	/**
	 * Scroll offset that onPageFinished restores once when it is positive and then resets to 0.
	 */
	private int scrollY = 0;

	/**
	 * Shown in onPageStarted and hidden in onPageFinished; each use is null-checked and does
	 * nothing while the bar is null.
	 */
	private ProgressBar progressBar = null;

	/**
	 * Set by successLogin so that the next page to finish loading clears the back history, after
	 * which onPageFinished resets it; Back then cannot return to the pages shown before login.
	 */
	private boolean isClearHistoryWithSuccessLogin = false;

	/**
	 * Set to true in parrotLoginResponse once both user ids are present.
	 */
	private boolean isParrotLoginCompleted = false;

	// ahgNativeJsBridge()呼出しブロック用
	private static final Object lockObject = new Object();
	/**
	 * isGettingCoinBalance, isGettingProductList and isPurchasing are static, so every instance of
	 * the activity shares them. Each is set inside a lockObject block by the bridge method that
	 * starts its request, and cleared in that request's success, cancel and failure callbacks.
	 */
	private static boolean isGettingCoinBalance = false;
	private static boolean isGettingDekaCoinBalance = false;
	private static boolean isGettingProductList = false;
	private static boolean isPurchasing = false;
	/**
	 * True between onResume and onPause. While it is false, bridge requests for balance, products
	 * and purchases are dropped, so a page calling them in the background gets no callback at all.
	 */
	private static boolean isActive = false;
	/**
	 * Public so other code can force one product-list fetch. While it is true, getProductData runs
	 * even if a fetch is in flight or the activity is inactive, and the flag is cleared as soon as
	 * that fetch is issued.
	 */
	public static boolean isReloadingCoinPageInfo = false;

	@Override
	protected AHGGameWebView getGameWebView() {
		return mWebView;
	}

	/**
	 * Each call replaces mWebView with a new AHGGameWebView bound to this activity and returns it.
	 */
	@Override
	protected AHGGameWebView createGameWebView() {
		if (mWebView != null) {
			mWebView = null;
		}
		mWebView = new AHGGameWebView(this);
		return mWebView;
	}

	protected void setUserAgent() {
		Util.setUserAgent(AHGConfig.getUserAgent(getApplicationContext()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(TAG, TAG + " -> onCreate()");
		setUserAgent(); // onCreateの一番最初に設定
		super.onCreate(savedInstanceState);

		// WebView生成
		mWebView = createGameWebView();
		// Runs after mWebView is assigned, so any getGameWebView call the base class makes during
		// initialization sees the new view rather than null.
		super.initializeOnCreate();

		// The purchase helper is created before the boot flow starts, because that flow can load
		// purchase pages and onPageFinished retries purchases; onDestroy destroys the helper.
		AHGGamePurchase.create(this);

		// Starts the asynchronous boot; the blind view stays up until one of the load methods
		// below hides it.
		handleBootProcess();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.d(TAG, TAG + " -> onNewIntent()");
		super.onNewIntent(intent);

		// Forwards the intent to Solvoria only once DekaGraph is initialized; before that, only
		// the base class handles the intent.
		if (CaBaseApi.isInitializedDekaGraph()) {
			Solvoria.onNewIntent(this, intent);
		}
	}

	@Override
	protected void onStart() {
		LogUtil.d(TAG, TAG + " -> onStart()");
		// Creates Solvoria with the application object on every start, before super.onStart.
		Solvoria.create(AHGCustomApplication.application);
		super.onStart();
	}

	@Override
	protected void onResume() {
		LogUtil.d(TAG, TAG + " -> onResume()");
		super.onResume();
		// Re-enables the guarded bridge methods for balance, product list and purchase.
		isActive = true;
	}

	@Override
	protected void onStop() {
		LogUtil.d(TAG, TAG + " -> onStop()");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		LogUtil.d(TAG, TAG + " -> onRestart()");
		super.onRestart();
	}

	@Override
	protected void onPause() {
		LogUtil.d(TAG, TAG + " -> onPause()");
		// Cleared before super.onPause so that bridge requests arriving while the activity pauses
		// are already refused.
		isActive = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LogUtil.d(TAG, TAG + " -> onDestroy()");

		// Releases the purchase helper before the base class tears down. mWebView is nulled
		// afterwards, so late callbacks find null and skip their WebView work.
		AHGGamePurchase.destroy();

		super.onDestroy();
		mWebView = null;
	}

	/**
	 * Entry point of the boot flow; the refundMargeFinish bridge method also runs it again. The
	 * blind view covers the WebView until a load method hides it, and
	 * GameSetting.ENABLE_CLOSE_CHECK decides whether the refund status is fetched first.
	 */
	private void handleBootProcess() {

		LogUtil.d(TAG, "handleBootProcess -> START!!!");

		// BlindViewを表示
		setBlindView(true);
		if (GameSetting.ENABLE_CLOSE_CHECK) {
			checkCloseRefund();
		} else {
			checkEnableUserToken();
		}
	}

	/**
	 * Asks the refund API about the current user token. An open service moves on to the normal
	 * token check. A closed one passes its refund-period flag, user id and both platform balances
	 * to handleCloseProcess. A failure goes to the shared error dispatcher.
	 */
	private void checkCloseRefund() {

		LogUtil.d(TAG, "checkCloseRefund -> START!!!");

		AHGNativeApi.callNativeRefundApi(CaBaseApi.getUserToken(), getApplicationContext(),
				new AHGNativeApi.AHGNativeRefundApiCallback() {

					@Override
					public void onSuccess(final AHGNativeRefundApiResult result) {

						LogUtil.d(TAG, "callNativeRefundApi Success!!!");

						if (!result.isClosed()) {
							checkEnableUserToken();
						} else {
							handleCloseProcess(
									result.isRefundPeriod(),
									result.getParrotUserId(),
									result.getPurchasedBalanceAndroid(),
									result.getPurchasedBalanceIOS());
						}
					}

					@Override
					public void onFailure(AHGApiException e) {
						LogUtil.d(TAG, "callNativeRefundApi FAILURE!!!" + e.getMessage());
						onErrorAHGApiException(e);
					}
				});
	}

	/**
	 * Outside the refund period, only the end page is shown and no token check is made. Inside it,
	 * a valid token shows the refund page to a user who has logged in before and the refund login
	 * page to anyone else. Token failures follow checkEnableUserToken, except that a token-less
	 * new user is sent to the refund login page.
	 */
	private void handleCloseProcess(Boolean isRefundPeriod, String parrotUserId, int purchaseBalanceAndroid, int purchaseBalanceIOS) {

		LogUtil.d(TAG, "handleCloseProcess -> START!!!");

		if (!isRefundPeriod) {
			loadRefundEndPageUrl();
			return;
		}

		// Read before the async call, so the callback acts on the login state as it was when the
		// check started.
		final boolean isAlreadyLogin = AHGUserData.isAlreadyLogin(getApplicationContext());

		AHGGameCommonApi.checkEnableUserToken(new AHGGameCommonApi.UserTokenCheckCallBack() {

			@Override
			public void checkUserTokenSuccess(String userToken) {

				LogUtil.d(TAG, "handleCloseProcess() checkEnableUserToken() -> checkUserTokenSuccess()");

				// ログイン済みならRefundページ、未ログインならログインページを表示
				if (isAlreadyLogin) {
					LogUtil.d(TAG, "handleCloseProcess() checkEnableUserToken() REFUND_PAGE LOAD");
					loadRefundPageUrl(parrotUserId, purchaseBalanceAndroid, purchaseBalanceIOS);
				} else {
					LogUtil.d(TAG, "handleCloseProcess() checkEnableUserToken() REFUND_LOGIN_PAGE LOAD");
					loadRefundLoginPageUrl();
				}
			}

			@Override
			public void checkUserTokenFailure(AHGGameCommonApi.UserTokenState reason, int statusCode) {

				LogUtil.d(TAG, "handleCloseProcess() checkEnableUserToken() -> checkUserTokenFailure() reason = " + reason);

				// A maintenance status overrides the reason code and is reported with the default
				// maintenance message.
				if (statusCode == BaseApi.STATUS_MAINTENANCE) {
					onErrorAHGApiMaintenance(new AHGApiException(statusCode, null, R.string.maintenanceDefaultMessage, null));
				} else {
					// EMPTY means there is no token: a user who has logged in before goes through
					// onErrorLoginProcess, and a new user goes to the refund login page. Expired
					// or unknown tokens show a dialog that resets the token. CHECK_FAIL and
					// RESET_FAIL go to onErrorLoginProcess. Any other reason does nothing and
					// leaves the blind view up.
					switch (reason) {
						case EMPTY :

							if (isAlreadyLogin) {

								checkUserTokenFailureError();

							} else {

								// ログインページ表示
								loadRefundLoginPageUrl();
							}
							break;
						case CHECK_FAIL_API_EXPIRED :
						case CHECK_FAIL_NOT_FOUND :

							// エラーダイアログを表示して、UserTokenをリセット
							checkUserTokenFailureNotFoundError();
							break;
						case CHECK_FAIL :
						case RESET_FAIL :

							checkUserTokenFailureError();
							break;
						default :
							// 何もしない
					}
				}
			}
		});
	}

	/**
	 * UserTokenのチェックを実行します
	 */
	private void checkEnableUserToken() {

		LogUtil.d(TAG, "checkEnableUserToken -> START!!!");

		final boolean isAlreadyLogin = AHGUserData.isAlreadyLogin(getApplicationContext());

		AHGGameCommonApi.checkEnableUserToken(new AHGGameCommonApi.UserTokenCheckCallBack() {

			@Override
			public void checkUserTokenSuccess(String userToken) {

				LogUtil.d(TAG, "handleBootProcess() checkEnableUserToken() -> checkUserTokenSuccess()");

				if (isAlreadyLogin) {
					// 即ログイン
					gameLogin();
				} else {
					// 最初のUserTokenはチェックOKだが、ログインはしたことが無い
					loadFirstBootUrl();
				}
			}

			@Override
			public void checkUserTokenFailure(AHGGameCommonApi.UserTokenState reason, int statusCode) {

				LogUtil.d(TAG, "handleBootProcess() checkEnableUserToken() -> checkUserTokenFailure() reason = " + reason);

				if (statusCode == BaseApi.STATUS_MAINTENANCE) {
					onErrorAHGApiMaintenance(new AHGApiException(statusCode, null, R.string.maintenanceDefaultMessage, null));
				} else {
					// Same mapping as in handleCloseProcess, except that a token-less new user
					// gets loadFirstBootUrl instead of the refund login page.
					switch (reason) {
						case EMPTY :

							if (isAlreadyLogin) {
								// 認証ページに遷移させる
								checkUserTokenFailureError();
							} else {
								loadFirstBootUrl();
							}
							break;
						case CHECK_FAIL_API_EXPIRED :
						case CHECK_FAIL_NOT_FOUND :

							// エラーダイアログを表示して、UserTokenをリセット
							checkUserTokenFailureNotFoundError();
							break;
						case CHECK_FAIL :
						case RESET_FAIL :

							checkUserTokenFailureError();
							break;
						default :
							// 何もしない
					}
				}
			}
		});
	}

	/** ログインを実行します
	 */
	void gameLogin() {
		// Passes an empty target URL, so a URL already stored for after login is left untouched
		// and will still be used.
		gameLogin("");
	}

	/** ログインを実行します
	 * 
	 * @param pageUrlWithLogin ログイン後に読み込むURL
	 */
	void gameLogin(final String pageUrlWithLogin) {
		// Reads the current user token from CaBaseApi at the moment of the call.
		gameLogin(CaBaseApi.getUserToken(), pageUrlWithLogin);
	}

	/** ログインを実行します
	 * 
	 * @param userToken userToken
	 * @param pageUrlWithLogin ログイン後に読み込むURL
	 */
	void gameLogin(String userToken, final String pageUrlWithLogin) {

		// BlindViewを表示
		setBlindView(true);

		// Only a non-empty URL is stored. successLogin reads it once, loads it and clears it.
		if (!TextUtils.isEmpty(pageUrlWithLogin)) {
			AHGUrlPrefferenceUtil.setUrlWithLogin(getApplicationContext(), pageUrlWithLogin);
		}

		// On success, both ids must be non-empty to continue to parrotLoginResponse. A missing id
		// shows the login error dialog, which also loads the auth start page.
		AHGGameCommonApi.loginGameApi(userToken, new AHGGameCommonApi.AHGGameCommonApiCallback() {

			@Override
			public void onSuccess(final AHGGameCommonApiResult result) {

				final String gameUserId = result.getGameUserId();
				final String parrotUserId = result.getParrotUserId();
				if (!TextUtils.isEmpty(gameUserId) && !TextUtils.isEmpty(parrotUserId)) {
					parrotLoginResponse(parrotUserId, gameUserId);
				} else {
					showLoginResponseError();
				}
			}

			@Override
			public void onFailure(AHGApiException e) {
				// 失敗
				onErrorAHGApiException(e);
			}
		});
	}

	/**
	 * 新規ユーザー用読込先URLを表示します。
	 */
	protected void loadFirstBootUrl() {

		// OAuthIdが残っている場合は、既にプレイ中のユーザー用URLを表示
		String oAuthId = PreferenceUtil.getOAuthId(getApplicationContext());
		// Order of preference: a saved OAuthId shows the already-playing URL; otherwise a
		// non-empty subclass first-boot URL; otherwise the start URL. Every branch ends with the
		// blind view hidden, even when the WebView is null.
		if (!TextUtils.isEmpty(oAuthId)) {
			loadAlreadyPlayingUserUrl();
		} else if (!TextUtils.isEmpty(getFirstBootUrl())) {
			// 任意のBoot先があれば、それを表示
			if (getGameWebView() != null) {
				getGameWebView().loadUrl(getFirstBootUrl());
			}
		} else {
			loadGameStartUrl();
		}
		setBlindView(false);
	}

	/** ゲーム起動状態にする
	 */
	protected void loadAlreadyPlayingUserUrl() {
		if (getGameWebView() != null) {
			getGameWebView().loadUrl(getAlreadyPlayingUserUrl());
		}
		setBlindView(false);
	}

	/**
	 * ゲームのスタートポイントのURLを表示します。
	 * 通知から開かれたURLがあれば、そちらを優先します。
	 */
	private void loadGameStartUrl() {
		// openUrlFromNoti returns true when it has handled a URL from the launching intent; only
		// when it has not is the start URL loaded.
		if (!openUrlFromNoti(getIntent())) {
			if (getGameWebView() != null) {
				getGameWebView().loadUrl(getStartUrl());
			}
		}
		setBlindView(false);
	}

	/** Ameba認証 */
	private void loadAuthStartUpUrl() {
		// Used after login errors and by every auth error dialog to send the user back to
		// authentication.
		if (getGameWebView() != null) {
			getGameWebView().loadUrl(getAuthStartUpUrl());
		}
		setBlindView(false);
	}

	/**
	 * Rebuilds the refund URL from the scheme, authority and path of the configured page, which
	 * drops any query or fragment it had, then appends three encoded parameters. For user u1 with
	 * balances 300 and 0, the query becomes ?userId=u1&android=300&ios=0. With no WebView nothing
	 * loads, but the blind view is still hidden.
	 */
	private void loadRefundPageUrl(String userId, int androidBalance, int iosBalance) {
		if (getGameWebView() != null) {

			Uri uri = Uri.parse(getRefundPageUrl());
			Uri.Builder builder = new Uri.Builder();
			builder.scheme(uri.getScheme());
			builder.encodedAuthority(uri.getEncodedAuthority());
			builder.path(uri.getPath());
			builder.appendQueryParameter("userId", userId);

			builder.appendQueryParameter("android", String.valueOf(androidBalance));
			builder.appendQueryParameter("ios", String.valueOf(iosBalance));
			builder.scheme(Uri.parse(getRefundPageUrl()).getScheme());

			getGameWebView().loadUrl(builder.build().toString());
		}
		setBlindView(false);
	}

	private void loadRefundEndPageUrl() {
		if (getGameWebView() != null) {
			getGameWebView().loadUrl(getRefundEndPageUrl());
		}
		setBlindView(false);
	}

	private void loadRefundLoginPageUrl() {
		if (getGameWebView() != null) {
			getGameWebView().loadUrl(getRefundLoginPageUrl());
		}
		setBlindView(false);
	}

	/**
	 * Each refund URL joins the domain and a page with a single slash; domain D and page P give
	 * D/P.
	 */
	private String getRefundPageUrl() {
		return GameSetting.CLOSE_REFUND_DOMAIN + "/" + GameSetting.CLOSE_REFUND_PAGE;
	}

	private String getRefundEndPageUrl() {
		return GameSetting.CLOSE_REFUND_DOMAIN + "/" + GameSetting.CLOSE_REFUND_END_PAGE;
	}

	private String getRefundLoginPageUrl() {
		return GameSetting.CLOSE_REFUND_DOMAIN + "/" + GameSetting.CLOSE_REFUND_LOGIN_PAGE;
	}

	// AHGApiExceptionをクラッシュレポートに送信し、ステータスに応じて処理を振り分ける
	private void onErrorAHGApiException(AHGApiException e) {
		// The report call comes first, so it is also made when e is null.
		CrashReportManager.sendLogNonFatalException(e);
		if (e == null) {
			LogUtil.e(TAG, "onErrorAHGApiException : status = null");
			onErrorAHGApiIllegalState(null);
		} else {
			LogUtil.e(TAG, "onErrorAHGApiException : status = " + e.getStatus());
			// STATUS_OK reaching this handler means the call failed despite an OK status, so it is
			// treated as an illegal state, the same as null. Any status not listed goes to
			// onErrorAHGApiOther.
			switch (e.getStatus()) {
				case BaseApi.STATUS_OK :
					onErrorAHGApiIllegalState(e);
					break;
				case BaseApi.STATUS_NO_RESPONSE :
					onErrorAHGApiNoResponse(e);
					break;
				case BaseApi.STATUS_REDIRECT :
					onErrorAHGApiRedirect(e);
					break;
				case BaseApi.STATUS_MAINTENANCE :
					onErrorAHGApiMaintenance(e);
					break;
				default :
					onErrorAHGApiOther(e);
					break;
			}
		}
	}

	/** loginProcessで何らかのエラーが起きた時に呼び出されます */
	protected void onErrorLoginProcess() {
		// UserTokenとCookieを削除
		melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {

			// Both logout outcomes lead to the same toast and auth start page, so a failed logout
			// never blocks the return to authentication.
			@Override
			public void onSuccess(Void result) {
				onErrorLogin();
				loadAuthStartUpUrl();
			}

			@Override
			public void onFailure(int code, String status, int httpStatusCode) {
				onErrorLogin();
				loadAuthStartUpUrl();
			}
		});
	}

	/** ログイン失敗時の処理 */
	protected void onErrorLogin() {
		showLoginErr();
	}

	/** ログイン失敗時のメッセージを表示します */
	private void showLoginErr() {
		Toast.makeText(getApplicationContext(), R.string.messageFailedGetToken, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void setBasicAuthorize() {
		LogUtil.d(TAG,
				"setBasicAuthorize() : user:" + GameSetting.BASICAUTH_USERNAME);

		if (getGameWebView() != null) {
			// Registers the game credentials in the WebView for GameSetting.GAME_DOMAIN with realm
			// "*". The same credentials go to DekaGraph on port 80, but only once DekaGraph is
			// initialized.
			getGameWebView().setHttpAuthUsernamePassword(GameSetting.GAME_DOMAIN, "*",
					GameSetting.BASICAUTH_USERNAME, GameSetting.BASICAUTH_PASS);
		}

		if (CaBaseApi.isInitializedDekaGraph()) {
			DekaGraph.to().setBasicAuthorize(GameSetting.GAME_DOMAIN, 80, "*",
					GameSetting.BASICAUTH_USERNAME, GameSetting.BASICAUTH_PASS);
		}
	}

	/**
	 * WebViewClientを生成します。
	 * @return WebViewClientの実装型のインスタンス
	 */
	@Override
	protected WebViewClient createWebViewClient() {
		// Every page load passes through this client: it shows progress, fires URL-based events,
		// restores scroll and history, and routes special URLs before the WebView loads them.
		return new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				LogUtil.d(TAG, "createWebViewClient() -> onPageStarted() : URL : " + url);

				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}

				// Update Camp
				int number = getCampTrackingNumber(url);
				// getCampTrackingNumber returns INVALID_ID when the URL carries no tracking
				// number; any other value, including 0, goes to trackCamp.
				if (number != INVALID_ID) {
					trackCamp(number);
				}

				// BootStrap
				if (!TextUtils.isEmpty(GameSetting.BOOT_STRAP_URL)
						&& url.startsWith(UrlUtil.getSiteUrl(GameSetting.BOOT_STRAP_URL))) {
					// Matches by prefix against the site form of the configured URL, and only when
					// that setting is non-empty; the tutorial check below follows the same rule.
					processInBootStrap();
				}

				// チュートリアル終了
				if (!TextUtils.isEmpty(GameSetting.TUTORIAL_FINISH_URL)
						&& url.startsWith(UrlUtil.getSiteUrl(GameSetting.TUTORIAL_FINISH_URL))) {
					processInTutorialFinished();
				}

				if (debugHeaderText != null) {
					debugHeaderText.setText(url);
					debugHeaderText.setSelected(true);
				}

				// The BGM follows the page URL only while the BGM preference is on.
				if (SoundEnableUtil.getSoundEnable(AHGMainActivity.this, SoundEnableUtil.KEY_BGM)) {
					CustomApplication.bgmController.startBgmFromURLString(url);
				}

				// The subclass hook runs last, after tracking, events and BGM for this URL.
				afterOnPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				LogUtil.d(TAG, "createWebViewClient() -> onPageFinished() : FINISH : URL : " + url
						+ ", isRedirect : " + isRedirect(view));
				super.onPageFinished(view, url);

				// 遷移履歴のクリア
				if (isClearHistoryUrl(url) || isClearHistoryWithSuccessLogin) {
					// History is cleared for URLs in the clear lists and once after a successful
					// login. The flag is reset even when the WebView is null, so it cannot carry
					// over to a later page.
					if (getGameWebView() != null) {
						getGameWebView().clearHistory();
					}
					isClearHistoryWithSuccessLogin = false;
				}

				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}

				if (getGameWebView() != null) {
					getGameWebView().requestFocus(View.FOCUS_DOWN);
				}

				// Restoring scroll is skipped for pages that are sent to the browser and for
				// purchase pages; in that case the offset is kept for the next page.
				if (scrollY > 0 && !needsOpenWithBrowser(url) && !isBuyCoinUrl(url)) {
					if (getGameWebView() != null) {
						getGameWebView().scrollTo(0, scrollY);
					}
					scrollY = 0;
				}

				// The subclass hook runs before the silent, non-forced purchase retry and before
				// the page receives its ready event; both happen on every finished page.
				afterOnPageFinished(view, url);

				// 課金処理のリトライ
				retryPurchaseProcess(false);

				// webview readyのイベント
				executeJSFunction("window.eventFunc.onPageFinished()");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.d(TAG, "createWebViewClient() -> shouldOverrideUrlLoading() : URL : " + url);

				if (subclassShouldOverrideUrlLoading(view, url)) {
					return true;
				}

				if (url.startsWith(getJsBridgeString())) {
					ahgNativeJsBridge(url);
					return true;
				}
				if (isErrorRestartUrl(url)) {
					errorRestart();
					return true;
				}
				if (!isHttpScheme(url)) {
					startOtherApp(url);
					return true;
				}
				// A browser-bound URL leaves the app only when isRedirect reports false; during a
				// redirect it stays in the WebView.
				if (!isRedirect(view) && needsOpenWithBrowser(url)) {
					LogUtil.d(TAG, "createWebViewClient() : shouldOverrideUrlLoading() : Start Browser URL : "
							+ url);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}

				// Purchase URLs are never loaded as given; the purchase start page is loaded
				// instead. The URL is consumed even when the WebView is null.
				if (AHGGamePurchase.isPurchaseUrl(url)) {
					if (getGameWebView() != null) {
						AHGGamePurchase.loadPurchaseStartPage(getGameWebView());
					}
					return true;
				}

				// Returning false lets the WebView load the URL itself.
				return false;
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
					String host, String realm) {
				LogUtil.d(TAG, "createWebViewClient() -> onReceivedHttpAuthRequest()");
				// If basic auth is off, the challenge is cancelled. Otherwise the configured game
				// credentials answer every host and realm.
				if (!isUseBasicAuth()) {
					handler.cancel();
					return;
				}

				handler.proceed(GameSetting.BASICAUTH_USERNAME, GameSetting.BASICAUTH_PASS);
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				LogUtil.d(TAG, "createWebViewClient() -> onFormResubmission()");
				// Always resends, so reloading a POSTed page repeats the submission without asking
				// the user.
				resend.sendToTarget();
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtil.e(TAG, "createWebViewClient() -> onReceivedError()");
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		};
	}

	/**
	 * 引数のURLが課金URLかを判定します
	 */
	@Override
	protected final boolean isBuyCoinUrl(String url) {
		// Uses the same purchase-URL test as shouldOverrideUrlLoading, so onPageFinished skips
		// scroll restore for exactly the URLs that are intercepted.
		return AHGGamePurchase.isPurchaseUrl(url);
	}

	/**
	 * 引数のURLが遷移履歴をクリアするかを判定します
	 * @param url 
	 * @return 履歴をクリアする（true）、クリアしない（false）
	 */
	final boolean isClearHistoryUrl(String url) {
		// Builds a fresh list on each call from the GameSetting list plus the subclass list
		// (skipped when null or empty), then matches by substring: a URL containing any entry
		// clears history. When both lists are empty, the result is false.
		List<String> clearUrlList = new ArrayList<String>(GameSetting.GAME_CLEAR_HISTORY_URL_LIST);
		if (getClearHistoryUrlList() != null && getClearHistoryUrlList().size() > 0) {
			clearUrlList.addAll(getClearHistoryUrlList());
		}

		for (String clearUrl : clearUrlList) {
			if (url.contains(clearUrl)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 引数のURLがアプリ再起動URLかを判定します
	 * @param url 
	 * @return 再起動する（true）、再起動しない（false）
	 */
	final boolean isErrorRestartUrl(String url) {
		// Substring match, so the restart path appearing anywhere in the URL, including its query,
		// triggers errorRestart.
		return url.contains(GameSetting.GAME_ERROR_RESTART_PATH);
	}

	/**
	 * <pre>
	 * 以下のようなネイティブコードにつなぐ処理
	 * native-bridge://?{"method": "...", "params": {"callbackId": 0, ...}}
	 * 
	 * method : String
	 * callbackId : 処理完了したときにcallback関数をjavascriptに渡す際のID、なければ-1
	 *</pre>
	 */
	private void ahgNativeJsBridge(String url) {

		LogUtil.d(TAG, "ahgNativeJsBridge() CALL!! URL : " + url);

		// The whole URL is percent-decoded as UTF-8. A malformed escape falls back to JSON with an
		// empty method, which matches none of the named methods below.
		String decodeUrl;
		try {
			decodeUrl = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
			decodeUrl = "{'method':''}";
		}

		LogUtil.d(TAG, "ahgNativeJsBridge() Decode URL : " + decodeUrl);

		String jsonString = decodeUrl.replaceAll(Pattern.quote("native-bridge://?"), "").replaceAll(
				"native-bridge://",
				"");

		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String method = jsonObject.getString("method");

			JSONObject params;
			try {
				// params is optional. A missing or non-object value becomes an empty object, so
				// callbackId falls back to INVALID_ID.
				params = jsonObject.getJSONObject("params");
			} catch (JSONException e) {
				LogUtil.w(TAG, "ahgNativeJsBridge() : params didn't Exist.");
				params = new JSONObject();
			}
			final int callbackId = params.optInt("callbackId", INVALID_ID);

			if (method.equals("startNew")) {
				LogUtil.d(TAG, "ahgNativeJsBridge() startNew() START!!!");
				loginParrotNewEntry();
				return;
			} else if (method.equals("startWithOldUser")) {
				LogUtil.d(TAG, "ahgNativeJsBridge() startWithOldUser() START!!!");
				loginParrotMelvozaMigration();
				return;
			} else if (method.equals("startGame")) {
				LogUtil.d(TAG, "ahgNativeJsBridge() startGame() START!!!");
				gameLogin();
				return;
			} else if (method.equals("backupMelvozaNative")) {
				LogUtil.d(TAG, "ahgNativeJsBridge() backupMelvozaMigration() START!!!");
				backupParrotMelvozaMigration(CaBaseApi.getUserToken());
				return;
			} else if (method.equals("getBaseUrl")) {
				LogUtil.d(TAG, "ahgNativeJsBridge() getBaseUrl() START!!!");
				// The callback text is an object literal followed by the id, for example
				// {baseUrl:'<site url>'},3.
				executeNativeBridgeCallback(String.format("{baseUrl:'%s'},%d", UrlUtil.getSiteUrl(),
						callbackId));
				return;
			} else if (method.equals("mailto")) {
				LogUtil.d(TAG, "ahgNativeJsBridge() mailto() START!!!");
				// A missing address, subject or message becomes an empty string.
				Util.startMailer(this,
						params.optString("address", ""),
						params.optString("subject", ""),
						params.optString("message", ""),
						null,
						"",
						null);
				return;
			} else if (method.equals("getBalanceData")) {
				LogUtil.d(TAG, "ahgNativeJsBridge() getBalanceData() START!!!");
				// Checks and sets the flag under lockObject so that two bridge calls cannot both
				// start a balance request. A blocked call returns without any callback to the
				// page.
				synchronized (lockObject) {
					if (isGettingCoinBalance || !isActive) {
						LogUtil.d(TAG, "#### ahgNativeJsBridge#getBalanceData blocked. isGettingCoinBalance = " + isGettingCoinBalance + ", isActive = " + isActive);
						return;
					}
					isGettingCoinBalance = true;
				}
				getBalance(callbackId);
				return;
			} else if (method.equals("getProductData")) {
				LogUtil.d(TAG, "ahgNativeJsBridge() getProductData() START!!!");
				synchronized (lockObject) {
					// Blocked when a fetch is running or the activity is inactive, unless
					// isReloadingCoinPageInfo forces it. For example, busy=true, active=true and
					// reloading=true still fetches, while busy=true with reloading=false is
					// dropped.
					if ((isGettingProductList || !isActive) && !isReloadingCoinPageInfo) {
						LogUtil.d(TAG, "#### ahgNativeJsBridge#getProductData blocked. : isGettingProductList = " + isGettingProductList
								+ ", isActive = " + isActive
								+ ", isReloading = " + isReloadingCoinPageInfo);
						return;
					}
					isGettingProductList = true;
				}
				// The fetch is asynchronous, so the reload flag below is cleared as soon as the
				// request is issued, not when it returns. Only onSuccess answers the page.
				AHGGamePurchase.getCoinPageInfo(new AHGGamePurchase.Callback() {
					@Override
					public void onSuccess(final JSONObject result) {
						LogUtil.d(TAG, "AHG getCoinPageInfo onSuccess");
						isGettingProductList = false;
						executeNativeBridgeCallback(String.format("%s,%d",
								result.toString(),
								callbackId));
					}

					@Override
					public void onCancel() {
						LogUtil.w(TAG, "AHG getCoinPageInfo onCancel");
						isGettingProductList = false;
					}

					@Override
					public void onFailure(final Exception e) {
						LogUtil.e(TAG, "AHG getCoinPageInfo onFailure");
						isGettingProductList = false;
					}
				});

				// リロード解除
				isReloadingCoinPageInfo = false;
				return;
			} else if (method.equals("purchaseCoin")) {
				LogUtil.d(TAG, "ahgNativeJsBridge() purchaseCoin() START!!!");
				synchronized (lockObject) {
					if (isPurchasing || !isActive) {
						LogUtil.d(TAG, "#### ahgNativeJsBridge#purchaseCoin blocked. isPurchasing = " + isPurchasing + ", isActive = " + isActive);
						return;
					}
					isPurchasing = true;
				}
				// optString gives an empty productId when the key is absent. The start-purchase
				// feedback fires before the flow begins, and the success and failure feedback mark
				// its end; each feedback call is skipped when no callback is registered.
				final String productId = params.optString("productId");

				// execute AHGPurchase.onStartPurchase callback
				final FeedbackPurchaseStatusCallback feedbackPurchaseStatusCallback =
						AHGPurchase.getFeedbackPurchaseStatusCallback();
				if (feedbackPurchaseStatusCallback != null) {
					feedbackPurchaseStatusCallback.onStartPurchase(productId);
				}
				AHGGamePurchase.startPurchaseFlow(productId, new AHGGamePurchase.Callback() {
					@Override
					public void onSuccess(final JSONObject result) {
						LogUtil.d(TAG, "AHG startPurchaseFlow onSuccess");
						final FeedbackPurchaseStatusCallback feedbackPurchaseStatusCallback =
								AHGPurchase.getFeedbackPurchaseStatusCallback();
						if (feedbackPurchaseStatusCallback != null) {
							feedbackPurchaseStatusCallback.onSuccessPurchase(result);
						}
						isPurchasing = false;
						// 成功
						executeNativeBridgeCallback(String.format("%s,%d", result.toString(), callbackId));
					}

					@Override
					public void onCancel() {
						isPurchasing = false;
					}

					@Override
					public void onFailure(final Exception e) {
						LogUtil.e(TAG, "AHG startPurchaseFlow onFailure message = " + e.getMessage());
						final FeedbackPurchaseStatusCallback feedbackPurchaseStatusCallback =
								AHGPurchase.getFeedbackPurchaseStatusCallback();
						if (feedbackPurchaseStatusCallback != null) {
							feedbackPurchaseStatusCallback.onFailurePurchase(e.getMessage());
						}
						isPurchasing = false;

						// 誕生日未入力の場合は誕生日入力ページに遷移
						if ("birthdayInput".equals(e.getMessage())) {
							// A failure whose message is exactly birthdayInput sends the user to
							// the birthday page. registBirthday later brings them back to the
							// purchase start page.
							if (getGameWebView() != null) {
								AHGGamePurchase.loadBirthdayInputPage(getGameWebView());
							}
						}
					}
				});
				return;
			} else if (method.equals("registBirthday")) {
				LogUtil.d(TAG, "ahgNativeJsBridge() registBirthday() START!!!");
				registerParrotBirthday(params, callbackId);
				return;
			} else if (method.equals("refundLogin")) {
				LogUtil.d(TAG, "ahgNativeJsBridge() refundLogin() START!!!");
				loginParrotMelvozaMigrationForRefund();
				return;
			} else if (method.equals("refundMargeFinish")) {
				LogUtil.d(TAG, "ahgNativeJsBridge() refundMargeFinish start !!!!!!!!");
				// Restarts the whole boot flow, so the refund status is checked again.
				handleBootProcess();
				return;
			}

			// Methods not named above go first to the base class nativeBridge and then to the
			// subclass hook. When neither handles one, the page gets {status:'unsupported'} with
			// its callbackId.
			if (nativeBridge(method, params, callbackId)) {
				// 処理された場合はこの関数で終了
				return;
			}

			if (subclassNativeJsBridge(method, params, callbackId)) {
				return;
			}

			// ありえない状態としてログを残す
			LogUtil.w(TAG, "nativeJsBridge() : Method isn't Defined!! JSON String = " + jsonString);
			// execute ERROR EVENT
			executeNativeBridgeCallback(String.format("{status:'unsupported'},%d", callbackId));
		} catch (JSONException e) {
			// Malformed JSON or a missing method only prints the trace; the page receives no
			// callback.
			e.printStackTrace();
		}
	}

	/**
	 * Amebaのデータは引き継がずに新規のプレイヤーとして参加します。
	 */
	private void loginParrotNewEntry() {

		setBlindView(true);

		// Needs both ids, then registers them with the native API using the current user token.
		// onLoginParrotNewEntry and then gameLogin run only after that registration succeeds; an
		// empty id shows the login error instead.
		AHGGameCommonApi.loginNewEntry(this, new AHGGameCommonApi.AHGGameCommonApiCallback() {

			@Override
			public void onSuccess(final AHGGameCommonApiResult result) {
				String gameUserId = result.getGameUserId();
				String parrotUserId = result.getParrotUserId();
				if (!TextUtils.isEmpty(gameUserId) && !TextUtils.isEmpty(parrotUserId)) {
					AHGNativeApi.callNativeRegisterNativeApi(
							CaBaseApi.getUserToken(),
							gameUserId,
							parrotUserId,
							getApplicationContext(),
							new AHGNativeApi.AHGNativeApiCallback() {

								@Override
								public void onSuccess(AHGNativeApiResult result) {
									LogUtil.d(TAG, "callNativeRegisterNativeApi#onSuccess api call succeed. Next, go to gameLogin...");

									// execute callback for app use.
									onLoginParrotNewEntry();

									gameLogin();
								}

								@Override
								public void onFailure(AHGApiException e) {
									LogUtil.e(TAG, "callNativeRegisterNativeApi#onFailure : code = " + e.getCode() + ", message = " + e.getMessage());
									onErrorAHGApiException(e);
								}
							});
				} else {
					LogUtil.d(TAG, "loginNewEntry#onSuccess : GameUserId or ParrotUserId is null. gameUserId = " + result.getGameUserId() + ", parrotUserId = " + result.getParrotUserId());
					showLoginResponseError();
				}
			}

			@Override
			public void onFailure(AHGApiException e) {
				LogUtil.e(TAG, "loginNewEntry#onFailure : code = " + e.getCode() + ", message = " + e.getMessage());
				onErrorAHGApiException(e);
			}
		});
	}

	/**
	 * Amebaユーザーとしてログインします。<br>
	 * {@link CaBaseApi#isInitializedDekaGraph()}状態かを判定し、初期化済みで有効なOAuthTokenがあれば
	 * {@link AHGGameCommonApi#autoLoginMelvozaUser}、なければ{@link AHGGameCommonApi#loginMelvozaUser}を実行する。
	 * @param callback 
	 */
	protected final void loginMelvozaUser(final AHGGameCommonApi.AHGGameCommonApiCallback callback) {

		// BlindViewを表示
		setBlindView(true);

		// Auto-login is used only when DekaGraph is initialized and its token exists, has not
		// expired, has a non-empty access token and has a non-empty login user id. Any gap falls
		// back to the full login, which takes this activity.
		if (CaBaseApi.isInitializedDekaGraph()) {
			Solvoria solvoria = DekaGraph.to();
			if (solvoria.hasOAuthToken() && !solvoria.getOAuthToken().isExpired()
					&& !TextUtils.isEmpty(solvoria.getOAuthToken().getAccessToken())
					&& !TextUtils.isEmpty(solvoria.getLoginUserId())) {
				// 初期化済みでログイン済みの場合は永続化されたAccessTokenを元に自動でログインを実施する
				AHGGameCommonApi.autoLoginMelvozaUser(getApplicationContext(), callback);
				return;
			}
		}

		// 必要な初期化処理を実行した上でログインを実施する
		AHGGameCommonApi.loginMelvozaUser(this, callback);
	}

	/**
	 * Prevents loginParrotMelvozaMigration from starting twice. It is set just before
	 * loginMelvozaUser and cleared first thing in either callback.
	 */
	private boolean isExecutingMelvozaLogin = false;

	/** Amebaユーザーを引き継いでログインします。 
	 */
	protected void loginParrotMelvozaMigration() {

		if (isExecutingMelvozaLogin) {
			LogUtil.d(TAG, "#### ahgNativeJsBridge#loginParrotMelvozaMigration blocked. isExecutingMelvozaLogin is true");
			return;
		}

		AHGGameCommonApi.AHGGameCommonApiCallback callback = new AHGGameCommonApi.AHGGameCommonApiCallback() {

			@Override
			public void onSuccess(AHGGameCommonApiResult result) {

				LogUtil.d(TAG, "AHGGameCommonApi.executeMelvozaMigration() onSuccess() : gameUserId=" + result.getGameUserId() + ", parrotUserId=" + result.getParrotUserId());
				isExecutingMelvozaLogin = false;

				// ステータスが1002の場合は、認証ページに遷移
				int status = result.getStatus();
				// Status 1002 ends the flow at the auth start page, before any logout or
				// registration.
				if (status == 1002) {
					loadAuthStartUpUrl();
					return;
				}

				// UserTokenとSessionは削除しておく
				melvozaSessionLogoutWithLog("loginParrotMelvozaMigration()");

				// The logout above does not wait: its outcome is only logged, and the flow goes on
				// to check both ids and register them.
				String gameUserId = result.getGameUserId();
				String parrotUserId = result.getParrotUserId();
				if (!TextUtils.isEmpty(gameUserId) && !TextUtils.isEmpty(parrotUserId)) {
					AHGNativeApi.callNativeRegisterNativeApi(
							CaBaseApi.getUserToken(),
							gameUserId,
							parrotUserId,
							getApplicationContext(),
							new AHGNativeApi.AHGNativeApiCallback() {

								@Override
								public void onSuccess(
										AHGNativeApiResult result) {
									successMelvozaMigration();
								}

								@Override
								public void onFailure(AHGApiException e) {
									onErrorAHGApiException(e);
								}
							});
				} else {
					showLoginResponseError();
				}
			}

			@Override
			public void onFailure(final AHGApiException e) {
				LogUtil.d(TAG, "loginParrotMelvozaMigration() AHGGameCommonApi.executeMelvozaMigration() onFailure()");
				isExecutingMelvozaLogin = false;

				// On failure, the session is logged out first, and the original exception is
				// dispatched whichever way the logout ends.
				melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {

					@Override
					public void onSuccess(Void t) {
						LogUtil.d(TAG, "loginParrotMelvozaMigration() melvozaSessionLogout() : Success!!!");
						onErrorAHGApiException(e);
					}

					@Override
					public void onFailure(int code, String status, int httpStatusCode) {
						LogUtil.d(TAG, "loginParrotMelvozaMigration()  melvozaSessionLogout() : Failure!!!");
						onErrorAHGApiException(e);
					}
				});
			}
		};

		// Set before the login starts, so a second bridge call made during the async login is
		// dropped.
		isExecutingMelvozaLogin = true;
		loginMelvozaUser(callback);
	}

	/** Amebaユーザーを引き継いでログインします。 
	 * リファンド用のログインをする
	 */
	protected void loginParrotMelvozaMigrationForRefund() {
		// Same flow as loginParrotMelvozaMigration but without the re-entry guard. Status 1002
		// leads to the refund login page, and success leads to successMelvozaMigrationForRefund
		// instead of the coin exchange.
		AHGGameCommonApi.AHGGameCommonApiCallback callback = new AHGGameCommonApi.AHGGameCommonApiCallback() {

			@Override
			public void onSuccess(final AHGGameCommonApiResult result) {
				LogUtil.d(TAG, "AHGGameCommonApi.executeMelvozaMigrationForRefund() onSuccess() : gameUserId=" + result.getGameUserId() + ", parrotUserId=" + result.getParrotUserId());
				// ステータスが1002の場合は、Refundログインページへ遷移
				int status = result.getStatus();
				if (status == 1002) {
					LogUtil.d(TAG, "AHGGameCommonApi.executeMelvozaMigrationForRefund() onSuccess() status=" + status);
					loadRefundLoginPageUrl();
					return;
				}

				// UserTokenとSessionは削除しておく
				melvozaSessionLogoutWithLog("loginParrotMelvozaMigrationForRefund()");

				String gameUserId = result.getGameUserId();
				String parrotUserId = result.getParrotUserId();
				if (!TextUtils.isEmpty(gameUserId) && !TextUtils.isEmpty(parrotUserId)) {
					AHGNativeApi.callNativeRegisterNativeApi(
							CaBaseApi.getUserToken(),
							gameUserId,
							parrotUserId,
							getApplicationContext(),
							new AHGNativeApi.AHGNativeApiCallback() {

								@Override
								public void onSuccess(AHGNativeApiResult result) {
									LogUtil.d(TAG, "executeMelvozaMigrationForRefund() -> AHGNativaApiCallback() onSuccess()");
									successMelvozaMigrationForRefund();
								}

								@Override
								public void onFailure(AHGApiException e) {
									LogUtil.d(TAG, "executeMelvozaMigrationForRefund() -> AHGNativaApiCallback() onFailure()");
									onErrorAHGApiException(e);
								}
							});
				} else {
					LogUtil.d(TAG, "getGameUserId or getParrotUserId is EMPTY!!!!!!!");
					showLoginResponseError();
				}
			}

			@Override
			public void onFailure(final AHGApiException e) {
				LogUtil.d(TAG, "loginParrotMelvozaMigrationForRefund() AHGGameCommonApi.executeMelvozaMigration() onFailure()");
				melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {

					@Override
					public void onSuccess(Void t) {
						LogUtil.d(TAG, "loginParrotMelvozaMigrationForRefund() melvozaSessionLogout() : Success!!!");
						onErrorAHGApiException(e);
					}

					@Override
					public void onFailure(int code, String status, int httpStatusCode) {
						LogUtil.d(TAG, "loginParrotMelvozaMigrationForRefund()  melvozaSessionLogout() : Failure!!!");
						onErrorAHGApiException(e);
					}
				});
			}
		};
		loginMelvozaUser(callback);
	}

	/** Amebaユーザーを引き継ぎ、コイン交換する */
	protected final void exchangeCoin() {
		// BlindViewを表示
		setBlindView(true);
		// Success loads the migration-complete URL through successExchangeCoin. Cancel and failure
		// both go through onErrorLoginProcess, which logs out and returns to the auth start page.
		AHGGamePurchase.exchangeCoin(new AHGGamePurchase.Callback() {
			@Override
			public void onSuccess(final JSONObject result) {
				LogUtil.d(TAG, "AHG exchangeCoin onSuccess");
				successExchangeCoin();
			}

			@Override
			public void onCancel() {
				LogUtil.w(TAG, "AHG exchangeCoin onCancel");
				onErrorLoginProcess();
			}

			@Override
			public void onFailure(final Exception e) {
				LogUtil.e(TAG, "AHG exchangeCoin onFailure");
				onErrorLoginProcess();
			}
		});
	}

	/**
	 * Parrot側のログイン結果を通知します
	 *
	 */
	private void parrotLoginResponse(String parrotUserId, String gameUserId) {
		LogUtil.d(TAG, "parrotLoginResponse() : parrotUserId = " + parrotUserId + ", gameUserId = " + gameUserId);
		// Saves both ids as a logged-in user before notifying the server. successLogin runs only
		// after that registration succeeds.
		isParrotLoginCompleted = true;

		// プリファレンスにユーザー情報を保存
		AHGUserData.setLoginUserData(getApplicationContext(), new AHGParrotUser(true, parrotUserId, gameUserId));

		// ゲーム側に通知
		AHGNativeApi.callNativeRegisterNativeApi(
				CaBaseApi.getUserToken(),
				gameUserId,
				parrotUserId,
				getApplicationContext(),
				new AHGNativeApi.AHGNativeApiCallback() {

					// ログイン完了
					@Override
					public void onSuccess(AHGNativeApiResult result) {
						successLogin();
					}

					// 失敗
					@Override
					public void onFailure(AHGApiException e) {
						onErrorAHGApiException(e);
					}
				});
	}

	/** Amebaユーザーへの引き継ぎバックアップを実行します */
	protected final void backupParrotMelvozaMigration(String userToken) {
		setBlindView(true);
		// A success callback whose status is not STATUS_OK counts as a backup failure. Both
		// outcomes log out and then call gameLogin with a subclass URL to open after login.
		AHGGameCommonApi.backupMelvozaMigration(this, userToken, new AHGGameCommonApi.AHGGameCommonApiCallback() {

			@Override
			public void onSuccess(AHGGameCommonApiResult result) {
				// 成功
				if (result.getStatus() == BaseApi.STATUS_OK) {
					successBackupMelvozaMigration();
				} else {
					failureBackupMelvozaMigration();
				}
			}

			@Override
			public void onFailure(AHGApiException e) {
				onErrorAHGApiException(e);
			}
		});
	}

	/**
	 * プレイヤーの保有するゴールドとゴールドコインを取得しjsへ戻す
	 * 
	 * @param callbackId 
	 */
	private void getBalance(final int callbackId) {
		// Sets the user's own auth, as the other coin calls do. Auth left from exchangeCoin is signed but not sent.
		AHGGamePurchase.setParrotAuthInfo();
		AHGPurchase.getAccountStatus(
				new AHGPurchase.Callback<Balance>() {
					@Override
					// 成功
					public void onSuccess(final Balance result) {
						LogUtil.d(TAG, "AHG getBalance onSuccess");
						// For purchased 100, earned 20 and additional 5, totalBalance is 120,
						// purchasedBalance is 105 and earnedBalance is 20. The additional amount
						// counts toward purchasedBalance but not toward totalBalance.
						JSONObject jsonObject = new JSONObject();
						String balanceData = "";
						try {
							// totalBalance : 合計ゴールドコイン
							jsonObject.put("totalBalance", result.getPurchasedBalance().intValue() + result.getEarnedBalance().intValue());
							// purchasedBalance : ユーザ-が課金により取得した受け取っているゴールドコイン
							jsonObject.put("purchasedBalance", result.getPurchasedBalance().intValue() + result.getAdditionalBalance().intValue());
							// earnedBalance
							jsonObject.put("earnedBalance", result.getEarnedBalance());
							balanceData = jsonObject.toString();
						} catch (JSONException e) {
							Logger.e(TAG, e.getMessage(), e);
						}
						// If building the JSON fails, balanceData stays empty and the page
						// receives only the id, such as ,7. The busy flag is cleared before the
						// callback either way.
						isGettingCoinBalance = false;
						executeNativeBridgeCallback(String.format("%s,%d", balanceData, callbackId));
					}

					@Override
					public void onCancel() {
						LogUtil.w(TAG, "AHGPurchase.getAccountStatus() onCancel");
						// Cancel and failure only clear the flag; the page gets no callback and
						// may call getBalanceData again.
						isGettingCoinBalance = false;
					}

					@Override
					public void onFailure(final AHGPurchaseException e) {
						LogUtil.d(TAG, "AHG getBalance onFailure in AHGPurchase.getAccountStatus().\u3000" + e.getMessage());
						isGettingCoinBalance = false;
					}
				});
	}

	private void registerParrotBirthday(final JSONObject paramJSon, final int callbackId) {

		String year, month, day;
		try {
			// A missing or non-numeric key throws. The error is reported and the failure page is
			// loaded.
			year = Integer.toString(paramJSon.getInt("year"));
			month = Integer.toString(paramJSon.getInt("month"));
			day = Integer.toString(paramJSon.getInt("day"));
		} catch (JSONException | NumberFormatException | NullPointerException e) {
			CrashReportManager.sendLogNonFatalException(e);
			if (getGameWebView() != null) {
				AHGGamePurchase.loadBirthdayFailurePage(getGameWebView());
			}
			return;
		}

		// isNumeric is false when there is a leading minus sign, so negative values go to the
		// failure page.
		if (StringUtils.isNumeric(year) && StringUtils.isNumeric(month)
				&& StringUtils.isNumeric(day)) {

			// The parts are joined without padding, for example 2000, 2 and 3 give 2000-2-3. The
			// pattern still parses this, and sdf.format sends 2000-02-03 to the server.
			String birthday = year + "-" + month + "-" + day;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Date date;

			// yyyy/02/31や、yyyy/16/1などのように無効な時はエラーにする
			try {

				// Non-lenient parsing rejects impossible dates such as 2000-2-31 instead of
				// rolling them over into March.
				sdf.setLenient(false);
				date = sdf.parse(birthday);

			} catch (ParseException e) {
				CrashReportManager
						.sendLogNonFatalException("ahgNativeJsBridge() registBirthday() : Birthday input is invalid.");
				if (getGameWebView() != null) {
					AHGGamePurchase.loadBirthdayFailurePage(getGameWebView());
				}
				return;
			}

			// 未来の日付はエラーにする
			if (date.compareTo(new Date()) > 0) {

				CrashReportManager
						.sendLogNonFatalException("ahgNativeJsBridge() registBirthday() : Birthday input is invalid.");
				if (getGameWebView() != null) {
					AHGGamePurchase.loadBirthdayFailurePage(getGameWebView());
				}
				return;
			}

			// Every outcome returns the user to the purchase start page; only success and failure
			// show a toast.
			AHGGamePurchase.registerUserBirthday(sdf.format(date), new AHGGamePurchase.Callback() {

				@Override
				public void onSuccess(final JSONObject result) {
					LogUtil.d(TAG, "ahgNativeJsBridge() registBirthday() onSuccess()");
					Toast.makeText(getApplicationContext(),
							getResources().getText(R.string.registerBirthdaySuccess),
							Toast.LENGTH_LONG)
							.show();
					if (getGameWebView() != null) {
						AHGGamePurchase.loadPurchaseStartPage(getGameWebView());
					}
				}

				@Override
				public void onCancel() {
					LogUtil.w(TAG, "ahgNativeJsBridge() registBirthday() onCancel()");
					if (getGameWebView() != null) {
						AHGGamePurchase.loadPurchaseStartPage(getGameWebView());
					}
				}

				@Override
				public void onFailure(final Exception e) {
					LogUtil.e(TAG, "ahgNativeJsBridge() registBirthday() onFailure() e = " + e);
					Toast.makeText(getApplicationContext(),
							getResources().getText(R.string.registerBirthdayFailure),
							Toast.LENGTH_LONG)
							.show();
					if (getGameWebView() != null) {
						AHGGamePurchase.loadPurchaseStartPage(getGameWebView());
					}
				}
			});
		} else {
			CrashReportManager
					.sendLogNonFatalException("ahgNativeJsBridge() registBirthday() : Birthday input is invalid.");
			if (getGameWebView() != null) {
				AHGGamePurchase.loadBirthdayFailurePage(getGameWebView());
			}
		}
	}

	protected void successMelvozaMigrationForRefund() {
		LogUtil.d(TAG, "successMelvozaMigrationForRefund()");

		// Reports the migration to the native API, then logs in with the refund-complete URL
		// stored to load after login. The setBlindView(false) that follows gameLogin runs while
		// that login is still pending.
		AHGNativeApi.callNativeMigratedAppNativeApi(
				CaBaseApi.getUserToken(),
				getApplicationContext(),
				new AHGNativeApi.AHGNativeApiCallback() {

					// 引き継ぎ後、自動でゲーム開始
					@Override
					public void onSuccess(AHGNativeApiResult result) {
						LogUtil.d(TAG, "callNativeMigratedAppNativeApi() -> onSuccess!!");
						gameLogin(getMelvozaMigrattionCompleteRefundUrl());
						setBlindView(false);
					}

					@Override
					public void onFailure(AHGApiException e) {
						onErrorAHGApiException(e);
					}
				});
	}

	/** 引き継ぎ時の処理　＠通貨引き継ぎフロー成功時 */
	protected void successMelvozaMigration() {

		LogUtil.d(TAG, "successMelvozaMigration()");

		AHGNativeApi.callNativeMigratedAppNativeApi(
				CaBaseApi.getUserToken(),
				getApplicationContext(),
				new AHGNativeApi.AHGNativeApiCallback() {

					@Override
					public void onSuccess(AHGNativeApiResult result) {
						// The decision requires a WebView. Without one, neither the exchange nor
						// the complete page runs, but the blind view is still hidden.
						if (getGameWebView() != null) {

							// 通貨交換が有効で通貨移行が済んでいない場合は、通貨交換する
							if (GameSetting.GAME_MIGRATION_EXCHANGE_COIN
									&& !result.isMigrated()) {
								// With the setting on, migrated=false exchanges coins first.
								// migrated=true, or the setting off, goes straight to the complete
								// page, and the migrated case logs a warning.
								exchangeCoin();
							} else {
								if (result.isMigrated()) {
									LogUtil.w(TAG, "このユーザは通貨移行済みです。");
								}
								successExchangeCoin();
							}
						}
						setBlindView(false);
					}

					@Override
					public void onFailure(AHGApiException e) {
						onErrorAHGApiException(e);
					}
				});
	}

	/** 通貨交換をした時の処理 ＠通貨引き継ぎフロー成功時
	 *  ユーザの通貨交換が完了するとこちらの関数を呼び出す。
	 */
	protected void successExchangeCoin() {
		if (getGameWebView() != null) {
			getGameWebView().loadUrl(getMelvozaMigrattionCompleteUrl());
		}
	}

	protected void successLogin() {

		// A stored after-login URL takes priority over the start URL and is cleared once loaded,
		// so it is used at most once.
		String loginedUrl = AHGUrlPrefferenceUtil.getUrlWithLogin(getApplicationContext());
		if (!TextUtils.isEmpty(loginedUrl)) {
			// urlWithloginが取得できたときは、元のURLを表示
			if (getGameWebView() != null) {
				getGameWebView().loadUrl(loginedUrl);
			}
			//ロードしたのでクリア
			AHGUrlPrefferenceUtil.setUrlWithLogin(getApplicationContext(), "");
		} else {
			loadGameStartUrl();
		}
		// Set after the load call; this works because onPageFinished for that load runs later.
		isClearHistoryWithSuccessLogin = true;
		setBlindView(false);
	}

	/** 通貨移行フローバック成功時 */
	protected void successBackupMelvozaMigration() {
		// UserTokenとSessionは削除しておく
		melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {

			// gameLogin gets the same after-login URL whether the logout succeeds or fails.
			@Override
			public void onSuccess(Void t) {
				gameLogin(getGameBackupMelvozaMigrationSuccessUrl());
			}

			@Override
			public void onFailure(int code, String status, int httpStatusCode) {
				// ignore errors
				gameLogin(getGameBackupMelvozaMigrationSuccessUrl());
			}
		});
	}

	/** 通貨移行フローバック失敗時 */
	protected void failureBackupMelvozaMigration() {
		LogUtil.d(TAG, "failureBackupMelvozaMigration()");
		// UserTokenとSessionは削除しておく
		melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {

			@Override
			public void onSuccess(Void t) {
				gameLogin(getGameBackupMelvozaMigrationFailureUrl());
			}

			@Override
			public void onFailure(int code, String status, int httpStatusCode) {
				// ignore errors
				gameLogin(getGameBackupMelvozaMigrationFailureUrl());
			}
		});
	}

	/**
	 * logoutのレスポンスをlogとして出力する。
	 */
	private void melvozaSessionLogoutWithLog(final String logString) {
		// For steps that do not wait on the logout; both results are only logged, labelled with
		// the caller's name.
		melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {

			@Override
			public void onSuccess(Void t) {
				LogUtil.d(TAG, logString + " melvozaSessionLogout() : Success!!!");
			}

			@Override
			public void onFailure(int code, String status, int httpStatusCode) {
				LogUtil.d(TAG, logString + " : Failure!!!");
			}
		});
	}

	private void melvozaSessionLogout(final CaBaseApi.ParrotCallback<Void> reqCallback) {
		// GameSetting.BACKUP_COOKIE_KEY is split on commas, so "a,b" becomes [a, b], while null or
		// empty gives an empty list. The list goes to CaBaseApi.melvozaLogout along with the
		// callback.
		final ArrayList<String> backupCookieList = new ArrayList<String>();
		final String cookies = GameSetting.BACKUP_COOKIE_KEY;
		if (cookies != null && cookies.length() > 0) {
			// ","区切りで分割する
			Collections.addAll(backupCookieList, cookies.split(","));
		}
		CaBaseApi.melvozaLogout(this, backupCookieList, reqCallback);
	}

	@Override
	protected void presentNativeCoin(final int callbackId) {

		// Without a user token, the page gets {status:'fail'} at once and no API call is made.
		if (TextUtils.isEmpty(CaBaseApi.getUserToken())) {
			executeNativeBridgeCallback(String.format("{status:'fail'},%d", callbackId));
			return;
		}

		AHGNativeApi.callNativeGrantDefaultCoinNativeApi(
				CaBaseApi.getUserToken(),
				getApplicationContext(),
				new AHGNativeApi.AHGNativeApiCallback() {
					@Override
					public void onSuccess(AHGNativeApiResult result) {
						String resultCode = result.getMessage();
						LogUtil.d(TAG, "presentNativeCoin() : onSuccess() : resultCode=" + resultCode);

						String status;
						if (resultCode != null) {
							// Maps server result codes to page statuses: ALREADY becomes already,
							// OK becomes success and NON_TARGET becomes nontarget. Any other code,
							// or null, gives fail.
							switch (resultCode) {
								case "ALREADY" :
									status = "already";
									break;
								case "OK" :
									status = "success";
									break;
								case "NON_TARGET" :
									status = "nontarget";
									break;
								default :
									status = "fail";
									break;
							}
						} else {
							status = "fail";
						}

						// status is concatenated into the format string, so callbackId is the only
						// format argument; for example, the output is {status:'success'},4.
						executeNativeBridgeCallback(String.format("{status:'" + status + "'},%d", callbackId));
					}

					@Override
					public void onFailure(AHGApiException e) {
						LogUtil.e(TAG, "presentNativeCoin() : onFailure() : status=" + e.getStatus() + ", code=" + e.getCode());
						executeNativeBridgeCallback(String.format("{status:'fail'},%d", callbackId));
					}
				});
	}

	/**
	 * Called with false from onPageFinished on every page, which asks for a retry without forcing
	 * it.
	 */
	private void retryPurchaseProcess(boolean isForceStart) {
		AHGGamePurchase.retryPurchaseSilently(isForceStart);
	}

	@Override
	protected void onMenuLogoutSelected() {
		gameLogoutForDebug();
	}

	/**
	 * デバック用のログアウトを実行します。
	 * セッションとログイン情報、Cookieを削除してアクティビティを終了します。
	 */
	void gameLogoutForDebug() {
		// The logout runs asynchronously while the local login data and cookies are cleared and
		// the activity finishes straight away, so the toast may appear after finish.
		melvozaSessionLogout(new CaBaseApi.ParrotCallback<Void>() {

			@Override
			public void onSuccess(Void result) {
				Toast.makeText(getApplicationContext(), getResources().getText(R.string.forDebugLogoutSuccess), Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onFailure(int code, String status, int httpStatusCode) {
				Toast.makeText(getApplicationContext(), getResources().getText(R.string.forDebugLogoutFailure), Toast.LENGTH_LONG)
						.show();
			}
		});
		AHGUserData.setLogout(getApplicationContext());

		// From Lollipop on, all WebView cookies are removed. Older versions only overwrite the
		// gameAuthId cookie on the game domain with an empty, expired value and then sync.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().removeAllCookies(null);
		} else {
			String domain = "." + GameSetting.GAME_DOMAIN;
			String cookieString = "gameAuthId=;Path=/;Domain=" + domain + ";Expires=0";
			CookieManager.getInstance().setCookie(domain, cookieString);
			CookieSyncManager.getInstance().sync();
		}

		finish();
	}

	protected void checkUserTokenFailureNotFoundError() {
		// The token is reset only when the dialog button is pressed. showAuthErrorDialog has
		// already loaded the auth start page, and a successful reset then replaces it with the
		// first-boot URL.
		showAuthErrorDialog(getResources().getString(R.string.authErrorMessageUserNotFound), new ErrorDialogCallback() {

			@Override
			public void dismiss() {
				AHGGameCommonApi.resetParrotUserToken(new AHGGameCommonApi.AHGGameCommonApiCallback() {

					@Override
					public void onSuccess(AHGGameCommonApiResult result) {
						loadFirstBootUrl();
					}

					@Override
					public void onFailure(AHGApiException e) {
						onErrorAHGApiException(e);
					}
				});
			}
		});
	}

	/**
	 * Token-check failures take the same path as other login errors: logout, toast, then the auth
	 * start page.
	 */
	protected void checkUserTokenFailureError() {
		onErrorLoginProcess();
	}

	/**
	 * Loginのレスポンスが空の時や、状態がおかしい時に呼び出されます。
	 * showAuthErrorDialogを呼び出して、エラーダイアログを出す処理を行う。
	 */
	protected void showLoginResponseError() {
		// Passes no callback, so pressing the button only closes the dialog.
		showAuthErrorDialog(getResources().getString(R.string.messageFailedGetToken), null);
	}

	/** 
	 * gameLogin()のレスポンスが空の時や、状態がおかしい時に呼び出されます。
	 * {@link #showLoginResponseError()}を呼び出します。
	 */
	protected void showLoginResponseError(JSONObject response) {
		// The response is ignored.
		showLoginResponseError();
	}

	/**
	 * The auth start page loads right after the dialog is shown, not when it is dismissed.
	 */
	protected void showAuthErrorDialog(final String message, final ErrorDialogCallback callback) {
		showErrorDialog(R.string.authErrorTitle, message, R.string.authErrorButton, callback);
		loadAuthStartUpUrl();
	}

	protected void showErrorDialog(final int titleId, final String message, final int buttonMessageId, final ErrorDialogCallback callback) {
		// A finishing activity shows no dialog, so its callback never runs.
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		builder.setMessage(message);
		builder.setPositiveButton(buttonMessageId, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				if (callback != null) {
					callback.dismiss();
				}
			}
		});
		// Not cancelable, so only the positive button closes it and runs callback.dismiss().
		builder.setCancelable(false);
		builder.create().show();
	}

	/**
	 * Implemented by callers that must act after an error dialog's button is pressed.
	 */
	public interface ErrorDialogCallback {
		/** ダイアログ閉じた時のコールバック */
		void dismiss();
	}

	/**--------------------------------------
	 * 
	 * abstractMethod section
	 * 
	 ---------------------------------------*/

	/** 
	 * 新規プレイヤー登録が成功し、gameLogin()を呼び出す直前に呼び出されるメソッド
	 */
	protected void onLoginParrotNewEntry() {
	}

	/** 
	 * NativeAPIとJSのBridgingメソッドをサブクラスで定義できる。NativeBridge内で処理しなかった場合にここが呼び出される。
	 * @param code
	 *            BridgeするJS側のメソッド<br>
	 * @param paramJSON BridgeするJsonのパラメータ。無い場合は空。
	 * @param callBackId Js側のCallbackId
	 * @return 処理した場合はtrue
	 */
	protected boolean subclassNativeJsBridge(String code, JSONObject paramJSON, int callBackId) {
		// The default handles nothing, so an unknown method falls through to the
		// {status:'unsupported'} callback.
		return false;
	}

	/** 
	 * トラッキング番号を含むURLの読込開始時に呼ばれるメソッド
	 */
	protected void trackCamp(int number) {
	}

	/** 
	 * ページ読込完了時に呼ばれるメソッド
	 */
	protected abstract void afterOnPageFinished(WebView view, String url);

	/** 
	 * ページ読込開始時に呼ばれるメソッド
	 */
	protected abstract void afterOnPageStarted(WebView view, String url, Bitmap favicon);

	/**
	 * 想定外の状態に落ちた場合のリジューム処理を行う
	 */
	protected abstract void errorRestart();

	/**
	 * サブクラスでURLの読込を処理する。処理した場合はtrueを返す
	 */
	protected abstract boolean subclassShouldOverrideUrlLoading(WebView view, String url);

	/** 遷移履歴をクリアするURLのリストを返す */
	protected abstract List<String> getClearHistoryUrlList();

	/** OAuthIdを保持しているときに表示するURLを返す */
	abstract protected String getAlreadyPlayingUserUrl();

	/** Amebaの認証を開始するためのURLを返す */
	protected abstract String getAuthStartUpUrl();

	/** 初回起動時に表示するURL。空の場合はスタートURLを表示する */
	protected abstract String getFirstBootUrl();

	/** Amebaへの引き継ぎを行った後に表示するURL */
	protected abstract String getMelvozaMigrattionCompleteUrl();

	/** リファンド用の引き継ぎを行った後に表示するURL */
	protected abstract String getMelvozaMigrattionCompleteRefundUrl();

	/** 引継ぎバックアップの成功時のURL*/
	protected abstract String getGameBackupMelvozaMigrationSuccessUrl();

	/** 引継ぎバックアップの失敗時のURL*/
	protected abstract String getGameBackupMelvozaMigrationFailureUrl();

	/** 
	 * その他のステータスでAPIが失敗した
	 * @param e
	 */
	protected abstract void onErrorAHGApiOther(AHGApiException e);

	/** 
	 * レスポンスがない (444)
	 * @param e
	 */
	protected abstract void onErrorAHGApiNoResponse(AHGApiException e);

	/** 
	 * 想定外の状態 (200、またはnull)
	 * @param e
	 */
	protected abstract void onErrorAHGApiIllegalState(AHGApiException e);

	/** 
	 * メンテナンス (503)
	 * @param e
	 */
	protected abstract void onErrorAHGApiMaintenance(AHGApiException e);

	/**
	 * 302を返した
	 * @param e
	 */
	protected abstract void onErrorAHGApiRedirect(AHGApiException e);
}
