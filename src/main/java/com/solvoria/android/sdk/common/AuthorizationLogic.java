/*
 * Drives the SDK's login, logout and connect flows. Each open method checks for conflicts, reports
 * a conflict through the request's callback, and otherwise shows the matching dialog fragment on
 * the UI thread under the shared tag "dialog_tag"; incoming intents go to the bootstrap handler
 * first and then to whichever dialog holds that tag. The OAuth token and login user id are kept in
 * preferences under keys built from the client id, encrypted when possible, and clearAuthData
 * blanks them and clears the SSO ticket. For the Google provider, interceptUrl saves the
 * /authorize query and fragment and launches a frontend logout URL whose callback rebuilds that
 * request. continueGoogleOAuth then restores cookies from the returned callback and resumes in the
 * WebView of the dialog held in loginDialog.
 */
package com.solvoria.android.sdk.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.exception.CancelAuthorizationException;
import com.solvoria.android.sdk.common.exception.ConflictAuthorizationException;
import com.solvoria.android.sdk.common.exception.CryptException;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.CookieUtil2;
import com.solvoria.android.sdk.common.util.JsonUtil2;
import com.solvoria.android.sdk.common.util.PrefUtil;
import com.solvoria.android.sdk.common.util.SettingUtil;
import com.solvoria.android.sdk.common.util.StringUtil;
import com.solvoria.android.sdk.common.util.UrlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 認証処理を担うクラスです。<br>
 * 認証に関する各種URLのコントロールが主な役割となります。
 *
 */
public class AuthorizationLogic extends AbstractDialogLogic {

    /**
     * Log tag used by every AmLog call in this class.
     */
    public static final String TAG = AuthorizationLogic.class.getSimpleName();

    /** ログインダイアログ */
    private AuthDialogFragment loginDialog;

    /** ApplicationのContext */
    private Context appContext;

    /** BootstrapSchemeHandlerクラス */
    private final BootstrapSchemeHandler intentHandler;

    /**
     * コンストラクタです。
     *
     */
    public AuthorizationLogic(Context context) {
        // Only the application context is kept, so this object can outlive the Activity that
        // created it. The bootstrap handler still receives the context that was passed in.
        appContext = context.getApplicationContext();
        intentHandler = new BootstrapSchemeHandler(context);
    }

	/**
	 * アクセストークンを復元します。<br>
	 * @param solvoria Amebameインスタンス
	 * @return OAuthToken インスタンス
	 */
	OAuthToken loadOAuthToken(Solvoria solvoria) {
	    // The key is "Solvoria_OAuthToken_" + client id (for example Solvoria_OAuthToken_abc for
	    // client abc) and must match storeOAuthToken and clearAuthData.
	    String key = "Solvoria_OAuthToken_" + solvoria.getClientId();
	    String token = PrefUtil.load(appContext, key);
        // An empty stored value counts as no token; clearAuthData writes "" rather than deleting
        // the key.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        try {
            token = CryptUtils.decryptString(token);
        }
        catch (CryptException e) {
            // A decryption failure is logged and treated the same as having no token.
            AmLog.d(TAG, "loadOAuthToken failure. ", e);
            return null;
        }
        return JsonUtil2.fromJson(token, OAuthToken.class);
	}

    /**
     * ログインIDを復元します。<br>
     *
     * @param solvoria Amebameインスタンス
     * @return ログインID
     */
    String loadLoginUserId(Solvoria solvoria) {
        // Uses the "Id_" + client id key, the same one that saveLoginUserId writes and
        // clearAuthData blanks.
        String key = "Id_" + solvoria.getClientId();
        String userId = PrefUtil.load(appContext, key);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        try {
            return CryptUtils.decryptString(userId);
        }
        catch (CryptException e) {
            AmLog.d(TAG, "loadLoginUserId failure.", e);
            return null;
        }
    }

    /**
     * ログインダイアログを開きます。
     *
     * @param solvoria Amebameインスタンス
     * @param fragmentManager フラグメントマネージャー
     * @param callbackId コールバックID
     * @param customWebDialog {@link CustomWebDialog}
     */
    public void openLoginDialog(final Solvoria solvoria, final FragmentManager fragmentManager, final long callbackId,
            CustomWebDialog customWebDialog) {
        // Conflicts are reported through the request's callback rather than thrown, so the caller
        // always gets an answer for callbackId.
        if (!canOpenDialog()) {
            // すでに認証用ダイアログが開かれています
            Solvoria.getInstance().notifyCallbackFailure(callbackId,
                    new ConflictAuthorizationException("Authorization dialog conflicts."));
            return;
        }

        // Provider NONE, no extras, no logout and SSO left enabled. The final true sets
        // isMelvozaRegister, which openLoginDialogWithOptions passes as false.
        showLoginDialog(solvoria, OAuthActivityLogic.Provider.PROVIDER_TYPE_NONE, fragmentManager, callbackId,
                customWebDialog, null, false, false, true);
    }

    /**
     * 値を保存します。
     *
     * @param value 保存する値
     */
    public void saveSetting(String value) {
        SettingUtil.save(appContext, value);
    }

    /**
     * 受け取ったIntentを処理します。
     *
     * @param activity Activity
     * @param intent Intent
     * @return 処理した場合はtrue
     */
    public boolean handleIntent(FragmentActivity activity, Intent intent) {
        if (activity != null && intent != null) {
            // Order matters: a bootstrap intent is consumed first, and only then is the dialog
            // under "dialog_tag" asked. Once a dialog of either type is found, its answer is
            // final, and RegisterPageHook sees the intent only when neither dialog type is
            // present.
            if (intentHandler.handleBootstrapIntent(activity, intent)) {
                return true;
            }
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("dialog_tag");
            if (fragment instanceof AuthDialogFragment) {
                return ((AuthDialogFragment) fragment).handleNewIntent(intent);
            }
            if (fragment instanceof OAuthWebDialogFragment) {
                return ((OAuthWebDialogFragment) fragment).handleNewIntent(intent);
            }
            return RegisterPageHook.handleErrorIntent(intent);
        }
        return false;
    }

    /**
     * Activity起動時のIntentを処理します。
     *
     * @param activity Activity
     */
    public void onCreate(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            return;
        }
        AmLog.d(TAG, "onCreate : %s", intent);
        // Unlike handleIntent, no dialog is consulted at Activity creation, and RegisterPageHook's
        // result is ignored.
        if (intentHandler.handleBootstrapIntent(activity, intent)) {
            return;
        }
        RegisterPageHook.handleErrorIntent(intent);
    }

    /**
     * DAuthのSSOチケットが発行された形跡があるか確認します。<br>
     * @return DAuthのSSOチケットが既に発行されていればtrue、発行されていなければfalse
     */
    public boolean canUseSso() {
        // A new manager is built on each call.
        SsoTicketManager sso = new SsoTicketManager(appContext, Solvoria.getInstance());
        return sso.hasStoredTicket();
    }

    /**
     * ログインダイアログを表示します。内部メソッドです。
     *
     * @param solvoria Amebameインスタンス
     * @param providerId プロバイダーID
     * @param fragmentManager フラグメントマネージャー
     * @param callbackId コールバックID
     * @param customWebDialog {@link CustomWebDialog}
     * @param extras extraパラメータ
     * @param withLogout ログアウト有無
     * @param disableSso SSOを利用しないかどうか
     * @param isMelvozaRegister 会員登録ページを開くかどうか
     */
    private void showLoginDialog(final Solvoria solvoria, final int providerId, final FragmentManager fragmentManager,
            final long callbackId, final CustomWebDialog customWebDialog, final Map<String, String> extras,
            final boolean withLogout, final boolean disableSso, final boolean isMelvozaRegister) {
        // Show DialogFragment in UIThread

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // DAuth用WebView設定
                CookieHelper.restoreCookies(appContext);
                // Cookies are restored before the URL is built. The stored SSO ticket is also
                // handed to CookieHelper.setAuthTicket, but only when this app is itself the
                // signed official app.
                if( OfficialAppChecker.isOfficialAppSigned(appContext) ) {
                    SsoTicketManager sso = new SsoTicketManager(appContext, Solvoria.getInstance());
                    if (sso.hasStoredTicket()){
                        CookieHelper.setAuthTicket(appContext, sso.getStoredTicket());
                    }
                }
                // OAuth認可画面起動
                String startUrl = AuthUrls.buildAuthorizeUrl(appContext, providerId, extras);
                AmLog.d(TAG, "showLogin startUrl : %s", startUrl);
                // The fragment is kept in loginDialog so that getWebView and continueGoogleOAuth
                // can reach its WebView later. It is shown under "dialog_tag", the tag that
                // handleIntent and cancelLogin look up.
                loginDialog = AuthDialogFragment.newInstance(startUrl, callbackId, customWebDialog, withLogout, disableSso,
                        isMelvozaRegister);
                loginDialog.show(fragmentManager, "dialog_tag");
            }
        });
    }

    /**
     * ログアウト処理のダイアログを開きます。<br>
     *
     * @param solvoria Amebameインスタンス
     * @param isDeleteAllCookie すべてのCookieを削除するかどうか
     * @param fragmentManager フラグメントマネージャー
     * @param callbackId コールバックID
     */
    private void showLogoutDialog(final Solvoria solvoria, final boolean isDeleteAllCookie,
            final FragmentManager fragmentManager, final long callbackId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		// The fragment takes the cookie flag and the callback id. It shares "dialog_tag"
        		// with the login and connect dialogs.
        		LogoutDialogFragment.newInstance(isDeleteAllCookie, callbackId).show(fragmentManager, "dialog_tag");
            }
        });
    }

    /**
     * 連携追加ダイアログを開きます。<br>
     *
     * @param solvoria Amebameインスタンス
     * @param providerId プロバイダーID
     * @param fragmentManager フラグメントマネージャー
     * @param callbackId コールバックID
     * @param customWebDialog {@link CustomWebDialog}
     */
    private void showAddConnectDialog(final Solvoria solvoria, final int providerId,
            final FragmentManager fragmentManager, final long callbackId,
            final CustomWebDialog customWebDialog) {

        // 認可開始
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL is built on the UI thread when the dialog is shown, so it uses the
                // client id that solvoria has at that moment.
                String startUrl = AuthUrls.buildConnectAddUrl(solvoria, providerId);
                AmLog.d(TAG, "showAddConnect startUrl :%s", startUrl);
                OAuthWebDialogFragment.newInstance(startUrl, callbackId, customWebDialog).show(fragmentManager, "dialog_tag");
            }
        });
    }

    /**
     * WebViewを取得します。
     *
     * @return WebViewインスタンス
     */
    public WebView getWebView() {
        // Returns null until this instance has shown a login dialog. loginDialog is assigned only
        // in showLoginDialog and is not reset in this class.
        if (loginDialog != null) {
            return loginDialog.getWebView();
        }
        return null;
    }

    /**
     * Cookieの値をリストアし、URL内の引数を取り出します。
     *
     * @param context context
     * @param callbackUri コールバックで戻ってきたURI
     * @param baseUrl ベースとなるURL
     * @return URL内の引数
     */
    public String replaceCookiesAndGetParameters(Context context, Uri callbackUri, String baseUrl) {
        AmLog.d(TAG, "replaceCookiesAndGetParameters started.");
        // The callback's JSON response supplies both the cookies, which are written against
        // baseUrl, and the location, which is returned to the caller. A missing or unparseable
        // parameter gives null.
        AuthCallbackResponse result = getParametersFromCallbackUri(callbackUri);
        if (result != null) {
            setCookiesFromCallbackUri(context, result.getCookies(), baseUrl);
            AmLog.d(TAG, "replaceCookiesAndGetParameters cookies = " + CookieUtil2.getCookie(context, baseUrl));
            return result.getLocation();

        } else {
            return null;
        }

    }

    /**
     * コールバックURIのresponseパラメータをJSONとして解析して取り出します。
     *
     * @param callbackUri コールバックで戻ってきたURI
     * @return URL内の引数
     */
    private AuthCallbackResponse getParametersFromCallbackUri(Uri callbackUri) {
        AmLog.d(TAG, "getParametersFromCallbackUri started.");

        // getQueryParameter returns the decoded value, so the JSON arrives already URL-decoded.
        String jsonStr = callbackUri.getQueryParameter("response");
        AmLog.d(TAG, "getQueryParamsFromCallbackUri : jsonStr = " + jsonStr);
        AuthCallbackResponse result = JsonUtil2.fromJson(jsonStr, AuthCallbackResponse.class);
        if (result == null) {
            AmLog.e(TAG, "getQueryParamsFromCallbackUri : result is null!!");
            return null;
        }
        AmLog.d(TAG, "getQueryParamsFromCallbackUri : result = " + result.toString());
        return result;
    }

    /**
     * Cookieの値を保存します。
     *
     * @param context context
     * @param cookies Cookieリスト
     * @param url URL
     */
    private void setCookiesFromCallbackUri(Context context, List<Cookie2> cookies, String url) {
        AmLog.d(TAG, "setCookiesFromCallbackUri started. : url = " + url);
        if (cookies != null) {
            AmLog.d(TAG, "setCookiesFromCallbackUri : cookies = " + cookies.toString());
            Date date;
            Cookie2 cookie;
            for (int i = 0; i < cookies.size(); i++) {
                cookie = cookies.get(i);
                // Each max-age becomes an absolute expiry counted from now; for example, max-age
                // 3600 gives now + 3,600,000 ms. The 1000L makes the product a long.
                date = new Date(System.currentTimeMillis() + (cookie.getMaxAgeSeconds() * 1000L));
                String setCookie = CookieUtil2.buildSetCookie(
                        cookie.getName(), cookie.getValue(), date, cookie.getPath(), cookie.getDomain(), cookie.getSecured());
                AmLog.d(TAG, "setCookiesFromCallbackUri : setCookie = " + setCookie);
                // Every cookie is set against the given url. The cookie's own domain and path
                // travel inside the Set-Cookie string.
                CookieUtil2.setCookie(context, url, setCookie);
            }
        }
    }

    /**
     * 連携追加ダイアログを開きます。
     *
     * @param solvoria Amebameインスタンス
     * @param providerId プロバイダーID
     * @param fragmentManager フラグメントマネージャー
     * @param callbackId コールバックID
     * @param customWebDialog {@link CustomWebDialog}
     */
    public void openAddConnectDialog(final Solvoria solvoria, final int providerId,
            final FragmentManager fragmentManager, final long callbackId,
            CustomWebDialog customWebDialog) {
        if (!canOpenDialog()) {
            // すでに認証用ダイアログが開かれています
            Solvoria.getInstance().notifyCallbackFailure(callbackId,
                    new ConflictAuthorizationException("Authorization dailog conflicts."));
            return;
        }

        // Besides canOpenDialog, any fragment already under "dialog_tag" in this manager blocks
        // the connect dialog. The login open methods do not make this second check.
        if (fragmentManager.findFragmentByTag("dialog_tag") != null) {
            Solvoria.getInstance().notifyCallbackFailure(callbackId,
                    new ConflictAuthorizationException("Authorization dailog conflicts."));
            return;
        }

        // 認可開始
        showAddConnectDialog(solvoria, providerId, fragmentManager, callbackId, customWebDialog);
    }

    /**
     * 指定したプロバイダーIDに対応するオプションのログインダイアログを表示します。
     *
     * @param solvoria Amebameインスタンス
     * @param providerId プロバイダーID
     * @param fragmentManager フラグメントマネージャー
     * @param callbackId コールバックID
     * @param customWebDialog {@link CustomWebDialog}
     * @param extras extraパラメータ
     * @param withLogout ログアウト有無
     * @param disableSso SSOを利用しないかどうか
     */
    public void openLoginDialogWithOptions(final Solvoria solvoria, final int providerId,
            final FragmentManager fragmentManager, final long callbackId, final CustomWebDialog customWebDialog,
            final Map<String, String> extras, final boolean withLogout, final boolean disableSso) {
        if (!canOpenDialog()) {
            // すでに認証用ダイアログが開かれています
            Solvoria.getInstance().notifyCallbackFailure(callbackId,
                    new ConflictAuthorizationException("Authorization dialog conflicts."));
            return;
        }

        // isMelvozaRegister is false here, unlike in openLoginDialog.
        showLoginDialog(solvoria, providerId, fragmentManager, callbackId, customWebDialog, extras, withLogout, disableSso, false);
    }

    /**
     * ログアウト処理を起動します。
     *
     * @param solvoria Amebameインスタンス
     * @param clearCookie Cookieクリア可能性
     * @param fragmentManager フラグメントマネージャー
     * @param callbackId コールバックID
     */
    public void openLogoutDialog(final Solvoria solvoria, final boolean clearCookie,
            final FragmentManager fragmentManager, final long callbackId) {
        if (!canOpenDialog()) {
            Solvoria.getInstance().notifyCallbackFailure(callbackId,
                    new ConflictAuthorizationException("Authorization dailog conflicts."));
            return;
        }

        // Same two conflict checks as openAddConnectDialog, each reported as a
        // ConflictAuthorizationException on callbackId.
        if (fragmentManager.findFragmentByTag("dialog_tag") != null) {
            Solvoria.getInstance().notifyCallbackFailure(callbackId,
                    new ConflictAuthorizationException("Authorization dailog conflicts."));
            return;
        }

        showLogoutDialog(solvoria, clearCookie, fragmentManager, callbackId);
    }

    /**
     * LogoutHelperでログアウト処理を実行します。
     *
     * @param solvoria Amebameインスタンス
     * @param clearCookie Cookieクリア可能性
     * @param callbackId コールバックID
     */
    public void notifyAuthResult(final Solvoria solvoria, final boolean clearCookie, final long callbackId) {
        // Hands the logout to a new LogoutHelper built on the application context, passing the
        // cookie flag and the callback id.
        LogoutHelper logoutHelper = new LogoutHelper(appContext);
        logoutHelper.logout(solvoria, clearCookie, callbackId);
    }

    /**
     * アクセストークンを更新します。
     *
     * @param token トークン
     * @param refreshToken RefreshToken
     * @param expiresIn 有効期限
     */
    public void updateOAuthToken(final String token, final String refreshToken, final String expiresIn) {
        // パラメータからトークンを作成します
        if (token == null || refreshToken == null) {
            // Both the access token and the refresh token are required. expiresIn is not checked
            // here and goes straight to computeExpire.
            return;
        }
        Solvoria solvoria = Solvoria.getInstance();

        // 有効期限チェックを行い現在の値を利用するか判断する
        OAuthToken storedToken = loadOAuthToken(solvoria);
        // A stored, unexpired token with the same access-token string is kept, so repeated
        // callbacks do not rewrite it or fetch a new SSO ticket. An expired stored token is
        // replaced even by an identical string.
        if (storedToken != null && storedToken.isExpired() == false) {
            // 有効期限が切れていない保存済みのトークンと一致したら更新しなくてもよい
            if (token.equals(storedToken.getAccessToken())) {
                return;
            }
        }

        long expire = OAuthToken.computeExpire(expiresIn);
        // The expiry from computeExpire and both token strings form the new OAuthToken set on the
        // Solvoria singleton.
        solvoria.setOAuthToken(new OAuthToken(token, refreshToken, expire));

        // For SSO ticket
        if ( OfficialAppChecker.isOfficialAppSigned(appContext) ) {
            // Only the signed official app fetches and saves a remote SSO ticket after a token
            // change.
            SsoTicketManager ticket = new SsoTicketManager(appContext, Solvoria.getInstance());
            ticket.fetchAndSaveRemoteTicket();
        }
    }

    /**
     * ログインキャンセルを通知します。
     *
     * @param fragmentManager フラグメントマネージャー
     */
    public void cancelLogin(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentByTag("dialog_tag");
        if (fragment instanceof AuthDialogFragment) {
            AuthDialogFragment authDialogFragment = (AuthDialogFragment) fragment;
            // Dismissing with state loss allowed lets cancellation work even after
            // onSaveInstanceState. The failure reaches the dialog's callback as a
            // CancelAuthorizationException, and any other fragment under the tag, such as the
            // connect dialog, is left alone.
            authDialogFragment.dismissAllowingStateLoss();
            authDialogFragment.notifyFailure(new CancelAuthorizationException("Authorization is cancelled by user operation."));
        }
    }

	/**
	 * アクセストークンを保存します。<br>
	 *
	 * @param solvoria Amebameインスタンス
	 * @param token OAuthToken
	 * @return 保存成功ならtrue
	 */
	boolean storeOAuthToken(Solvoria solvoria, OAuthToken token) {

		String value = JsonUtil2.toJson(token);

		// An empty JSON result skips encryption. If encryption fails, the JSON is saved
		// unencrypted under the same key that loadOAuthToken reads.
		if (!TextUtils.isEmpty(value)) {
			// Encryptを試みる
			try {
				value = CryptUtils.encryptString(value);
			}
			catch (CryptException e) {
				// 暗号化に失敗しても平文で保存
			}
		}

        String key = "Solvoria_OAuthToken_" + solvoria.getClientId();
        return PrefUtil.save(appContext, key, value);
	}

    /**
     * ログインIDを保存します。
     *
     * @param solvoria Amebameインスタンス
     * @param userId ユーザーID
     * @return 保存成功ならtrue
     */
    boolean saveLoginUserId(Solvoria solvoria, String userId) {
        String key = "Id_" + solvoria.getClientId();
        String value = userId;
        // A null or empty id skips encryption and goes straight to PrefUtil.save.
        if (!TextUtils.isEmpty(value)) {
            // Encryptを試みる
            try {
                value = CryptUtils.encryptString(value);
            }
            catch (CryptException e) {
                // 暗号化に失敗しても平文で保存
                AmLog.d(TAG, "saveLoginUserId failure." , e);
            }
        }
        return PrefUtil.save(appContext, key, value);
    }

	/**
	 * 認証情報をクリアします。<br>
	 * 以下の情報をすべて削除する。
	 * <ul>
	 * <li>アクセストークン/RefreshToken</li>
	 * <li>ユーザーID</li>
	 * <li>SSOチケット</li>
	 * </ul>
	 * @param solvoria Amebameインスタンス
	 */
	void clearAuthData(Solvoria solvoria) {
		// Keys are matched against appContext.fileList(), so only a key present among the app's
		// private file names is overwritten with "".
		String[] keyList = appContext.fileList();
		List<String> clearKeyList = new ArrayList<String>();
		clearKeyList.add("Solvoria_OAuthToken_" + solvoria.getClientId());
		clearKeyList.add("Id_" + solvoria.getClientId());
		for (String key : keyList) {
			if (!clearKeyList.contains(key)) {
				continue;
			}
			// ファイルは削除せず""にするのみ
	        PrefUtil.save(appContext, key, "");
		}

        // Cookies are backed up and the SSO ticket is cleared even when neither key existed.
        CookieHelper.backupCookies(appContext);
        // For SSO ticket
            SsoTicketManager ticket = new SsoTicketManager(appContext, solvoria);
            ticket.clearStoredTicket();
	}

	// --- Callback handling

	boolean isAuthorizeUrl(String url) {
		// Null-safe prefix test on DAUTH_SERVER_URL + "authorize". A Config.AUTHORIZE_URL on
		// another base is not matched.
		return url != null && url.startsWith(Constants.DAUTH_SERVER_URL + "authorize");
	}

	/**
	 * Webview認証でgoogleログインが押下された場合、分岐します。
	 *
	 * @param launcher ログアウトURLを起動するオブジェクト
	 * @param url URL
	 * @param isComplete 認証が完了しているかどうか
	 * @return ログインボタンを処理した場合はtrue、そうでない場合はfalse
	 */
	boolean hookGoogleOAuth(CustomTabsLauncher launcher, String url, boolean isComplete) {

        // JELLY_BEAN未満では処理しない
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
            // Below JELLY_BEAN every URL returns false.
            return false;
        }
        
        // Google連携の追加はここでハンドリング
        if (url != null) {
            String callbackUrl = null;
            // matches must cover the whole string, so only connect/add/google/ followed by a
            // segment with no ? or # qualifies, which is the path buildConnectAddUrl makes.
            // DAUTH_SERVER_URL is read here as a regex.
            if (url.matches(Constants.DAUTH_SERVER_URL + "connect/add/google/[^\\?#]+")) {
                // Google連携の追加(追加を始めるURLへリダイレクトする)
                Uri uri = Uri.parse(url);
                String separater = "?";
                if(uri == null || !(uri.getQuery() == null || uri.getQuery().isEmpty())) {
                    separater = "&";
                }

                // ログインオプション対応のredirect_url_schemeを追加します。
                OAuthToken oauthToken = Solvoria.getInstance().getOAuthToken();

                String accessToken = "";
                // A non-blank access token is appended as &authorization=<token>. The log lines
                // below mask it.
                if(oauthToken != null && StringUtil.isNotBlank(oauthToken.getAccessToken())){
                    accessToken = oauthToken.getAccessToken();
                    accessToken = "&authorization=" + accessToken;
                }

                String loginOptionParams = "redirect_url_scheme=" + Config.DAUTH_REDIRECT_URL + "add/";

                callbackUrl = url + separater + loginOptionParams + accessToken;

            } else {
                // GoogleログインのURLだった場合ログアウトを挟む
                boolean isGoogleLogin = url.equalsIgnoreCase(Constants.DAUTH_SERVER_URL + "login/google");
                boolean isGoogleAuthorize = url.startsWith(Constants.DAUTH_SERVER_URL + "authorize")
                        && url.contains("provider_id=google");

                // Continues only for an exact, case-insensitive login/google URL, or for an
                // authorize URL containing provider_id=google while isComplete is false.
                // Everything else returns false.
                if (!isGoogleLogin && (!isGoogleAuthorize || isComplete)) {
                    return false;
                }

                // 退避済みのquery/fragmentを取得します
                DauthAuthorizeQueryStore store = new DauthAuthorizeQueryStore(appContext);
                String dAuthQuery = store.getQuery();
                String dAuthFragment = store.getFragment();

                // With no saved query the result is authorize?provider_id=google, without
                // redirect_url_scheme. With a saved query q it is
                // authorize?q&provider_id=google&redirect_url_scheme=<DAUTH_REDIRECT_URL>, and a
                // saved fragment is added after #.
                String queryAndProvider = dAuthQuery == null
                        ? "?provider_id=google"
                        : "?" + dAuthQuery + "&provider_id=google"
                        + "&redirect_url_scheme=" + Config.DAUTH_REDIRECT_URL;

                if (dAuthFragment != null) {
                    queryAndProvider += "#" + dAuthFragment;
                }
                String connectPath = "authorize";
                callbackUrl = Constants.DAUTH_SERVER_URL + connectPath + queryAndProvider;
            }

            // アクセストークンはログに出力しない
            AmLog.d(TAG, "hookGoogleOAuth callback url : "
                    + callbackUrl.replaceAll("(?i)authorization(=|%3D).*", "authorization$1***"));
            // The rebuilt URL is encoded whole into the callback of the frontend logout/<client
            // id> URL. That logout URL is what the launcher opens, and true tells the caller the
            // URL was handled.
            String callbackCodeEncoded = UrlUtil.urlEncode(callbackUrl, "UTF-8");

            String clientId = Solvoria.oAuth().getClientId();
            String logoutUrl
                    = Constants.FRONTEND_SERVER_URL + "logout/" + clientId + "?callback=" + callbackCodeEncoded;
            // The %3D branch covers the encoded form inside logoutUrl. Everything from
            // authorization to the end of the string is masked.
            AmLog.d(TAG, "hookGoogleOAuth logoutUrl : "
                    + logoutUrl.replaceAll("(?i)authorization(=|%3D).*", "authorization$1***"));
            launcher.launch(logoutUrl);
            return true;
		}
		return false;
	}

	/**
	 * RefreshTokenFlowを開始します。
	 *
	 * @param callbackId callback ID
	 */
	void cleanUpCallback(long callbackId) {
		// Starts a new RefreshTokenFlow bound to callbackId on the application context.
		new RefreshTokenFlow(appContext, callbackId).start();
	}

    /**
     * Basic認証の情報を設定します。
     *
     * @param host ホスト
     * @param port ポート
     * @param realm レルム
     * @param username ユーザー名
     * @param password パスワード
     */
    public void setBasicAuthorize(String host, int port, String realm, String username, String password) {
        // A throwaway WebView stores the HTTP auth credentials in the platform's WebView database,
        // once for the bare host and once for host:port so both lookup forms find them, and is
        // then destroyed. ApiExecutor receives the same credentials for its own requests.
        WebView webView = new WebView(appContext);
        webView.setHttpAuthUsernamePassword(host, realm, username, password);
        webView.setHttpAuthUsernamePassword(host + ":" + port, realm, username, password);
        webView.destroy();
        ApiExecutor.setBasicAuthorize(host, port, username, password);
    }

    void showToast(final String message) {
        // Posted to the UI thread, so this may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * /authorizeのURLであればquery/fragmentを退避し、Googleログインのハンドリングを行います。
     *
     * @param launcher ログアウトURLを起動するオブジェクト
     * @param url URL
     * @param isComplete 認証が完了しているかどうか
     * @return 処理した場合はtrue
     */
    public boolean interceptUrl(CustomTabsLauncher launcher, String url, boolean isComplete) {
        // The query is saved before the Google check, so hookGoogleOAuth can rebuild it from
        // DauthAuthorizeQueryStore within the same call.
        if (isAuthorizeUrl(url)) {
            saveAuthorizeParams(url);
        }
        return hookGoogleOAuth(launcher, url, isComplete);
    }

    /**
     * コールバックURIからCookieを復元し、WebViewでDAuthの認可を続行します。
     *
     * @param context Context
     * @param uri URI
     */
    public void continueGoogleOAuth(Context context, Uri uri) {
        // Below HONEYCOMB it only logs and returns.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
            AmLog.e(TAG, "continueGoogleOAuth : Can't process continueGoogleOAuth method. Build version need upper HONEYCOMB.");
            return;
        }
        // Cookies from the callback are written against DAUTH_SERVER_URL, and the location is
        // loaded in the login dialog's WebView. Without a login dialog shown by this instance, the
        // location is only logged.
        String location = replaceCookiesAndGetParameters(context, uri, Constants.DAUTH_SERVER_URL);
        WebView webView = getWebView();
        if(webView != null ) {
            webView.loadUrl(location);
        } else {
            AmLog.e(TAG, "continueGoogleOAuth : Can't load URL in webview:" + location);
        }
    }

    /**
     * /authorizeのURLのquery/fragmentを退避します。
     *
     * @param url URL
     */
    void saveAuthorizeParams(String url) {
        Uri uri = Uri.parse(url);
        if (uri != null) {
            DauthAuthorizeQueryStore store = new DauthAuthorizeQueryStore(appContext);
            // Encoded forms are stored so that hookGoogleOAuth can paste them back into a URL
            // without re-encoding. A URL without a query or fragment passes null to the store.
            store.setQuery(uri.getEncodedQuery());
            store.setFragment(uri.getEncodedFragment());
            AmLog.d(TAG, "saved /authorize query : %s, fragment : %s",
                    uri.getQuery(), uri.getFragment());
            AmLog.d(TAG, "saved /authorize encoded-query : %s, encoded-fragment : %s",
                    uri.getEncodedQuery(), uri.getEncodedFragment());
        }
    }

}
