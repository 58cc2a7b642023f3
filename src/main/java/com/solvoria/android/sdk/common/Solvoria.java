/*
 * Holds the SDK's single process-wide instance and routes the app's login, logout, registration,
 * provider connection, re-authentication and token requests to AuthorizationLogic and
 * ReauthDialogLogic. create must run first: it sets up cookie sync, the user agent, the API
 * executor and session settings, and the instance-backed static accessors throw
 * UninitializedException before that and after destroy. The nested OptionParams, CustomDialog,
 * Provider, Logout and DisableSso builders only collect a provider id, a custom dialog, extra
 * parameters and logout/SSO flags, then call one package-private login, connect or register method
 * here. Callbacks handed in are stored under a numeric id by registCallback, and
 * notifyCallbackSuccess or notifyCallbackFailure resolve such an id, deliver on the main thread
 * and drop it. The OAuth token is cached in memory and loaded through AuthorizationLogic on first
 * read.
 */
package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dto.MelvozaUser;
import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.SolvoriaHttpException;
import com.solvoria.android.sdk.common.exception.UninitializedException;
import com.solvoria.android.sdk.common.http.ApiExecutor;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Solvoria SDKの各機能を提供するクラスです。<br>
 * SDKのDestroyには{@link Solvoria#destroy()}を使用してください。
 */
public final class Solvoria {

    public static final String TAG = "Solvoria";
    /**
     * UserAgentの文字列 {@link com.solvoria.android.sdk.common.http.ApiExecutor} と <code>WebView</code> 用にUserAgentに同じ値を設定します
     */
    private static String sUserAgent;
    /**
     * Set only by create and cleared only by destroy, both synchronized on the class; getInstance
     * and oAuth read it without that lock.
     */
    private static Solvoria sInstance;
    /**
     * コールバック通知用のロック
     */
    private final Object mCallbackLock = new Object();
    /**
     * 認証処理ハンドラーです
     */
    private AuthorizationLogic mOAuthLogic;
    /**
     * 再認証処理ハンドラーです
     */
    private ReauthDialogLogic mReAuthLogic;
    /**
     * Solvoria の認証トークンです
     */
    private OAuthToken mOAuthToken;
    /**
     * 識別用のシーケンスです
     */
    private AtomicLong mSequence = new AtomicLong(1);
    /**
     * 通知先 Callback の一覧です
     */
    private ConcurrentMap<Long, Callback<?>> mCallbacks = new ConcurrentHashMap<Long, Callback<?>>();
    /**
     * UI Threadへ通知するためのHandlerです
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * メインスレッドを示します
     */
    private Thread mUiThread = Looper.getMainLooper().getThread();

    /**
     * Copied from Config when the instance is built; the constructor rejects the instance if this
     * or mScope is null or empty.
     */
    private final String mClientId = Config.CLIENT_ID;
    private final String mScope = Config.SCOPE;

    /**
     * 結果通知用のCallback です
     *
     */
    public interface Callback<T> {
        /**
         * 結果を通知します (UI Thread)
         *
         * @param response レスポンス
         */
        void onSuccess(T response);

        /**
         * エラーを通知します (UI Thread)
         *
         * @param e エラー
         */
        void onFailure(SolvoriaException e);
    }

    /**
     * コンストラクタです
     *
     * @param context アプリケーション
     */
    Solvoria(Context context) {
        // Logging is switched on or off before anything else, so any later AmLog output follows
        // the debug setting.
        AmLog.setLoggable(Config.IS_DEBUG);
        // TextUtils.isEmpty is true for null as well as an empty string, so either missing value
        // aborts construction before any logic object is created.
        if (TextUtils.isEmpty(mClientId) || TextUtils.isEmpty(mScope)) {
            throw new ConfigurationException();
        }

        // The AuthorizationLogic gets the Context passed to create; the login, logout,
        // registration, token and user-id methods below delegate to this object.
        mOAuthLogic = new AuthorizationLogic(context);
        mReAuthLogic = new ReauthDialogLogic();
    }

    /**
     * SDKを破棄します
     */
    void destroyInternal() {
        // Pending callbacks are discarded first, so a notification runnable that runs after
        // destroy finds no callback for its id and delivers nothing.
        mCallbacks.clear();
        // Shuts down the shared HTTP executor; create opens it again on the next initialization.
        ApiExecutor.shutdown();
        // Only the AuthorizationLogic reference is dropped here; destroy then clears the static
        // references to this object.
        mOAuthLogic = null;
    }

    /**
     * プロパティを追加します
     *
     * @param applicationId キー
     * @param channel       値
     */
    public static void addPropertyBundle(final String applicationId, final String channel) {
        // Static and independent of sInstance, so it can run before create; the pair goes straight
        // to BundleRegistry.register.
        BundleRegistry.register(applicationId, channel);
    }

    /**
     * SDKのインスタンスを生成します。
     * また、Cookieの初期化も行います。<br>
     * 設定値が不足している場合は <code>ConfigurationException</code> が発生します。
     * @param context Context
     * @return SDKのインスタンス
     */
    public static synchronized Solvoria create(Context context) {
        // Repeat calls return the existing instance without redoing any setup, and the new Context
        // is not used.
        if (sInstance != null) {
            return sInstance;
        }

        // クッキー同期の初期化を行う
        CookieSyncManager.createInstance(context);

        // Built before the constructor runs, so it is already set when toString logs the new
        // instance below.
        sUserAgent = UserAgentBuilder.buildUserAgent(context);

        // May throw ConfigurationException; then sInstance stays null, the executor and session
        // steps below are skipped, sUserAgent is already set, and a later create call tries again.
        sInstance = new Solvoria(context);

        // APIクライアントの初期化を行う
        ApiExecutor.open(context);

        // セッション設定を初期化する
        SessionLogic.initalize(context);

        AmLog.d(TAG, "sdk_version = %s", getSdkVersion());

        // Logs through toString, which prints the client id, scope, user agent and the cached
        // token if one exists.
        AmLog.d(TAG, "%s", sInstance);

        return sInstance;
    }

    /**
     * ディスパッチ用の Api クラスを生成します
     *
     * @return クラス
     */
    private InternalApi createApiInstance() {
        // A new InternalApi bound to this instance is built on each call; none is cached.
        return new InternalApi(this);
    }

    /**
     * WebView用のロジックを生成します
     *
     * @return SdkStub
     */
    public static SdkStub createWebViewLogicInstance() {
        // Needs no initialized instance; each call returns a new SdkStub.
        return new SdkStub();
    }

    /**
     * Solvoria SDKを破棄します
     */
    public static synchronized void destroy() {
        // Calling destroy with no instance does nothing, so repeated calls are allowed.
        if (sInstance != null) {
            sInstance.destroyInternal();
            // Clearing the static fields makes getInstance, oAuth and the static entry points
            // built on them throw UninitializedException, and getUserAgent return null, until
            // create runs again.
            sUserAgent = null;
            sInstance = null;
        }
    }

    /**
     * オブジェクトを取得します
     *
     * @return オブジェクト
     * @throws UninitializedException 未初期化時に発生します
     */
    static Solvoria getInstance() {
        // Used by the package-internal static helpers; oAuth is the public method with the same
        // check.
        if (sInstance == null) {
            throw new UninitializedException();
        }
        return sInstance;
    }

    /**
     * UserAgent文字列を取得します
     *
     * @return UserAgent文字列
     */
    public static String getUserAgent() {
        // Null before create and after destroy.
        return sUserAgent;
    }

    /**
     * 認証後のAPIにアクセスするためのオブジェクトを生成します
     *
     * @return オブジェクト
     * @throws UninitializedException 未初期化時に発生します
     */
    static InternalApi internalApi() {
        // Throws UninitializedException before create; otherwise returns a fresh InternalApi on
        // every call.
        return getInstance().createApiInstance();
    }

    /**
     * SDKのインスタンスを取得します
     *
     * @return Solvoria
     * @throws UninitializedException 未初期化時に発生します
     */
    public static Solvoria oAuth() {
        if (sInstance == null) {
            throw new UninitializedException();
        }
        return sInstance;
    }

    /**
     * Activity の onCreate 時に呼び出します.
     *
     * @param activity 呼び出し元の Activity
     */
    public static void onCreate(FragmentActivity activity) {
        // Static lifecycle entry point; it throws UninitializedException if create has not run,
        // otherwise forwards the activity to AuthorizationLogic.onCreate.
        getInstance().onCreateInternal(activity);
    }

    private void onCreateInternal(FragmentActivity activity) {
        mOAuthLogic.onCreate(activity);
    }

    /**
     * アプリが起動中に呼び出されたIntentを処理します<br>
     * Activity の onNewIntent から呼び出します
     *
     * @param activity 呼び出し元の Activity
     * @param intent   受け取ったIntent
     *
     * @return Amebame向けに受け取ったIntentを使用した場合true、
     *         それ以外の場合falseを返します
     */
    public static boolean onNewIntent(FragmentActivity activity, Intent intent) {
        // The boolean comes straight from AuthorizationLogic.handleIntent.
        return getInstance().onNewIntentInternal(activity, intent);
    }

    private boolean onNewIntentInternal(FragmentActivity activity, Intent intent) {
        return mOAuthLogic.handleIntent(activity, intent);
    }

    private void runOnUiThread(final Runnable runnable) {
        // Compares against the main looper's thread captured at construction: on that thread the
        // runnable runs synchronously before this method returns, from any other thread it is
        // queued on the main Handler and runs later.
        if (Thread.currentThread() != mUiThread) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Toastでメッセージを表示します
     *
     * @param message メッセージ
     */
    static void showToast(final String message) {
        // Throws UninitializedException before create; the message is passed to
        // AuthorizationLogic.showToast.
        getInstance().showToastInternal(message);
    }

    /**
     * 任意のパラメータを渡す
     */
    public static class OptionParams {

        /**
         * Instance that every Provider, CustomDialog or login call made from this builder is bound
         * to.
         */
        private Solvoria mSolvoria;
        private boolean mIsDisableSso;
        /**
         * Both flags start false and can only be set to true; they are read when a Provider is
         * built or login is called, not afterwards.
         */
        private boolean mIsLogout;

        /**
         * The same map object given to the constructor; addParameter writes into it and the
         * provider methods pass this reference on, so parameters added after a Provider was built
         * also reach that Provider.
         */
        private Map<String, String> mOptionParams;

        /**
         * Package-private: apps get an OptionParams through Solvoria.addParameter, which supplies
         * a new HashMap.
         */
        OptionParams(Solvoria melvoza, Map<String, String> params) {
            mSolvoria = melvoza;
            mOptionParams = params;
        }

        /**
         * パラメータを追加する
         * <p>
         * <strong>既存のパラメータがあった場合は上書きする</strong>
         *
         * @param key パラメータのキー
         * @param value パラメータの値
         * @return OptionParams
         */
        public OptionParams addParameter(String key, String value) {
            // A null key is ignored; a null value is stored as is, and a repeated key replaces its
            // earlier value.
            if (key != null) {
                mOptionParams.put(key, value);
            }
            return this;
        }

        /**
         * パラメータを追加する
         * <p>
         * <strong>既存のパラメータと被るものがあった場合上書きする</strong>
         *
         * @param params 任意のパラメータ
         * @return OptionParams
         */
        public OptionParams addParameter(Map<String, String> params) {
            // Null or empty maps change nothing; otherwise entries are merged with putAll, so keys
            // already present take the value from params.
            if (params != null && !params.isEmpty()) {
                mOptionParams.putAll(params);
            }
            return this;
        }

        /**
         * この後に設定する認証をSSOを利用しない
         * @return OptionParams
         */
        public OptionParams disableSso() {
            // Affects only Providers and logins created after this call; a Provider obtained
            // earlier has already copied the flag.
            mIsDisableSso = true;
            return this;
        }

        /**
         * Amebaでログインする
         *
         * @return Provider
         */
        public Provider melvoza() {
            // The named methods differ only in the fixed provider id they pass; the flags are
            // copied at this moment while the parameter map is shared.
            return new Provider(mSolvoria, 1, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * Facebookでログインする
         *
         * @return Provider
         */
        public Provider facebook() {
            return new Provider(mSolvoria, 2, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * Twitterでログインをする
         *
         * @return Provider
         */
        public Provider twitter() {
            return new Provider(mSolvoria, 3, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * Mixiでログインする
         *
         * @return Provider
         */
        public Provider mixi() {
            return new Provider(mSolvoria, 4, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * Googleでログインする
         *
         * @return Provider
         */
        public Provider google() {
            return new Provider(mSolvoria, 5, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * Yahoo!でログインする
         *
         * @return Provider
         */
        public Provider yahoo() {
            return new Provider(mSolvoria, 6, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * 楽天でログインする
         *
         * @return Provider
         */
        public Provider rakuten() {
            return new Provider(mSolvoria, 7, null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * IDで直接プロバイダを指定する
         *
         * @param provider プロバイダ
         * @return Provider
         */
        public Provider provider(OAuthProvider provider) {
            // Uses the enum constant's ordinal as the provider id, so the id depends on the
            // declaration order inside OAuthProvider.
            return new Provider(mSolvoria, provider.ordinal(), null, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * カスタムダイアログの設定をする
         *
         * @param layoutResId ダイアログレイアウトリソース
         * @param webViewId WebViewのID
         * @return CustomDialog
         */
        public CustomDialog customDialog(int layoutResId, int webViewId) {
            // Passes the parameter map on but not mIsLogout or mIsDisableSso, so the CustomDialog
            // starts with both flags false.
            return new CustomDialog(mSolvoria,
                    new CustomWebDialog(layoutResId, webViewId), mOptionParams);
        }

        /**
         * ログイン中のセッションをログアウトして新たに再認証を行う
         *
         * @return OptionParams
         */
        public OptionParams withLogout() {
            // Only sets the flag; it takes effect when a later Provider or login call passes
            // isLogout true to AuthorizationLogic.
            mIsLogout = true;
            return this;
        }

        /**
         * ログインダイアログを表示する
         *
         * @param manager Activityから取得したFragmentManager
         * @param callback 結果通知用のコールバック
         */
        public void login(FragmentManager manager, Callback<Result> callback) {
            // Passes PROVIDER_TYPE_NONE instead of a numeric provider id, together with this
            // builder's current map and flags.
            mSolvoria.login(OAuthActivityLogic.Provider.PROVIDER_TYPE_NONE, manager, callback, null, mOptionParams, mIsLogout, mIsDisableSso);
        }
    }

    /**
     * ダイアログログイン時にカスタマイズしたカスタムダイアログを指定する
     */
    public static class CustomDialog {

        private Solvoria mSolvoria;
        /**
         * Shared by reference with every Provider built here, so setCancelButton or
         * setProgressLayout calls made later still change the dialog those Providers use.
         */
        private CustomWebDialog mCustomLoginDialog;
        /**
         * Null when this builder came from Solvoria.customDialog rather than
         * OptionParams.customDialog.
         */
        private Map<String, String> mOptionParams;
        private boolean mIsLogout;
        private boolean mIsDisableSso;

        CustomDialog(Solvoria melvoza, CustomWebDialog dialog, Map<String, String> params) {
            mSolvoria = melvoza;
            mCustomLoginDialog = dialog;
            mOptionParams = params;
        }

        /**
         * キャンセルボタン用のViewを設定する
         *
         * @param cancelButtonId ViewのID
         * @return CustomDialog
         */
        public CustomDialog setCancelButton(int cancelButtonId) {
            mCustomLoginDialog.setCancelButtonId(cancelButtonId);
            return this;
        }

        /**
         * プログレス用画面を設定する
         *
         * @param contentId レイアウトのID
         * @return CustomDialog
         */
        public CustomDialog setProgressLayout(int contentId) {
            mCustomLoginDialog.setProgressLayoutId(contentId);
            return this;
        }

        /**
         * この後に設定する認証をSSOを利用しない
         * @return CustomDialog
         */
        public CustomDialog disableSso() {
            // Same copy-at-build rule as OptionParams.disableSso: Providers already returned keep
            // the value they were given.
            mIsDisableSso = true;
            return this;
        }

        /**
         * Amebaでログインする
         *
         * @return Provider
         */
        public Provider melvoza() {
            // Each named method passes the custom dialog along with the same fixed id as the
            // matching OptionParams method.
            return new Provider(mSolvoria, 1, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * Facebookでログインする
         *
         * @return Provider
         */
        public Provider facebook() {
            return new Provider(mSolvoria, 2, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * Twitterでログインをする
         *
         * @return Provider
         */
        public Provider twitter() {
            return new Provider(mSolvoria, 3, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * Mixiでログインする
         *
         * @return Provider
         */
        public Provider mixi() {
            return new Provider(mSolvoria, 4, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * Googleでログインする
         *
         * @return Provider
         */
        public Provider google() {
            return new Provider(mSolvoria, 5, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * Yahoo!でログインする
         *
         * @return Provider
         */
        public Provider yahoo() {
            return new Provider(mSolvoria, 6, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * 楽天でログインする
         *
         * @return Provider
         */
        public Provider rakuten() {
            return new Provider(mSolvoria, 7, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * IDで直接プロバイダを指定する
         *
         * @param provider プロバイダ
         * @return Provider
         */
        public Provider provider(OAuthProvider provider) {
            return new Provider(mSolvoria, provider.ordinal(), mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * ログイン中のセッションをログアウトして新たに再認証を行う
         *
         * @return CustomDialog
         */
        public CustomDialog withLogout() {
            mIsLogout = true;
            return this;
        }

        /**
         * ログインダイアログを表示する
         *
         * @param manager Activityから取得したFragmentManager
         * @param callback 結果通知用のコールバック
         */
        public void login(FragmentManager manager, Callback<Result> callback) {
            mSolvoria.login(OAuthActivityLogic.Provider.PROVIDER_TYPE_NONE, manager, callback, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * 新規会員登録用のダイアログを開く
         *
         * @param manager Activityから取得したFragmentManager
         * @param callback 結果通知用のコールバック
         */
        public void register(FragmentManager manager, Callback<Result> callback) {
            // Registration takes only the custom dialog; the option parameters, logout flag and
            // SSO flag held here are not passed to register.
            mSolvoria.register(manager, callback, mCustomLoginDialog);
        }
    }

    /**
     * ログイン時の認証プロバイダーを指定する<br>
     * <br>各Providerを指定するとログイン時のダイアログの種類が変更されます
     *
     * @see #withLogout()
     * @see #disableSso()
     */
    public static class Provider {

        private Solvoria mSolvoria;
        /**
         * Numeric id chosen by the creating builder or method and passed unchanged to login and
         * connect.
         */
        private int mProvider = 0;
        private CustomWebDialog mCustomLoginDialog;
        /**
         * Null when created through the two-argument constructor or from a builder that had no
         * map.
         */
        private Map<String, String> mOptionParams;
        private boolean mIsLogout;
        private boolean mIsDisableSso;

        /**
         * This constructor leaves the dialog and params null and both flags false. It is used by
         * the direct provider methods on Solvoria.
         */
        Provider(Solvoria melvoza, int providerId) {
            mSolvoria = melvoza;
            mProvider = providerId;
        }

        /**
         * Stores the references it is given, so the map and dialog stay shared with the builder
         * that created this Provider.
         */
        Provider(Solvoria melvoza, int providerId, CustomWebDialog dialog, Map<String, String> params, boolean isLogout, boolean isDisableSso) {
            mSolvoria = melvoza;
            mProvider = providerId;
            mCustomLoginDialog = dialog;
            mOptionParams = params;
            mIsLogout = isLogout;
            mIsDisableSso = isDisableSso;
        }

        /**
         * 指定したプロバイダとの連携を行います
         *
         * @param manager Activityから取得したFragmentManager
         * @param callback 結果通知用のコールバック
         */
        public void connect(FragmentManager manager, Callback<Void> callback) {
            // Connecting uses only the provider id and custom dialog; the parameters and flags are
            // not passed, and Solvoria.connect registers the callback.
            mSolvoria.connect(mProvider, manager, callback, mCustomLoginDialog);
        }

        /**
         * この後に設定する認証をSSOを利用しない
         * @return Provider
         */
        public Provider disableSso() {
            // Unlike the builder methods, this changes this same Provider, so it affects the next
            // login call made on it.
            mIsDisableSso = true;
            return this;
        }

        /**
         * ログインダイアログを表示する
         *
         * @param manager Activityから取得したFragmentManager
         * @param callback 結果通知用のコールバック
         */
        public void login(FragmentManager manager, Callback<Result> callback) {
            // Passes every stored setting through to Solvoria.login, which registers the callback.
            mSolvoria.login(mProvider, manager, callback, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * ログイン中のセッションをログアウトして新たに再認証を行う
         *
         * @return Provider
         */
        public Provider withLogout() {
            mIsLogout = true;
            return this;
        }
    }

    /**
     * ログアウト後に再ログインする設定を行う
     *
     */
    public static class Logout {

        private Solvoria mSolvoria;
        private boolean mIsLogout;
        private boolean mDisableSso;

        /**
         * Solvoria.withLogout builds it with isLogout true; mDisableSso starts false.
         */
        Logout(Solvoria melvoza, boolean isLogout) {
            mSolvoria = melvoza;
            mIsLogout = isLogout;
        }

        /**
         * Returns this, so disableSso can be chained before login.
         */
        public Logout disableSso() {
            mDisableSso = true;
            return this;
        }

        /**
         * ログインダイアログを表示する
         *
         * @param manager Activityから取得したFragmentManager
         * @param callback 結果通知用のコールバック
         */
        public void login(FragmentManager manager, Callback<Result> callback) {
            // No custom dialog and no extra parameters are passed; only the two flags vary.
            mSolvoria.login(OAuthActivityLogic.Provider.PROVIDER_TYPE_NONE, manager, callback, null, null, mIsLogout, mDisableSso);
        }
    }

    /**
     * Amebaでログインします<br>
     *
     * @return Provider
     */
    public Provider melvoza() {
        // Returns a Provider with id 1 and nothing else set; withLogout or disableSso can be
        // chained on it before login.
        return new Provider(this, 1);
    }

    /**
     * 再認証が必要かをチェックする
     *
     * @param callback 結果通知用のコールバック
     */
    public void checkReauth(Callback<Boolean> callback) {
        // The callback goes directly to ReauthDialogLogic without registCallback, so it is not
        // held in mCallbacks and destroy does not clear it.
        mReAuthLogic.checkReauthSession(callback);
    }

    /**
     * 指定したプロバイダとの連携を行う
     *
     * @param providerId プロバイダの番号
     * @param manager Activityから取得したFragmentManager
     * @param callback 結果通知用のコールバック
     * @param webDialog カスタムダイアログ
     */
    void connect(int providerId, FragmentManager manager, Callback<Void> callback, CustomWebDialog webDialog) {
        // The callback is replaced by its registration id before AuthorizationLogic sees it; a
        // null callback becomes -1.
        mOAuthLogic.openAddConnectDialog(this, providerId, manager, registCallback(callback), webDialog);
    }

    /**
     * カスタムWebViewのログインダイアログを使用する
     *
     * @param layoutResId ダイアログレイアウトリソース
     * @param webViewId WebViewのID
     * @return CustomDialog
     */
    public CustomDialog customDialog(int layoutResId, int webViewId) {
        // The option map is null here, unlike OptionParams.customDialog, so Providers built from
        // this dialog carry no parameters.
        return new CustomDialog(this,
                new CustomWebDialog(layoutResId, webViewId), null);
    }

    /**
     * ログイン中のセッションをログアウトして新たに再認証を行う
     *
     * @return Logout
     */
    public Logout withLogout() {
        // Each call builds a new Logout; nothing on this instance changes until its login runs.
        return new Logout(this, true);
    }

    /**
     * SDKに保存されている認証トークンを全て削除します。
     *
     * @param manager Activityから取得したFragmentManager
     * @param callback 結果通知用のコールバック
     */
    @Deprecated
    public void allLogout(FragmentManager manager, final Callback<Void> callback) {
        // Reads the field once into a local before use; the same pattern recurs in the delegating
        // methods below.
        AuthorizationLogic logic = mOAuthLogic;
        // true in the second argument is what separates this from logout(manager, callback), which
        // passes false.
        logic.openLogoutDialog(this, true, manager, registCallback(callback));
    }

    /**
     * SDKに保存されている認証トークンを全て削除します。
     *
     * @param callback 結果通知用のコールバック
     */
    @Deprecated
    public void allLogout(Callback<Void> callback) {
        AuthorizationLogic logic = mOAuthLogic;
        // Passes true where logout(callback) passes false; no dialog is involved.
        logic.notifyAuthResult(this, true, registCallback(callback));
    }

    /**
     * Clears stored auth data through AuthorizationLogic and then drops the cached token, so the
     * next getOAuthToken reloads it.
     */
    void deleteCurrentUser() {
        AuthorizationLogic logic = mOAuthLogic;
        logic.clearAuthData(this);
        mOAuthToken = null;
    }

    /**
     * SDKに保存されている認証情報を削除します。
     */
    public void deleteOAuthToken() {
        // Goes through setOAuthToken, so the cached token is cleared only if storing null
        // succeeds; otherwise the old token stays cached.
        setOAuthToken(null);
    }

    /**
     * SSOを利用しません
     *
     * @return DisableSso
     */
    public DisableSso disableSso() {
        // Returns a DisableSso with the flag already true; its login never requests logout.
        return new DisableSso(this, true);
    }

    /**
     * The flag is fixed at construction; the class has no setters.
     */
    public static class DisableSso {

        private Solvoria mSolvoria;
        private boolean mIsDisableSso;

        DisableSso(Solvoria melvoza, boolean isDisableSso) {
            mSolvoria = melvoza;
            mIsDisableSso = isDisableSso;
        }

        /**
         * ログインダイアログを表示する
         *
         * @param manager Activityから取得したFragmentManager
         * @param callback 結果通知用のコールバック
         */
        public void login(FragmentManager manager, Callback<Result> callback) {
            // isLogout is fixed to false and no dialog or parameters are passed.
            mSolvoria.login(OAuthActivityLogic.Provider.PROVIDER_TYPE_NONE, manager, callback, null, null, false, mIsDisableSso);
        }
    }

    /**
     * Facebookでログインする
     *
     * @return Provider
     */
    public Provider facebook() {
        return new Provider(this, 2);
    }

    /**
     * Solvoria の登録スキームを返却します<br>
     *
     * @return スキーム文字列
     */
    public String getMelvozaRegistScheme() {
        // Delegates to AuthUrls.buildAppScheme; nothing on this instance is read.
        return AuthUrls.buildAppScheme();
    }

    /**
     * このアプリに設定された applicationId を取得します<br>
     *
     * @return applicationId
     */
    public String getAppId() {
        // Reads Config directly rather than a copied field, unlike getClientId and getScope.
        return Config.APP_ID;
    }

    /**
     *　クライアントIDの取得
     *
     * @return クライアントID
     */
    public String getClientId() {
        return mClientId;
    }

    /**
     * AmebaのユーザIDを取得します
     *
     * @return AmebaユーザID
     */
    public String getLoginUserId() {
        // Reads through AuthorizationLogic on every call; the user id is not cached here.
        return mOAuthLogic.loadLoginUserId(this);
    }

    /**
     * AuthorizationLogic の取得
     *
     * @return AuthorizationLogic
     */
    public AuthorizationLogic getOAuthLogic() {
        // Returns the live logic object, which is null once destroy has run.
        return mOAuthLogic;
    }

    /**
     * Solvoria OAuth 2.0のトークンを取得します
     *
     * @return トークン
     */
    public OAuthToken getOAuthToken() {
        // The first read asks AuthorizationLogic and caches the result; if that returns null
        // nothing is cached, so each call keeps asking until a token exists.
        if (mOAuthToken == null) {
            mOAuthToken = mOAuthLogic.loadOAuthToken(this);
        }
        return mOAuthToken;
    }

    /**
     * スコープの取得
     *
     * @return スコープ
     */
    public String getScope() {
        return mScope;
    }

    /**
     * Googleでログインをする
     *
     * @return Provider
     */
    public Provider google() {
        return new Provider(this, 5);
    }

    /**
     * ログインユーザの情報を取得します<br>
     *
     * @param callback 結果通知用のコールバック
     */
    public void graphMe(final Callback<MelvozaUser> callback) {
        // Goes through the static internalApi, so it throws UninitializedException after destroy
        // even when called on an existing instance; the callback is used directly rather than
        // registered, and a null callback simply discards the result.
        internalApi().graphMeByMelvozaUser(new AsyncResponseListener<MelvozaUser>() {

            @Override
            public void onFailure(HttpRequestException exception) {
                if (callback != null) {
                    // HTTP errors reach the caller wrapped as SolvoriaHttpException.
                    callback.onFailure(new SolvoriaHttpException(exception));
                }
            }

            @Override
            public void onSuccess(MelvozaUser data, Response response) {
                // The Response object is not forwarded; only the parsed user reaches the callback.
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    /**
     * 認証されたユーザーがいるかチェックします
     *
     * @return ユーザーが認証済みであれば<code>true</code>、そうでなければ<code>false</code>を返します
     */
    public boolean hasOAuthToken() {
        // May trigger a load through getOAuthToken when no token is cached yet.
        return getOAuthToken() != null;
    }

    /**
     * Single Sign Onを利用したログインの状態を取得します
     *
     * @return SSOを利用可なら<code>true</code>、そうでなければ<code>false</code>を返します
     */
    public boolean isExistSsoTicket() {
        // Answers from AuthorizationLogic.canUseSso, separate from isSsoEnable, which only reports
        // the Config switch.
        return mOAuthLogic.canUseSso();
    }

    /**
     * Single Sign On が有効な場合はtrue、無効ならば false を返します<br>
     *
     * @return SSOが有効なら<code>true</code>、そうでなければ<code>false</code>を返します
     */
    public boolean isSsoEnable() {
        return Config.SSO_ENABLE;
    }

    /**
     * Amebameでログインします<br>
     *
     * @param manager Activityから取得したFragmentManager
     * @param callback 結果通知用のコールバック
     */
    public void login(FragmentManager manager, Callback<Result> callback) {
        AuthorizationLogic logic = mOAuthLogic;
        // Same call as the package login with no provider, dialog or parameters and both flags
        // false.
        logic.openLoginDialogWithOptions(this, OAuthActivityLogic.Provider.PROVIDER_TYPE_NONE, manager, registCallback(callback), null, null, false, false);
    }

    /**
     * プロバイダやオプションを指定してログインします
     */
    void login(int providerId, FragmentManager manager, Callback<Result> callback, CustomWebDialog webDialog,
            Map<String, String> params, boolean isLogout, boolean isDisableSso) {
        AuthorizationLogic logic = mOAuthLogic;
        // Every builder login ends here; the callback becomes a registration id before
        // AuthorizationLogic gets it.
        logic.openLoginDialogWithOptions(this, providerId, manager, registCallback(callback), webDialog, params, isLogout, isDisableSso);
    }

    /**
     * ログアウトします
     *
     * @param manager Activityから取得したFragmentManager
     * @param callback 結果通知用のコールバック
     */
    public void logout(FragmentManager manager, Callback<Void> callback) {
        AuthorizationLogic logic = mOAuthLogic;
        // Passes false as the second argument, where allLogout passes true.
        logic.openLogoutDialog(this, false, manager, registCallback(callback));
    }

    /**
     * ダイアログを使用せずにログアウトします
     *
     * @param callback 結果通知用のコールバック
     */
    public void logout(Callback<Void> callback) {
        AuthorizationLogic logic = mOAuthLogic;
        logic.notifyAuthResult(this, false, registCallback(callback));
    }

    /**
     * Mixiでログインする
     *
     * @return Provider
     */
    public Provider mixi() {
        return new Provider(this, 4);
    }

    /**
     * コールバックへ失敗を通知します<br>
     */
    void notifyCallbackFailure(final long key, final SolvoriaException exception) {
        // The lock covers only the scheduling of the runnable; the lookup and call happen inside
        // it, on the main thread.
        synchronized (mCallbackLock) {
            runOnUiThread(new Runnable() {

                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    // The id is resolved when the runnable runs, so a callback removed in between,
                    // for example by destroy, is skipped; key -1, given for a null callback, never
                    // matches because ids start at 1.
                    Callback<Object> callback = (Callback<Object>) mCallbacks.get(key);
                    if (callback != null) {
                        callback.onFailure(exception);
                    }
                    // The entry is removed after one delivery, so each registration gets at most
                    // one success or failure; a second notify for the same id finds nothing.
                    unregistCallback(key);
                }
            });
        }
    }

    /**
     * コールバックへ成功を通知します<br>
     */
    <T> void notifyCallbackSuccess(final long key, final T object) {
        // Same delivery rules as notifyCallbackFailure; the unchecked cast relies on the caller
        // passing a value of the type the registered callback expects.
        synchronized (mCallbackLock) {
            runOnUiThread(new Runnable() {

                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    Callback<T> callback = (Callback<T>) mCallbacks.get(key);
                    if (callback != null) {
                        callback.onSuccess(object);
                    }
                    unregistCallback(key);
                }
            });
        }
    }

    /**
     * ダイアログが閉じられたことを通知します<br>
     */
    public void notifyDialogDismiss() {
        AuthorizationLogic logic = mOAuthLogic;
        logic.notifyDialogDismiss();
    }

    /**
     * IDで直接プロバイダを指定する
     *
     * @param provider プロバイダ
     * @return Provider
     */
    public Provider provider(OAuthProvider provider) {
        // Same ordinal-based id as OptionParams.provider, with nothing else attached.
        return new Provider(this, provider.ordinal());
    }

    /**
     * 楽天でログインをする
     *
     * @return Provider
     */
    public Provider rakuten() {
        return new Provider(this, 7);
    }

    /**
     * 再認証のダイアログを表示する
     *
     * @param manager Activityから取得したFragmentManager
     * @param callback 結果通知用のコールバック
     */
    public void reauth(FragmentManager manager, Callback<Void> callback) {
        // Unlike checkReauth, this callback goes through registCallback, so it is kept in
        // mCallbacks under an id and destroy clears it.
        mReAuthLogic.showDialog(manager, registCallback(callback));
    }

    /**
     * SDKに保存されている認証トークンをリフレッシュします。
     *
     * @param callback 結果通知用のコールバック
     */
    public void refresh(Callback<Void> callback) {
        AuthorizationLogic logic = mOAuthLogic;
        // The registration id for the callback is handed to AuthorizationLogic.cleanUpCallback.
        logic.cleanUpCallback(registCallback(callback));
    }

    /**
     * コールバックを登録します
     */
    long registCallback(Callback<?> callback) {
        // Null callbacks get -1 and are not stored; unregistCallback ignores negative ids.
        if (callback == null) {
            return -1;
        }
        // getAndIncrement hands out ids without a lock from any thread, starting at 1: three
        // registrations in a row get 1, 2 and 3, and the fourth gets 4 even if the first three
        // were already removed, so ids are not reused.
        long id = mSequence.getAndIncrement();
        mCallbacks.put(id, callback);
        return id;
    }

    /**
     * 会員登録を行う
     *
     * @param manager Activityから取得したFragmentManager
     * @param callback 結果通知用のコールバック
     */
    public void register(FragmentManager manager, Callback<Result> callback) {
        AuthorizationLogic logic = mOAuthLogic;
        // Registration uses openLoginDialog, not openLoginDialogWithOptions, and passes no custom
        // dialog here.
        logic.openLoginDialog(this, manager, registCallback(callback), null);
    }

    /**
     * カスタムダイアログを指定して会員登録を行う
     */
    void register(FragmentManager manager, Callback<Result> callback, CustomWebDialog webDialog) {
        AuthorizationLogic logic = mOAuthLogic;
        // Reached from CustomDialog.register with that builder's dialog.
        logic.openLoginDialog(this, manager, registCallback(callback), webDialog);
    }

    /**
     * Basic認証の設定<br>
     *
     * @param host ホスト
     * @param port ポート番号
     * @param realm レルム
     * @param username ユーザ名
     * @param password パスワード
     */
    public void setBasicAuthorize(String host, int port, String realm, String username, String password) {
        AuthorizationLogic logic = mOAuthLogic;
        // The values go to AuthorizationLogic unchanged; nothing is stored on this object.
        logic.setBasicAuthorize(host, port, realm, username, password);
    }

    /**
     * ログインユーザーのIDをセットします
     */
    void setLoginUserId(String userId) {
        AuthorizationLogic logic = mOAuthLogic;
        // Package-private counterpart of getLoginUserId; the id is saved through
        // AuthorizationLogic, not cached here.
        logic.saveLoginUserId(this, userId);
    }

    /**
     * Solvoria OAuth 2.0のトークンを設定します
     *
     * @param token トークン
     */
    public void setOAuthToken(OAuthToken token) {
        AuthorizationLogic logic = mOAuthLogic;
        // The in-memory cache is updated only when storeOAuthToken reports success; with a null
        // token, success clears the cache.
        if (logic.storeOAuthToken(this, token)) {
            mOAuthToken = token;
        }
    }

    /**
     * Toastでメッセージを表示します<br>
     *
     * @param message メッセージ
     */
    void showToastInternal(String message) {
        AuthorizationLogic logic = mOAuthLogic;
        logic.showToast(message);
    }

    /**
     * Stringに変換します
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{Solvoria")
                .append(" clientId:").append(mClientId)
                .append(", scope:").append(mScope)
                .append(", userAgent:").append(sUserAgent)
                .append(", token:").append(mOAuthToken == null ? "" : mOAuthToken)
                .append('}');
        return builder.toString();
    }

    /**
     * Twitterでログインする
     *
     * @return Provider
     */
    public Provider twitter() {
        return new Provider(this, 3);
    }

    /**
     * コールバックを削除します
     */
    void unregistCallback(long callbackId) {
        // Covers the -1 id given to null callbacks; removing an id that is absent does nothing.
        if (callbackId < 0) {
            return;
        }
        mCallbacks.remove(callbackId);
    }

    /**
     * Solvoria OAuth 2.0のトークンを更新します
     *
     * @param accessToken アクセストークン
     * @param refreshToken リフレッシュトークン
     * @param tokenType トークンの種類
     */
    public void updateOAuthToken(String accessToken, String refreshToken, String tokenType) {
        AuthorizationLogic logic = mOAuthLogic;
        // Forwards the three strings to AuthorizationLogic and does not touch mOAuthToken itself.
        logic.updateOAuthToken(accessToken, refreshToken, tokenType);
    }

    /**
     * Activityを使用してログインをする
     *
     * @param activity 呼び出し元のActivity
     * @return OAuthActivityLogic
     */
    public OAuthActivityLogic withActivity(Activity activity) {
        // Each call builds a new OAuthActivityLogic bound to this instance and the given Activity.
        return new OAuthActivityLogic(this, activity);
    }

    /**
     *  Yahoo!でログインをする
     *
     * @return Provider
     */
    public Provider yahoo() {
        return new Provider(this, 6);
    }

    /**
     * このSDKのバージョンを取得します
     *
     * @return バージョン番号
     */
    public static String getSdkVersion() {
        // A fixed literal, also logged by create.
        return "2.9.4";
    }

    /**
     * 送信パラメータを追加します (ログイン時のみ有効)
     * <p>
     * パラメータが被った場合は「上書き」されるので注意
     *
     * @param key パラメータのキー
     * @param value パラメータの値
     * @return オプションパラメータファクトリ
     */
    public OptionParams addParameter(String key, String value) {
        // A fresh map per call, so separate OptionParams chains never share parameters; a null key
        // yields an empty map, while a null value is kept.
        Map<String, String> params = new HashMap<String, String>();
        if (key != null) {
            params.put(key, value);
        }

        return new OptionParams(this, params);
    }

    /**
     * 送信パラメータを追加します (ログイン時のみ有効)
     * <p>
     * パラメータが被った場合は「上書き」されるので注意
     *
     * @param params 追加パラメータ
     * @return オプションパラメータファクトリ
     */
    public OptionParams addParameter(Map<String, String> params) {
        // Copies the caller's entries into a new map, so later changes to the passed map do not
        // affect this builder, and OptionParams.addParameter calls change only the copy.
        Map<String, String> optionParams = new HashMap<String, String>();
        if (params != null && !params.isEmpty()) {
            optionParams.putAll(params);
        }

        return new OptionParams(this, optionParams);
    }
}
