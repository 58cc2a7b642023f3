/*
 * Exposes the in-app purchase features through static methods backed by one shared instance that
 * owns an AHGPurchaseLogic. create builds that instance and sets up PurchaseApi, setAuthInfo
 * stores the credentials statically, and every public operation calls getInstance first.
 * getInstance checks that the instance exists and, for most calls, that the user token and package
 * name are non-empty; on failure it reports error 90001 to the caller's Callback, or throws when
 * the callback is null. Only when the checks pass is the request handed to the logic object, which
 * later reports the result through the same Callback. startSetup skips the credential check.
 */
package jp.melvoza.game.android.purchase;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.melvoza.game.android.purchase.api.PurchaseApi;
import jp.melvoza.game.android.purchase.exception.AHGPurchaseException;
import jp.melvoza.game.android.purchase.exception.UninitializedException;
import jp.melvoza.game.android.purchase.log.Logger;
import jp.melvoza.game.android.purchase.res.RString;
import jp.melvoza.game.android.purchase.result.Balance;
import jp.melvoza.game.android.purchase.result.BalanceDeka;
import jp.melvoza.game.android.purchase.result.Exchange;
import jp.melvoza.game.android.purchase.result.ProductInfo;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;
import jp.melvoza.game.android.purchase.util.Purchase;

/**
 * AHGPurchase(アプリ内決済)機能を提供するクラス
 */
/*
 * 設計：<br />
 *   - 外部からの操作を受付、結果を{@link Callback}にて通知する<br />
 *   - 内部処理は AHGPurchaseLogic で行う<br />
 *   - コンストラクタは private にして、create でインスタンスを生成し isInitialized で判定<br />
 */
public class AHGPurchase {
    /** ログ用TAG */
    public static final String TAG = "AHGPurchase";


    /** 結果を受け取る為のコールバックリスナー */
    public interface AHGPurchaseListener<T> {
        void onInternalFinished(T result);
    }

    /**
     * 外部向けコントローラーの結果通知用コールバックリスナー
     * <li>処理が成功した場合、 onSuccess を結果とともに呼ぶ</li>
     * <li>ユーザーのキャンセルにより処理が中断された場合、onCancel を呼ぶ</li>
     * <li>処理に失敗した場合、 onFailure を失敗した理由とともに呼ぶ</li>
     *
     */
    public static interface Callback<T> {
        /** 処理が成功した場合による結果通知 */
        public void onSuccess(T result);

        /** ユーザーのキャンセルにより処理が失敗した場合による結果通知 */
        public void onCancel();

        /** 処理に失敗した場合による結果通知 */
        public void onFailure(AHGPurchaseException ex);
    }

    /**
     * 接続環境
     * <li>本番PRODUCTION、運用STAGING、検証DEVELOPMENT</li>
     *
     */
    public enum Environment {
        /** 本番 */
        PRODUCTION,
        /** 運用 */
        STAGING,
        /** 検証 */
        DEVELOPMENT;
    }

    /**
     * 認証不備を表します
     * <ul>
     * <li>NONE : 正常(無し)</li>
     * <li>NULL : インスタンスnull</li>
     * <li>CLIENT_ID : 不正なクライアントID</li>
     * <li>ACCESS_TOKEN : 不正なアクセストークン</li>
     * <li>AS_ID : 不正なAS ID</li>
     * <li>AS_USER_ID : 不正なASユーザーID</li>
     * <li>PACKAGE_NAME : 不正なパッケージ名</li>
     * <li>USER_TOKEN：不正なユーザートークン</li>
     * </ul>
     *
     */
    public enum AuthError {
        /**
         * 正常(無し)
         */
        NONE,
        /**
         * インスタンスnull
         */
        NULL,
        /**
         *  不正なクライアントID
         */
        CLIENT_ID,
        /**
         * 不正なアクセストークン
         */
        ACCESS_TOKEN,
        /**
         * 不正なAS ID
         */
        AS_ID,
        /**
         * 不正なASユーザーID
         */
        AS_USER_ID,
        /**
         * 不正なパッケージ名
         */
        PACKAGE_NAME,
        /**
         * 不正なユーザートークン
         */
        USER_TOKEN
    }

    /**
     * コイン購入額のアラート通知用コールバック
     */
    public interface AmountAlertCallback {
        /**
         * 設定された閾値に達した場合のコールバックになります
         * @param title アラートのタイトル
         * @param amount 金額
         */
        void onAlert(String title, final int amount);
    }

    /** 購入処理に使用するリクエストコード */
    public static final int PURCHASE_REQUEST_CODE = 812;

    /** コントローラークラスのインスタンス */
    private static AHGPurchase sInstance;

    /** ロジッククラスのインスタンス */
    private AHGPurchaseLogic mAHGPurchaseLogic;

    /** 設定された認証情報を保持する変数 */
    private static AHGPurchaseAuthInfo mAHGPurchaseAuthInfo;

    /** フィードバックコールバッククラスのインスタンス */
    protected static FeedbackPurchaseStatusCallback feedbackPurchaseStatusCallback_;

    /** コンストラクタ */
    private AHGPurchase(FragmentActivity activity) {
        // The logic object keeps the activity given to create; each later operation runs through
        // it.
        mAHGPurchaseLogic = new AHGPurchaseLogic(activity);
    }

    /**
     * リソースの解放を行う
     * <li>ロジック、認証情報、PurchaseApi を破棄する</li>
     *
     */
    private void internalDestory() {
        // The logic may already be gone, for example after an earlier internalDestory, so it is
        // destroyed only when present.
        if (mAHGPurchaseLogic != null) {
            mAHGPurchaseLogic.destroy();
        }
        mAHGPurchaseLogic = null;
        // The static credentials are cleared as well, so after create replaces an existing
        // instance, setAuthInfo must be called again or every authenticated call fails with NULL.
        mAHGPurchaseAuthInfo = null;
        // PurchaseApi is torn down here and rebuilt only by PurchaseApi.create in create.
        PurchaseApi.destroy();
    }

    /** 認証情報を渡す */
    static AHGPurchaseAuthInfo getAuthInfo() {
        // Package-private, so only classes in this package can read the stored credentials.
        return mAHGPurchaseAuthInfo;
    }

    /**
     * AHGPurchase機能を使うための生成を行う
     * <li>既に生成されていた場合は破棄してから生成し直す</li>
     *
     * @param activity 運用Activity
     * @param env 接続環境
     * @param userToken ユーザートークン
     * @param packageName パッケージ名
     * @param isDebug 内部のログ出力をする場合はtrue、 しない場合はfalse
     */
    public static void create(FragmentActivity activity, Environment env, String userToken, String packageName, boolean isDebug) {
        // 何にしても Activity が必要
        if (activity == null) {
            // Without an activity no logic object can be built, so this fails at once with an
            // exception instead of reporting through a callback.
            throw new UninitializedException(TAG, "AHGPurchase(Activity) activity is null.");
        }

        // インスタンス内部の破棄
        if (sInstance != null) {
            // The old instance's logic, credentials and PurchaseApi are released before the new
            // instance replaces it.
            sInstance.internalDestory();
        }

        // The instance is assigned before PurchaseApi.create runs, so isCreated is already true at
        // that point.
        sInstance = new AHGPurchase(activity);

        // 接続先環境と認証情報を初期化(差し替え)
        PurchaseApi.create(env, userToken, packageName, isDebug);

    }

    /**
     * 認証情報を設定する
     * @param authInfo 認証情報
     */
    public static void setAuthInfo(final AHGPurchaseAuthInfo authInfo) {
        // Stored statically, so the value outlives instance replacement until internalDestory
        // clears it; a null here makes isInitialized return false.
        mAHGPurchaseAuthInfo = authInfo;
    }

    /**
     * インスタンスを破棄し関連するリソース全ては解放される
     *
     */
    public static void destroy() {

        // Calling destroy when nothing was created is allowed and only resets the reference.
        if (sInstance != null) {
            sInstance.internalDestory();
        }

        sInstance = null;

    }

    /**
     * 初期化されているかチェックする
     *
     * @return 初期化済みであればtrue 初期化されていなければfalse
     */
    public static boolean isInitialized() {

        // 作成されていて、認証パラメータが NONE であることが初期化済みと判断する
        boolean result = AuthError.NONE.equals(checkAuthParam(mAHGPurchaseAuthInfo)) ? isCreated() : false;
        // True only when the credential check gives NONE and an instance exists; for example, a
        // created instance whose credentials have an empty package name gives PACKAGE_NAME, so the
        // result is false.
        return result;
    }


    /**
     * アプリ内決済コントローラが生成されているかチェックする
     *
     * @return 生成済みであればtrue未生成であればfalse
     */
    public static boolean isCreated() {
        return sInstance != null;
    }


    /**
     * 認証情報が正しく設定されているかをチェックする
     *
     * @return NONEなら正常、それ以外なら不正
     */
    public static AuthError checkAuthParam() {
        // Checks only the user token and package name; the client ID and other fields are checked
        // by checkDekaAuthParam instead.
        return checkAuthParam(mAHGPurchaseAuthInfo);
    }

    /**
     * 認証情報が正しく設定されているかをチェックする
     * 引数のnull判定やemptyのチェックだけを行う
     * @return 正しい場合NONE、 不正な場合その他の不正事項
     */
    private static AuthError checkAuthParam(AHGPurchaseAuthInfo authInfo) {
        // The first failing check decides the result: with both the user token and package name
        // empty, USER_TOKEN is returned, and PACKAGE_NAME is reported only once a token is
        // present.
        AuthError authError = AuthError.NONE;
        if (authInfo == null) {
            authError = AuthError.NULL;
        } else if (TextUtils.isEmpty(authInfo.getUserToken())) {
            authError = AuthError.USER_TOKEN;
        } else if (TextUtils.isEmpty(authInfo.getPackageName())) {
            authError = AuthError.PACKAGE_NAME;
        }
        return authError;
    }

    /**
     * デカの認証情報を正しく持っているかチェックする
     *
     * @param authInfo 認証情報
     * @return エラーのEnumを返す。
     */
    public static AuthError checkDekaAuthParam(final AHGPurchaseAuthInfo authInfo) {
        // Checks the client ID, access token, AS ID, AS user ID and package name in that order and
        // returns the first one that is empty; the user token is not examined, and getInstance
        // does not call this method.
        AuthError authError = AuthError.NONE;
        if (authInfo == null) {
            authError = AuthError.NULL;
        } else if (TextUtils.isEmpty(authInfo.getClientId())) {
            authError = AuthError.CLIENT_ID;
        } else if (TextUtils.isEmpty(authInfo.getAccessToken())) {
            authError = AuthError.ACCESS_TOKEN;
        } else if (TextUtils.isEmpty(authInfo.getAsId())) {
            authError = AuthError.AS_ID;
        } else if (TextUtils.isEmpty(authInfo.getAsUserId())) {
            authError = AuthError.AS_USER_ID;
        } else if (TextUtils.isEmpty(authInfo.getPackageName())) {
            authError = AuthError.PACKAGE_NAME;
        }
        return authError;
    }

    /**
     * debug出力状態を確認する。
     *
     * @return true: debugモードであり、ログ出力を行う。<br>
     *         false:debugモードではなく、ログ出力を行わない。
     */
    public static boolean isDebug() {
        // Reports Logger's debug flag; nothing in this class sets it.
        return Logger.isDebug();
    }

    /**
     * フィードバックを受け取るクラスのインスタンスを返す。
     *
     * @return フィードバックを受け取るクラスのインスタンス
     */
    public static FeedbackPurchaseStatusCallback getFeedbackPurchaseStatusCallback() {
        // May return null when setFeedbackPurchaseStatusCallback has not been called.
        return feedbackPurchaseStatusCallback_;
    }

    /**
     * フィードバックを受け取る設定をする。
     *
     * @param callback フィードバックを受け取るクラス
     */
    public static void setFeedbackPurchaseStatusCallback(FeedbackPurchaseStatusCallback callback) {
        // Stored statically, so it stays in place across create and destroy until replaced;
        // passing null clears it.
        feedbackPurchaseStatusCallback_ = callback;
    }

    /**
     * RSA公開鍵を設定する (テスト用)
     * <p>現在は何も行わない</p>
     * @param publicKey RSA公開鍵
     */
    public static void setRsaPublicKeyForTEST(final String publicKey) {
    }

    // -----------------------------------------------
    // ↓ リファレンス公開メソッド ↓
    // -----------------------------------------------

    /**
     * AHGPurchase機能を使うためのセットアップを行う
     * <p>結果はログに出力されるのみ</p>
     */
    public static void startSetup() {
        // The outcome is only logged, so a caller of startSetup cannot learn whether setup
        // succeeded.
        startSetupInternal(new Callback<Void>() {

            @Override
            public void onSuccess(Void data) {
                Logger.d(TAG, "startSetup success.");
            }

            @Override
            public void onCancel() {
                Logger.w(TAG, "startSetup onCancel.");
            }

            @Override
            public void onFailure(AHGPurchaseException ex) {
                Logger.e(TAG, "startSetup failure.", ex);
            }
        });
    }

    /**
     * {@link #startSetup()} の下請け
     * 認証情報なしでセットアップを行う
     * @param callback 結果を通知するコールバック
     */
    static void startSetupInternal(Callback<Void> callback) {
        // Passing true for canRetry means a missing instance is reported straight to
        // callback.onFailure; the credentials are not required for setup.
        AHGPurchase controller = getInstanceWithoutAuthInfo(callback, true);
        if (controller == null) {
            // getInstanceWithoutAuthInfo has already reported the failure through the callback, so
            // returning is all that is left.
            return;
        }
        // 結果をcallbackへ返す
        controller.mAHGPurchaseLogic.setup(callback);
    }

    /**
     * 商品リストを取得する
     *
     * @param callback 取得結果を通知するコールバック
     *
     */
    public static void getProductList(final Callback<ProductInfo> callback) {
        // Each public operation follows this pattern: a null controller means the failure was
        // already sent to the callback, so the method returns without calling the logic.
        AHGPurchase controller = getInstance(callback);
        if (controller == null) {
            // 生成されていないのでNG
            return;
        }
        // logic をコール
        controller.mAHGPurchaseLogic.getProductList(callback);
    }

    /**
     * 残高情報を取得する
     *
     * @param callback 取得結果を通知するコールバック
     */
    public static void getAccountStatus(final Callback<Balance> callback) {
        AHGPurchase controller = getInstance(callback);
        if (controller == null) {
            // 生成されていないのでNG
            return;
        }
        // logic をコール
        controller.mAHGPurchaseLogic.getBalance(callback);
    }

    /**
     * デカの残高情報を取得する
     *
     * @param callback 取得結果を通知するコールバック
     */
    public static void getAccountStatusDeka(final Callback<BalanceDeka> callback) {
        AHGPurchase controller = getInstance(callback);
        if (controller == null) {
            // 生成されていないのでNG
            return;
        }
        // logic をコール
        controller.mAHGPurchaseLogic.getDekaBalance(callback);
    }

    /**
     * セキュリティキーを取得する
     *
     * @param productId プロダクトID
     * @param callback 取得結果を通知するコールバック
     */
    public static void getSecurity(final String productId, final Callback<BalanceDeka> callback) {
        AHGPurchase controller = getInstance(callback);
        if (controller == null) {
            // 生成されていないのでNG
            return;
        }
        // logic をコール
        controller.mAHGPurchaseLogic.getSecurity(productId, callback);
    }

    /**
     * 購入制限をチェックする
     *
     * @param productId プロダクトID
     * @param callback 取得結果を通知するコールバック
     */
    public static void checkLimit(final String productId, final Callback<BalanceDeka> callback) {
        AHGPurchase controller = getInstance(callback);
        if (controller == null) {
            // 生成されていないのでNG
            return;
        }
        // logic をコール
        controller.mAHGPurchaseLogic.checkLimit(productId, callback);
    }


    /**
     * コインを購入してコイン付与する
     *
     * @param productId プロダクトID
     * @param callback 取得結果を通知するコールバック
     */
    public static void purchaseCoinFlow(final String productId, final Callback<Map<String, PurchaseInfo>> callback) {
        // The callback receives purchase results keyed by String once the logic's purchase process
        // finishes.
        AHGPurchase controller = getInstance(callback);
        if (controller == null) {
            // 生成されていないのでNG
            return;
        }
        // logic をコール
        controller.mAHGPurchaseLogic.startPurchaseProcess(productId, callback);
    }

    /**
     * 購入後にコインが付与されなかったアイテムに対しリトライ処理を行う
     *
     * @param callback 取得結果を通知するコールバック
     * @param force 失敗時に callback.onFailure を直接呼ぶ場合はtrue
     */
    public static void retryGrantFlow(final Callback<Map<String, PurchaseInfo>> callback, final boolean force) {
        // The force flag is used twice: as canRetry for how a failed instance check is reported,
        // and again as an argument to the logic's retry.
        AHGPurchase controller = getInstance(callback, force);
        if (controller == null) {
            // 生成されていないのでNG
            return;
        }
        // logic をコール
        controller.mAHGPurchaseLogic.retryPurchase(callback, force);
    }

    /**
     * 購入消費されずに残っているアイテムのリストを取得する
     *
     * @param callback 取得結果を通知するコールバック
     */
    public static void getUnConsumePurchaseList(final Callback<Map<String, Purchase>> callback, boolean txtOnAml) {
        // txtOnAml is passed to the logic without being inspected here.
        AHGPurchase controller = getInstance(callback);
        if (controller == null) {
            // 生成されていないのでNG
            return;
        }

        // logic をコール
        controller.mAHGPurchaseLogic.getUnConsumeList(callback, txtOnAml);

    }

    /**
     * 渡されたアイテムに対しコンサム処理のみを行う (テスト用)
     * <p>アイテムが空の場合は何もしない</p>
     *
     * @param purchaseMap getUnConsumePurchaseListから受け取ったmap
     * @param callback 取得結果を通知するコールバック
     */
    public static void consumePurchaseListForTEST(final Map<String, Purchase> purchaseMap, final Callback<Map<String, PurchaseInfo>> callback) {
        AHGPurchase controller = getInstance(callback);
        if (controller == null) {
            // 生成されていないのでNG
            return;
        }


        // map to List
        List<Purchase> purchaseList = new ArrayList<Purchase>();
        // Only the map's values are kept; the keys are dropped when building the list for the
        // logic.
        for (Map.Entry<String, Purchase> entry : purchaseMap.entrySet()) {
            purchaseList.add(entry.getValue());
        }
        // An empty map ends the call here without invoking the callback, so a caller waiting for a
        // result gets none.
        if (purchaseList.size() == 0) {
            return;
        }
        controller.mAHGPurchaseLogic.consumeProcess(purchaseList, callback);
    }

    /**
     * 受け取った購入情報にそって付与だけをする
     * @param purchaseList 付与対象の購入情報
     * @param callback 取得結果を通知するコールバック
     */
    public static void reGrantByPurchase(final List<Purchase> purchaseList, final Callback<Map<String, PurchaseInfo>> callback) {
        AHGPurchase controller = getInstance(callback);
        if (controller == null) {
            // 生成されていないのでNG
            return;
        }
        // The third argument to grantCoinProcess is null; only the purchase list and callback are
        // supplied.
        controller.mAHGPurchaseLogic.grantCoinProcess(purchaseList, callback, null);
    }

    /**
     * コインの両替を行う
     *
     * @param callback 取得結果を通知するコールバック
     */
    public static void exchangeCoin(final Callback<Exchange> callback) {
        AHGPurchase controller = getInstance(callback);
        if (controller == null) {
            // 生成されていないのでNG
            return;
        }
        // logic をコール
        controller.mAHGPurchaseLogic.exchangeCoin(callback);
    }

    /**
     * 誕生日を登録する
     *
     * @param birthday 誕生日
     * @param callback 結果を通知するコールバック
     */
    public static void registerBirthday(final String birthday, final Callback<String> callback) {
        AHGPurchase controller = getInstance(callback);
        if (controller == null) {
            // 生成されていないのでNG
            return;
        }
        // logic をコール
        controller.mAHGPurchaseLogic.registerBirthday(birthday, callback);
    }

    // -----------------------------------------------
    // ↑ リファレンス公開メソッド ↑
    // -----------------------------------------------

    /**
     * インスタンスの取得、状態チェック(認証無し)
     * @param callback 失敗をコールするcallback
     * @param canRetry trueの場合、失敗時に callback.onFailure を直接呼ぶ
     * @return 正常な場合インスタンス、異常な場合null
     */
    static AHGPurchase getInstanceWithoutAuthInfo(final Callback callback, final boolean canRetry) {
        // Passes useAuthInfo false, so only the existence of the instance is checked.
        return getInstance(callback, canRetry, false);
    }

    /**
     * インスタンスの取得、状態チェック(認証あり)
     * @param callback 失敗をコールするcallback
     * @return 正常な場合インスタンス、異常な場合null
     */
    static AHGPurchase getInstance(final Callback callback) {
        // canRetry false means failures go through AHGPurchaseLogic.notifyCallbackFailure with a
        // formatted retry message.
        return getInstance(callback, false);
    }

    /**
     * インスタンスの取得、状態チェック(認証あり)
     * @param callback 失敗をコールするcallback
     * @param canRetry trueの場合、失敗時に callback.onFailure を直接呼ぶ
     * @return 正常な場合インスタンス、異常な場合null
     */
    static AHGPurchase getInstance(final Callback callback, final boolean canRetry) {
        // Keeps the credential check on while letting the caller choose how a failure is reported.
        return getInstance(callback, canRetry, true);
    }

    /**
     * インスタンスの取得、状態チェック(認証あり・なし両用)
     * <p>callbackがnullで異常な場合は UninitializedException を投げる</p>
     * @param callback 失敗をコールするcallback
     * @param canRetry trueの場合、失敗時に callback.onFailure を直接呼ぶ
     * @param useAuthInfo 認証情報をチェックするかどうか
     * @return 正常な場合インスタンス、異常な場合null
     */
    private static AHGPurchase getInstance(final Callback callback, final boolean canRetry, final boolean useAuthInfo) {
        // Every branch below either returns the instance or sets error to a message that describes
        // the failure.
        String error = "";
        if (useAuthInfo) {
            if (isCreated()) {
                // 認証パラメータを取得
                AuthError authError = checkAuthParam();
                if (authError.equals(AuthError.NONE)) {
                    return sInstance;
                }
                // For example, a missing user token gives the message "AHGPurchase did not set
                // AuthInfo(USER_TOKEN)".
                error = "AHGPurchase did not set AuthInfo(" + authError.name() + ")";
            } else {
                error = "AHGPurchase is not created.";
            }
        } else {
            if (isCreated()) {
                return sInstance;
            }
            error = "AHGPurchase is not Created.";
        }

        // With no callback to notify, the failure is thrown as UninitializedException;
        // AHGPurchaseActivity relies on this by passing null and catching that exception.
        if (callback == null) {
            throw new UninitializedException(TAG, error);
        }
        if (canRetry) {
            // Error code 90001 with a null third argument is sent directly to onFailure.
            callback.onFailure(new AHGPurchaseException(90001, error, null));

        } else {
            // The non-retry path sends code 90001 with a message built from
            // RString.errorOtherRetry, with the error text substituted into it, and delivers it
            // through notifyCallbackFailure.
            AHGPurchaseLogic.notifyCallbackFailure(callback, new AHGPurchaseException(90001, error,
                    AHGPurchaseLogic.messageFormat(RString.errorOtherRetry(), new Object[]{error})));
        }
        // Reached only after a failure was reported, which is why every caller returns as soon as
        // it gets null.
        return null;
    }

    /**
     * ロジッククラスのインスタンスを取得する
     * @return ロジッククラスのインスタンス
     */
    AHGPurchaseLogic getLogic() {
        // Package-private accessor used by AHGPurchaseActivity to reach the logic when the
        // activity is torn down.
        return mAHGPurchaseLogic;
    }

}
