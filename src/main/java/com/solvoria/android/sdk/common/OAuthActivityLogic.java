/*
 * Offers a fluent entry point for starting the login, ID connection, registration and logout
 * screens. The outer object keeps the Solvoria instance and a weak reference to the Activity. Its
 * entry methods return small builder objects (OptionParams, CustomDialog, Provider, DisableSso,
 * Logout) that collect extra parameters, a CustomWebDialog and the logout and disableSso flags.
 * Every terminal call first registers the callback with Solvoria to get a long key, then looks up
 * the Activity. If the Activity has been collected, the key is failed with UnauthorizedException;
 * otherwise SolvoriaOAuthActivity is started and given that key.
 */
package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.solvoria.android.sdk.common.dialog.CustomWebDialog;
import com.solvoria.android.sdk.common.dto.Result;
import com.solvoria.android.sdk.common.exception.UnauthorizedException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * OAuth認証に関連するロジックを処理します。
 * 
 * <p>
 * OAuth認証を行う際の各種パラメータを連続設定可能なメソッドを用意しています。
 * </p>
 * 
 */
public class OAuthActivityLogic {

    public static final String TAG = "OAuthActivityLogic";

    private Solvoria mSolvoria;

    /**
     * Held weakly so that a pending builder does not keep the Activity alive. getContext returns
     * null once the Activity has been collected, and every start path checks for that.
     */
    private WeakReference<Context> mContext;

    OAuthActivityLogic(Solvoria solvoria, Activity activity) {
        this.mSolvoria = solvoria;
        this.mContext = new WeakReference<Context>(activity);
    }

    /**
     * Follows the same pattern as regist, login and logout. The caller has already registered the
     * callback key, so a dead Activity is reported through that key instead of being silently
     * dropped.
     */
    private void addConnect(int accountType, Context context, long callbackKey, CustomWebDialog customLoginDialog) {
        if (context == null) {
            mSolvoria.notifyCallbackFailure(callbackKey, new UnauthorizedException("Activity is dead."));
            return;
        }
        SolvoriaOAuthActivity.startActivityForAddConnect(context, accountType, callbackKey, customLoginDialog);
    }

    /**
     * May return null; the result is passed straight to the private start methods, which handle
     * that case.
     */
    private Context getContext() {
        return mContext.get();
    }

    /**
     * 登録処理をします。
     */
    public void register(Solvoria.Callback<Result> callback) {
        // The callback is registered before the context check, so a collected Activity still
        // produces a failure callback. No custom dialog is used.
        regist(getContext(), mSolvoria.registCallback(callback), null);
    }

    /**
     * Shared by register here and by CustomDialog.register, which is the only caller that supplies
     * a dialog.
     */
    private void regist(Context context, long callbackKey, CustomWebDialog customLoginDialog) {
        if (context == null) {
            mSolvoria.notifyCallbackFailure(callbackKey, new UnauthorizedException("Activity is dead."));
            return;
        }
        SolvoriaOAuthActivity.startActivityForRegister(context, callbackKey, customLoginDialog);
    }

    /**
     * 各種ログインのパラメータを追加する場合に使用します。
     * 「ログアウト」処理を行うパラメータを設定する場合 {@link withLogout()}を使用します。
     * MelvozaIDログインの際に「自動ディスプレイ名更新」を無効化する場合 {@link disableSso()}を使用します。
     * 
     */
    public static class OptionParams {
        /**
         * Back reference through which every terminal call on this builder reaches the outer
         * object's package-private login.
         */
        private OAuthActivityLogic mOAuthActivityLogic;

        /**
         * The same map instance is handed to every CustomDialog and Provider created from this
         * builder. Parameters added later through this object are therefore visible to them too.
         */
        private HashMap<String, String> mOptionParams;

        /**
         * Both flags start false. They are copied by value into each Provider when it is created,
         * so they must be set before a provider method is called.
         */
        private boolean mIsLogout;
        private boolean mIsDisableSso;

        OptionParams(OAuthActivityLogic oauthActivityLogic, HashMap<String, String> optionParams) {
            this.mOAuthActivityLogic = oauthActivityLogic;
            this.mOptionParams = optionParams;
        }

        /**
         * OAuthのオプションパラメータを追加します。
         * 
         * @param key パラメータのキー
         * @param value パラメータの値
         */
        public OptionParams addParameter(String key, String value) {
            // A null key is ignored, but a null value is stored. Repeating a key overwrites the
            // earlier value: addParameter("k","a").addParameter("k","b") leaves "k" mapped to "b".
            if (key != null) {
                mOptionParams.put(key, value);
            }
            return this;
        }

        /**
         * OAuthのオプションパラメータを追加します。
         * 
         * @param params パラメータ
         */
        public OptionParams addParameter(Map<String, String> params) {
            // A null or empty map is ignored. Otherwise its entries are copied in, replacing any
            // existing entries with the same keys.
            if ((params != null) && (!params.isEmpty())) {
                mOptionParams.putAll(params);
            }
            return this;
        }

        /**
         * OAuthの認証画面にカスタムダイアログを適用する場合に使います。
         * 
         * @param layoutResId ダイアログのレイアウト
         * @param webViewId WebViewのID
         */
        public CustomDialog customDialog(int layoutResId, int webViewId) {
            // Passes on the shared parameter map but not mIsLogout or mIsDisableSso, so the
            // returned CustomDialog starts with both flags false.
            return new CustomDialog(mOAuthActivityLogic,
                    new CustomWebDialog(layoutResId, webViewId), this.mOptionParams);
        }

        /**
         * 各種ログインする場合に行います。
         * 
         * @param callback コールバック
         */
        public void login(Solvoria.Callback<Result> callback) {
            // Sends PROVIDER_TYPE_NONE, no custom dialog, the collected parameters and both flags
            // as currently set.
            mOAuthActivityLogic.login(Provider.PROVIDER_TYPE_NONE, callback, null, this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * MelvozaIDログインのパラメータを設定します。
         * 
         * @return MelvozaIDログイン用のインスタンス
         */
        public Provider melvoza() {
            // Each provider method differs only in the constant it passes. All of them pass the
            // current map reference and the flag values as they stand at the moment of the call.
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_MELVOZA, null, this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * FacebookIDログインのパラメータを設定します。
         * 
         * @return FacebookIDログイン用のインスタンス
         */
        public Provider facebook() {
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_FACEBOOK, null, this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * MixiIDログインのパラメータを設定します。
         * 
         * @return MixiIDログイン用のインスタンス
         */
        public Provider mixi() {
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_MIXI, null, this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * TwitterIDログインのパラメータを設定します。
         * 
         * @return TwitterIDログイン用のインスタンス
         */
        public Provider twitter() {
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_TWITTER, null, this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * YahooJapanIDログインのパラメータを設定します。
         * 
         * @return YahooJapanIDログイン用のインスタンス
         */
        public Provider yahoo() {
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_YAHOO_JAPAN, null, this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * GoogleIDログインのパラメータを設定します。
         * 
         * @return GoogleIDログイン用のインスタンス
         */
        public Provider google() {
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_GOOGLE, null, this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * RakutenIDログインのパラメータを設定します。
         * 
         * @return RakutenIDログイン用のインスタンス
         */
        public Provider rakuten() {
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_RAKUTEN, null, this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * ログイン済みの場合にログアウト処理を行います。
         * 
         * @return OAuthActivityLogic#OptionParamsのインスタンス
         */
        public OptionParams withLogout() {
            // Affects this builder's own login and only those providers created after this call,
            // since providers copy the flag when they are built.
            mIsLogout = true;
            return this;
        }

        /**
         * MelvozaIDログインの際に「自動ディスプレイ名更新」を無効化します。
         *
         * @return OAuthActivityLogic#OptionParamsのインスタンス
         */
        public OptionParams disableSso() {
            // Follows the same timing rule as withLogout.
            mIsDisableSso = true;
            return this;
        }
    }

    /**
     * 各種ログインのパラメータを追加する場合に使用します。
     * 「ログアウト」処理を行うパラメータを設定する場合 {@link withLogout()}を使用します。
     * MelvozaIDログインの際に「自動ディスプレイ名更新」を無効化する場合 {@link disableSso()}を使用します。
     *
     */
    public static class CustomDialog {
        private OAuthActivityLogic mOAuthActivityLogic;

        /**
         * One CustomWebDialog per builder. The setters below change it in place, and Providers
         * created from this builder hold the same object. Setter calls made after a provider
         * method therefore still reach that provider, as long as they happen before login.
         */
        private CustomWebDialog mCustomLoginDialog;

        /**
         * Null when the builder came from OAuthActivityLogic.customDialog; otherwise it is the map
         * shared with the OptionParams that created it.
         */
        private HashMap<String, String> mOptionParams;

        /**
         * Both flags start false whichever path created this builder, and are copied by value into
         * each Provider.
         */
        private boolean mIsLogout;
        private boolean mIsDisableSso;

        CustomDialog(OAuthActivityLogic oauthActivityLogic, CustomWebDialog customLoginDialog,
                     HashMap<String, String> optionParams) {
            this.mOAuthActivityLogic = oauthActivityLogic;
            this.mCustomLoginDialog = customLoginDialog;
            this.mOptionParams = optionParams;
        }

        /**
         * OAuth認証画面のプログレス表示モード有効化時に表示されるレイアウトを指定します。
         *
         * @param progressLayout プログレス表示に表示するレイアウトID
         */
        public CustomDialog setProgressLayout(int progressLayout) {
            this.mCustomLoginDialog.setProgressLayoutId(progressLayout);
            return this;
        }

        /**
         * OAuth認証画面のキャンセルボタンボタンを指定します。
         *
         * @param cancelButton キャンセルボタンのリソースID
         */
        public CustomDialog setCancelButton(int cancelButton) {
            this.mCustomLoginDialog.setCancelButtonId(cancelButton);
            return this;
        }

        /**
         * 各種ログインする場合に行います。
         * 
         * @param callback コールバック
         */
        public void login(Solvoria.Callback<Result> callback) {
            // Unlike OptionParams.login, this passes the custom dialog along with the parameters
            // and flags.
            mOAuthActivityLogic.login(Provider.PROVIDER_TYPE_NONE, callback, this.mCustomLoginDialog, this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * MelvozaIDログインのパラメータを設定します。
         * 
         * @return MelvozaIDログイン用のインスタンス
         */
        public Provider melvoza() {
            // Hands over the dialog and map by reference, and the current flag values by copy.
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_MELVOZA, this.mCustomLoginDialog,
            		this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * FacebookIDログインのパラメータを設定します。
         * 
         * @return FacebookIDログイン用のインスタンス
         */
        public Provider facebook() {
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_FACEBOOK, this.mCustomLoginDialog,
            		this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * MixiIDログインのパラメータを設定します。
         * 
         * @return MixiIDログイン用のインスタンス
         */
        public Provider mixi() {
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_MIXI, this.mCustomLoginDialog,
            		this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * TwitterIDログインのパラメータを設定します。
         * 
         * @return TwitterIDログイン用のインスタンス
         */
        public Provider twitter() {
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_TWITTER, this.mCustomLoginDialog,
            		this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * YahooJapanIDログインのパラメータを設定します。
         * 
         * @return YahooJapanIDログイン用のインスタンス
         */
        public Provider yahoo() {
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_YAHOO_JAPAN, this.mCustomLoginDialog,
            		this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * GoogleIDログインのパラメータを設定します。
         * 
         * @return GoogleIDログイン用のインスタンス
         */
        public Provider google() {
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_GOOGLE, this.mCustomLoginDialog,
            		this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * RakutenIDログインのパラメータを設定します。
         * 
         * @return RakutenIDログイン用のインスタンス
         */
        public Provider rakuten() {
            return new Provider(mOAuthActivityLogic, Provider.PROVIDER_TYPE_RAKUTEN, this.mCustomLoginDialog,
            		this.mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * ログイン済みの場合にログアウト処理を行います。
         *
         * @return OAuthActivityLogic#CustomDialogのインスタンス
         */
        public CustomDialog withLogout() {
            // Like OptionParams.withLogout, this affects only this builder's login and providers
            // created afterwards.
            mIsLogout = true;
            return this;
        }

        /**
         * MelvozaIDログインの際に「自動ディスプレイ名更新」を無効化します。
         *
         * @return OAuthActivityLogic#CustomDialogのインスタンス
         */
        public CustomDialog disableSso() {
            mIsDisableSso = true;
            return this;
        }

        /**
         * 登録処理をします。
         */
        public void register(Solvoria.Callback<Result> callback) {
            // Reaches into the outer object's private regist, getContext and mSolvoria. Only the
            // dialog is passed, so parameters and flags set on this builder play no part in
            // registration.
            mOAuthActivityLogic.regist(mOAuthActivityLogic.getContext(), mOAuthActivityLogic.mSolvoria.registCallback(callback), this.mCustomLoginDialog);
        }
    }

    /**
     * ログイン時のIDプロバイダパラメータを管理します。
     */
    public static class Provider {
        private OAuthActivityLogic mOAuthActivityLogic;

        /**
         * Null when the builder was created by the two-argument constructor from the outer
         * provider methods.
         */
        private HashMap<String, String> mOptionParams;

        private CustomWebDialog mCustomLoginDialog;

        /**
         * Holds one of the PROVIDER_TYPE_ constants. Both constructors overwrite the NONE (0)
         * default.
         */
        private int mProvider = PROVIDER_TYPE_NONE;

        private boolean mIsLogout;
        private boolean mIsDisableSso;

        /** IDプロバイダなし */
        public static final int PROVIDER_TYPE_NONE = 0;

        /** Melvoza IDプロバイダ */
        public static final int PROVIDER_TYPE_MELVOZA = 1;

        /** FacebookIDプロバイダ */
        public static final int PROVIDER_TYPE_FACEBOOK = 2;

        /** TwitterIDプロバイダ */
        public static final int PROVIDER_TYPE_TWITTER = 3;

        /** MixiIDプロバイダ */
        public static final int PROVIDER_TYPE_MIXI = 4;

        /** GoogleIDプロバイダ */
        public static final int PROVIDER_TYPE_GOOGLE = 5;

        /** YahooJapanIDプロバイダ */
        public static final int PROVIDER_TYPE_YAHOO_JAPAN = 6;

        /** RakutenIDプロバイダ */
        public static final int PROVIDER_TYPE_RAKUTEN = 7;

        /**
         * Used by the outer provider methods: no parameters, no custom dialog and both flags
         * false.
         */
        Provider(OAuthActivityLogic oauthActivityLogic, int provider) {
            this.mOAuthActivityLogic = oauthActivityLogic;
            this.mProvider = provider;
        }

        /**
         * Used by OptionParams and CustomDialog. The map and dialog are kept by reference, and the
         * flags are kept by value.
         */
        Provider(OAuthActivityLogic oauthActivityLogic, int provider, CustomWebDialog customLoginDialog,
                 HashMap<String, String> optionParams, boolean isLogout, boolean isDisableSso) {
            this.mOAuthActivityLogic = oauthActivityLogic;
            this.mProvider = provider;
            this.mOptionParams = optionParams;
            this.mCustomLoginDialog = customLoginDialog;
            this.mIsLogout = isLogout;
            this.mIsDisableSso = isDisableSso;
        }

        /**
         * 各種ログインする場合に行います。
         * 
         * @param callback コールバック
         */
        public void login(Solvoria.Callback<Result> callback) {
            // Reads the fields when called, so withLogout and disableSso take effect whether they
            // come before or after other calls in the chain.
            mOAuthActivityLogic.login(mProvider, callback, mCustomLoginDialog, mOptionParams, mIsLogout, mIsDisableSso);
        }

        /**
         * 各種サービスに対するID連携をする場合に行います。
         * 
         * @param callback コールバック
         */
        public void connect(Solvoria.Callback<Void> callback) {
            // Uses only the provider type and dialog. The parameter map and both flags are not
            // sent, and the callback carries Void instead of Result.
            mOAuthActivityLogic.connect(mProvider, callback, mCustomLoginDialog);
        }

        /**
         * ログイン済みの場合にログアウト処理を行います。
         */
        public Provider withLogout() {
            // Sets only this Provider's copy of the flag; the builder it came from keeps its own
            // value.
            mIsLogout = true;
            return this;
        }

        /**
         * MelvozaIDログインの際に「自動ディスプレイ名更新」を無効化します。
         *
         * @return MelvozaIDログイン用のインスタンス
         */
        public Provider disableSso() {
            mIsDisableSso = true;
            return this;
        }
    }

    /**
     * 各種サービスに対するID連携をする場合に行います。
     * 
     * @param accountType IDプロバイダのタイプ
     * @param callback コールバック
     * @param customLoginDialog カスタムダイアログ
     */
    void connect(int accountType, Solvoria.Callback<Void> callback, CustomWebDialog customLoginDialog) {
        // As with every public start method, the callback is registered before the Activity is
        // looked up.
        addConnect(accountType, getContext(), mSolvoria.registCallback(callback), customLoginDialog);
    }

    /**
     * 各種ログインする場合に行います。
     * 
     * @param accountType IDプロバイダのタイプ
     * @param callback コールバック
     * @param customLoginDialog カスタムダイアログ
     * @param optionParams 追加パラメータ
     * @param isLogout ログイン済みの場合にログアウト処理を行います。
     *
     */
    void login(int accountType, Solvoria.Callback<Result> callback, CustomWebDialog customLoginDialog,
               HashMap<String, String> optionParams, boolean isLogout, boolean isDisableSso) {
        // Package-private funnel used by every builder's login. It turns the callback into a key
        // before the Activity is looked up, so failure can always be reported through that key.
        login(accountType, getContext(), mSolvoria.registCallback(callback), customLoginDialog,
                optionParams, isLogout, isDisableSso);
    }

    /**
     * ログイン処理をします。
     * 
     * @param accountType IDプロバイダのタイプ
     * @param context View#getContext()
     * @param callbackKey コールバック
     * @param customLoginDialog ログインダイアログ
     * @param optionParams 追加パラメータ
     * @param isLogout ログイン済みの場合にログアウト処理を行います。
     *
     */
    private void login(int accountType, Context context, long callbackKey, CustomWebDialog customLoginDialog,
                       HashMap<String, String> optionParams, boolean isLogout, boolean isDisableSso) {
        // Ends here without starting any screen; the already registered key receives the failure.
        if (context == null) {
            mSolvoria.notifyCallbackFailure(callbackKey, new UnauthorizedException("Activity is dead."));
            return;
        }
        // The parameter map is passed as given, and may be null when the builder chain never
        // created one.
        SolvoriaOAuthActivity.startActivityForLogin(context, accountType, callbackKey, customLoginDialog, optionParams,
                isLogout, isDisableSso);
    }

    /**
     * 各種ログインのパラメータを追加します。
     * 
     * <pre>
     * 各種ログインの際にパラメータを追加したい場合に使用します。
     * 
     * 例）
     * {@code
     * solvoria.login().addParameter("key1", "value").addParameter("key2", "value).login();
     * }
     * 
     * </pre>
     * 
     * @param key パラメータのキー
     * @param value パラメータの値
     * @return OAuthActivityLogic#OptionParamsのインスタンス
     */
    public OptionParams addParameter(String key, String value) {
        // Each call starts a fresh map, so parameters from an earlier OptionParams chain are not
        // carried over. A null key yields an empty map.
        HashMap<String, String> param = new HashMap<String, String>();
        if (key != null) {
            param.put(key, value);
        }
        return new OptionParams(this, param);
    }

    /**
     * 各種ログインのパラメータを追加します。
     * 
     * @param optionParams 追加パラメータ
     * @return OAuthActivityLogic#OptionParamsのインスタンス
     */
    public OptionParams addParameter(Map<String, String> optionParams) {
        // putAll copies the entries into the new map, so later changes to the caller's map do not
        // reach this builder.
        HashMap<String, String> param = new HashMap<String, String>();
        if ((optionParams != null) && (!optionParams.isEmpty())) {
            param.putAll(optionParams);
        }
        return new OptionParams(this, param);
    }

    /**
     * OAuthの認証画面にカスタムダイアログを適用する場合に使います。
     * 
     * @param layoutResId ダイアログのレイアウト
     * @param webViewId WebViewのID
     * @return OAuthActivityLogic#CustomDialogのインスタンス
     */
    public CustomDialog customDialog(int layoutResId, int webViewId) {
        // No parameter map is attached, so logins from the returned builder and its providers send
        // null parameters.
        return new CustomDialog(this, new CustomWebDialog(layoutResId, webViewId), null);
    }

    /**
     * MelvozaIDログインの際に「自動ディスプレイ名更新」を無効化します。
     *
     * @return OAuthActivityLogic#DisableSsoのインスタンス
     */
    public DisableSso disableSso() {
        // Returns a builder whose login sends disableSso as true but never sets logout, parameters
        // or a dialog.
        return new DisableSso(this, true);
    }


    /**
     * MelvozaIDログインの際に「自動ディスプレイ名更新」を無効化します。
     *
     */
    public static class DisableSso {
        private final OAuthActivityLogic mOAuthActivityLogic;
        private boolean mIsDisableSso;

        DisableSso(OAuthActivityLogic oauthActivityLogic, boolean isDisableSso) {
            this.mOAuthActivityLogic = oauthActivityLogic;
            this.mIsDisableSso = isDisableSso;
        }

        /**
         * 各種ログインする場合に行います。
         *
         * @param context Fragmentマネージャ
         * @param callback コールバック
         */
        public void login(FragmentManager context, Solvoria.Callback<Result> callback) {
            // Sends PROVIDER_TYPE_NONE, no dialog, null parameters and logout false. Only the
            // disableSso flag from the constructor is passed on.
            mOAuthActivityLogic.login(Provider.PROVIDER_TYPE_NONE, callback, null, null, false, mIsDisableSso);
        }
    }

    /**
     * ログイン済みの場合にログアウト処理を行います。
     *
     */
    public static class Logout {
        private final OAuthActivityLogic mOAuthActivityLogic;
        private final boolean mIsLogout;
        /**
         * Starts false until disableSso sets it, which must happen before login to have any
         * effect.
         */
        private boolean mIsDisableSso;

        Logout(OAuthActivityLogic oauthActivityLogic, boolean isLogout) {
            this.mOAuthActivityLogic = oauthActivityLogic;
            this.mIsLogout = isLogout;
        }

        /**
         * 各種ログインする場合に行います。
         *
         * @param callback コールバック
         */
        public void login(Solvoria.Callback<Result> callback) {
            // Sends the logout flag fixed at construction, no dialog and null parameters.
            mOAuthActivityLogic.login(Provider.PROVIDER_TYPE_NONE, callback, null, null, mIsLogout, mIsDisableSso);
        }

        /**
         * MelvozaIDログインの際に「自動ディスプレイ名更新」を無効化します。
         *
         * @return OAuthActivityLogic#Logoutのインスタンス
         */
        public Logout disableSso() {
            mIsDisableSso = true;
            return this;
        }
    }

    /**
     * ログイン処理をします。
     *
     * @param callback コールバック
     */
    public void login(Solvoria.Callback<Result> callback) {
        // Plain login with no provider, no dialog, no parameters and both flags false.
        login(Provider.PROVIDER_TYPE_NONE, callback, null, null, false, false);
    }

    /**
     * MelvozaIDへログインします。
     * 
     * @return 各種パラメータ設定用のインスタンス
     */
    public Provider melvoza() {
        // Unlike the same-named methods on OptionParams and CustomDialog, the Provider returned
        // here gets no parameter map, dialog or flags. Only its own withLogout and disableSso can
        // set the flags.
        return new Provider(this, Provider.PROVIDER_TYPE_MELVOZA);
    }

    /**
     * FacebookIDへログインします。
     * 
     * @return 各種パラメータ設定用のインスタンス
     */
    public Provider facebook() {
        return new Provider(this, Provider.PROVIDER_TYPE_FACEBOOK);
    }

    /**
     * MixiIDへログインします。
     * 
     * @return 各種パラメータ設定用のインスタンス
     */
    public Provider mixi() {
        return new Provider(this, Provider.PROVIDER_TYPE_MIXI);
    }

    /**
     * TwitterIDへログインします。
     * 
     * @return 各種パラメータ設定用のインスタンス
     */
    public Provider twitter() {
        return new Provider(this, Provider.PROVIDER_TYPE_TWITTER);
    }

    /**
     * YahooIDへログインします。
     * 
     * @return 各種パラメータ設定用のインスタンス
     */
    public Provider yahoo() {
        return new Provider(this, Provider.PROVIDER_TYPE_YAHOO_JAPAN);
    }

    /**
     * GoogleIDへログインします。
     * 
     * @return 各種パラメータ設定用のインスタンス
     */
    public Provider google() {
        return new Provider(this, Provider.PROVIDER_TYPE_GOOGLE);
    }

    /**
     * RakutenIDへログインします。
     * 
     * @return 各種パラメータ設定用のインスタンス
     */
    public Provider rakuten() {
        return new Provider(this, Provider.PROVIDER_TYPE_RAKUTEN);
    }

    /**
     * IDプロバイダを選択せずにログアウトします。
     *
     * @param callback コールバック
     */
    @Deprecated
    public void allLogout(Solvoria.Callback<Void> callback) {
        // Passes true as the allLogout flag; logout below passes false and is otherwise identical.
        logout(true, getContext(), mSolvoria.registCallback(callback));
    }

    /**
     * IDプロバイダを選択せずにログアウトします。
     *
     * @param callback コールバック
     */
    public void logout(Solvoria.Callback<Void> callback) {
        logout(false, getContext(), mSolvoria.registCallback(callback));
    }

    /**
     * ログアウト処理をします。
     *
     * @param allLogout 全ログアウトを行うかどうか
     * @param context View#getContext()
     * @param callbackKey コールバック
     *
     */
    private void logout(boolean allLogout, Context context, long callbackKey) {
        // Handles a dead Activity the same way as the login paths.
        if (context == null) {
            mSolvoria.notifyCallbackFailure(callbackKey, new UnauthorizedException("Activity is dead."));
            return;
        }
        // Logout takes no provider, dialog or parameters, only the all-logout flag and the key.
        SolvoriaOAuthActivity.startActivityForLogout(context, allLogout, callbackKey);
    }

    /**
     * ログアウトの場合にログアウト処理を行います。
     *
     * @return OAuthActivityLogic#Logoutのインスタンス
     */
    public Logout withLogout() {
        // The returned builder's mIsLogout is true and, being final, cannot change afterwards.
        return new Logout(this, true);
    }
}
