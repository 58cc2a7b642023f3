/*
 * Wraps the static AHGPurchase billing library for the game's WebView screens. It decides which
 * URLs open the coin purchase page, sets up and tears down the library, and turns each library
 * result into a JSONObject passed to a Callback. create() must run first, because it stores the
 * application Context in mContext; both auth-info setters and retryPurchaseSilently return early
 * while mContext is null, and destroy() clears it again. Each API method sets auth info before its
 * AHGPurchase call, and a successful purchase chains into getCoinPageInfo, which nests
 * getAccountStatus and getProductList. The shared isRetriedSuccess flag stops repeated silent
 * retries until a purchase starts, a retry or purchase fails or is cancelled, or create or destroy
 * runs.
 */
package jp.melvoza.game.android.ahg.activity;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.android.ahg.config.AHGConfig;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.ahg.util.AHGUrlUtil;
import jp.melvoza.game.android.ahg.util.PurchaseLoggerUtil;
import jp.melvoza.game.android.purchase.AHGPurchase;
import jp.melvoza.game.android.purchase.AHGPurchaseAuthInfo;
import jp.melvoza.game.android.purchase.FeedbackPurchaseStatusCallback;
import jp.melvoza.game.android.purchase.exception.AHGPurchaseException;
import jp.melvoza.game.android.purchase.result.Balance;
import jp.melvoza.game.android.purchase.result.Campaign;
import jp.melvoza.game.android.purchase.result.Exchange;
import jp.melvoza.game.android.purchase.result.Product;
import jp.melvoza.game.android.purchase.result.ProductInfo;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;
import jp.co.cyberagent.base.deka.DekaGraph;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AHGGamePurchase {
    private static final String TAG = AHGGamePurchase.class.getSimpleName();

    /**
     * Listener notified from startPurchaseFlow with the PurchaseInfo of a completed purchase;
     * while it is null that notification is skipped, but the page reload still happens.
     */
    public static PurchaseCallback purchaseCallback;

    /**
     * Receives only the single PurchaseInfo picked out of the purchase result map, never the whole
     * map.
     */
    public interface PurchaseCallback {
        public void onSuccessPurchase(PurchaseInfo purchaseInfo);
    }

    // 生年月日入力が必要な場合に失敗のcallbackへ渡す例外メッセージ
    public final static String BIRTHDAY_INPUT = "birthdayInput";

    // AHGPurchase.create()をコールするときにセットするvalue
    private static Context mContext = null;

    // リトライ処理が成功したかどうか
    private static boolean isRetriedSuccess = false;

    /**
     * 購入画面表示のURLか否かを判定する。
     * 
     * @param url 判定する URL
     * @return {@code true}:購入画面表示の URL、{@code false}:それ以外
     */
    public static boolean isPurchaseUrl(String url) {
        // Null or empty URLs are never purchase URLs, which also keeps the later startsWith and
        // contains calls off a null string.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // A URL that starts with a Deka prefix but carries a code parameter gets false here and
        // still falls through to the contains check below.
        if (isDekaBuyCoinUrl(url)) {
            return true;
        }

        // Otherwise a URL counts when it contains the platform buy-coin path anywhere in the
        // string, not only as a prefix.
        return url.contains(GamePlatformSetting.URL_BUY_COIN);
    }

    /**
     * DekaGraphで定義されている購入画面表示のURLか否かを判定する。
     * codeパラメータの有無（ないならtrue。あるならfalse）。
     * 
     * @param url DekaGraph からの購入画面表示 URL
     * @return {@code true}:サービスから表示を指示された購入画面、{@code false}:サービスから指示されていない購入画面
     */
    private static boolean isDekaBuyCoinUrl(String url) {
        // The first matching prefix in list order decides the result; later entries are not
        // checked once one matches.
        for (String buyCoinUrl : GamePlatformSetting.DEKA_BUY_COIN_URL_LIST) {
            if (url.startsWith(buyCoinUrl)) {
                LogUtil.d(TAG, "isDekaBuyCoinUrl() : true url: " + url + " deka_buy..url: " + buyCoinUrl);
                // A prefix match counts only when getParamFromUrl gives null or empty for code;
                // for example a matching URL with code=abc returns false.
                return TextUtils.isEmpty(Util.getParamFromUrl(url, "code"));
            }
        }
        return false;
    }

    /**
     * アプリ内に保持した購入開始画面のURLを読み込む。
     * 
     * @param webView 画面切り替えを行う webView
     */
    public static void loadPurchaseStartPage(AHGGameWebView webView) {
        // The call goes through the AHGGameWebView.loadUrl override, so the stored URL is itself
        // checked by isPurchaseUrl before it reaches the base WebView.
        webView.loadUrl(AHGUrlUtil.getPurchaseOriginalUrl());
    }

    /**
     * WebViewに生年月日入力画面を表示させるメソッド。
     * アプリ内に保持した生年月日入力画面のURLを読み込む。
     * 
     * @param webView 画面切り替えを行う webView
     */
    public static void loadBirthdayInputPage(AHGGameWebView webView) {
        // Like the other page loaders, this passes through the AHGGameWebView.loadUrl override
        // rather than straight to the base WebView.
        webView.loadUrl(AHGUrlUtil.getBirthdayInputOriginalUrl());
    }

    /**
     * アプリ内に保持した生年月日登録失敗画面のURLを読み込む。
     * 
     * @param webView 画面切り替えを行う webView
     */
    public static void loadBirthdayFailurePage(AHGGameWebView webView) {
        webView.loadUrl(AHGUrlUtil.getBirthdayFailureOriginalUrl());
    }

    /**
     * AHGPurchaseのオブジェトを作成する<br/>
     * 各APIコール前に本メソッドをコールしなければ、各APIの利用は出来ない
     */
    static void create(AHGMainActivity activity) {
        AHGPurchase.Environment environment;
        // Maps the configured environment string to the library enum; any other value stops
        // creation with IllegalStateException before mContext or the flag is touched.
        switch (GamePlatformSetting.ENVIRONMENT) {
            case "production":
                environment = AHGPurchase.Environment.PRODUCTION;
                break;
            case "staging":
                environment = AHGPurchase.Environment.STAGING;
                break;
            case "develop":
                environment = AHGPurchase.Environment.DEVELOPMENT;
                break;
            default:
                throw new IllegalStateException("AHGGamePurchase create() : GamePlatformSetting.ENVIRONMENT is empty.");
        }
        // The application context is stored instead of the activity, so this static field does not
        // keep the activity itself alive after it finishes.
        mContext = activity.getApplicationContext();
        // A fresh library instance starts with no successful retry, so the next
        // retryPurchaseSilently runs even without force.
        isRetriedSuccess = false;
        AHGPurchase.create(activity, environment, AHGConfig.getUserAgent(mContext),
                GameSetting.GAME_API_KEY, GameSetting.USE_TEST_PRODUCT_ID);
        // Purchase status events, including the re-grant start, success and failure reported by
        // retryPurchaseSilently, go to a PurchaseLoggerUtil built on the same context.
        AHGPurchase.setFeedbackPurchaseStatusCallback(new PurchaseLoggerUtil(mContext));
        if (AHGConfig.isDebug()) {
            // デバッグ時はテスト用の公開鍵をセットする
            AHGPurchase.setRsaPublicKeyForTEST(GameSetting.GAME_COIN_PURCHASE_RSA);
        }
    }

    /**
     * AHGPurchaseのオブジェクトを破棄する
     */
    static void destroy() {
        // After this, mContext is null, so both auth setters and the silent retry do nothing until
        // create runs again.
        AHGPurchase.destroy();
        mContext = null;
        isRetriedSuccess = false;
    }

    /**
     * AHGPurchaseインスタンスにAuthInfoをセットする(ただしParrot IDのみを使用)
     */
    static void setParrotAuthInfo() {
        // Without create() there is no context for the package name, so this call sets no auth
        // info.
        if (mContext == null) return;
        // Only the user token and package name are filled; the four Deka-related fields are null.
        AHGPurchase.setAuthInfo(new AHGPurchaseAuthInfo(
                CaBaseApi.getUserToken(),
                AHGConfig.getPackageName(mContext),
                null, null, null, null));
    }

    /**
     * AHGPurchaseインスタンスにAuthInfoをセットする
     * Parrot IDとAmebaIDを使用
     */
    static void setDekaAuthInfo() {
        // Same early return as setParrotAuthInfo when create() has not run; no exception in that
        // case.
        if (mContext == null) return;
        // Unlike the missing-context case, this throws to the caller before any AHGPurchase
        // callback. exchangeCoin callers must first make sure DekaGraph is initialized and an
        // Melvoza user is stored.
        if (!CaBaseApi.isInitializedDekaGraph() || AHGUserData.getAHGMelvozaUser(mContext) == null) {
            throw new IllegalStateException("AHGGamePurchase.setAuthInfo() : DekaGraph's state is Error.");
        }
        // The client id comes from DekaGraph, and the access token and asId come from the stored
        // Melvoza user, which is read again for each field; the last field is an empty string
        // rather than null.
        AHGPurchase.setAuthInfo(new AHGPurchaseAuthInfo(
                CaBaseApi.getUserToken(),
                AHGConfig.getPackageName(mContext),
                DekaGraph.to().getClientId(),
                AHGUserData.getAHGMelvozaUser(mContext).accessToken,
                AHGUserData.getAHGMelvozaUser(mContext).asId,
                ""));
    }

    /**
     * 購入済みで未付与のパロットコインを【サイレントで】ユーザへ付与する
     * 
     * @param isForceStart リトライ処理 の実行の可否 true：既に成功したリトライ処理であっても実行する false:既に成功したリトライ処理は実行しない
     */
    static void retryPurchaseSilently(boolean isForceStart) {
        // Returns before touching the flag or auth info if create() has not run.
        if (mContext == null) return;
        // 強制実行でなく、既に成功しているならリトライ処理は実行しない
        if (!isForceStart && isRetriedSuccess) return;
        // 未ログインならリトライ処理は実行しない
        if (!AHGUserData.isAlreadyLogin(mContext)) return;

        // AHGPurchaseにAuthInfoをセットする
        setParrotAuthInfo();

        // The feedback callback is fetched from the library and may be absent, so each report
        // checks it for null first.
        FeedbackPurchaseStatusCallback callback = AHGPurchase.getFeedbackPurchaseStatusCallback();
        if (callback != null) {
            callback.onStartReGrantCoin();
        }

        // isRetriedSuccess changes only inside these callbacks, so its new value appears when the
        // library answers, not when this method returns.
        AHGPurchase.retryGrantFlow(new AHGPurchase.Callback<Map<String, PurchaseInfo>>() {
            @Override
            public void onSuccess(Map<String, PurchaseInfo> result) {
                LogUtil.d(TAG, "retryPurchaseSilently() onSuccess()!!");
                FeedbackPurchaseStatusCallback callback = AHGPurchase.getFeedbackPurchaseStatusCallback();
                if (callback != null) {
                    callback.onSuccessReGrantCoin(result);
                }
                // Once true, later calls made with isForceStart false return early at the flag
                // check above.
                isRetriedSuccess = true;
                for (Map.Entry<String, PurchaseInfo> e : result.entrySet()) {
                    LogUtil.d(TAG, "AHGPurchase.retryGrantFlow() : onSuccess() : productId=" + e.getKey() + ", " + e.getValue().toString());
                }
            }

            @Override
            public void onFailure(AHGPurchaseException e) {
                LogUtil.e(TAG, "retryPurchaseSilently() onFailure() : " + e.getMessage(), e);
                FeedbackPurchaseStatusCallback callback = AHGPurchase.getFeedbackPurchaseStatusCallback();
                if (callback != null) {
                    callback.onFailureReGrantCoin(e.getMessage());
                }
                // A failure leaves the flag false, so the next call retries whether or not it is
                // forced.
                isRetriedSuccess = false;
            }

            @Override
            public void onCancel() {
                LogUtil.w(TAG, "retryPurchaseSilently() onCancel()!!");
                isRetriedSuccess = false;
            }
        }, true);
    }

    /**
     * AHGPurchaseフローを開始する
     */
    static void startPurchaseFlow(final String productId, final Callback callback) {
        // 購入開始時は必ずリトライ処理の成功フラグリセット
        isRetriedSuccess = false;

        // AHGPurchaseにParrotIDのAuthInfoをセットする
        setParrotAuthInfo();

        // 【AHGPurchaseフロー】コインの購入
        AHGPurchase.purchaseCoinFlow(productId, new AHGPurchase.Callback<Map<String, PurchaseInfo>>() {
            // The matching PurchaseInfo goes to purchaseCallback, and then the coin page info is
            // reloaded through the same callback; the caller's onSuccess therefore receives the
            // refreshed page JSON, not the purchase itself.
            @Override
            public void onSuccess(final Map<String, PurchaseInfo> result) {
                // Both the listener and the map must be non-null for the notification; the reload
                // below runs either way.
                if (purchaseCallback != null && result != null) {
                    // In debug builds an entry under android.test.purchased takes priority;
                    // otherwise the entry for productId is sent, which is null if the map has no
                    // such key.
                    if (AHGConfig.isDebug() && result.get("android.test.purchased") != null) {
                        purchaseCallback.onSuccessPurchase(result.get("android.test.purchased"));
                    } else {
                        purchaseCallback.onSuccessPurchase(result.get(productId));
                    }
                }
                // 購入が完了したら、最新のコイン購入ページ情報を取得して画面更新する
                AHGMainActivity.isReloadingCoinPageInfo = true;
                // Reload errors reach callback.onFailure, so a completed purchase can still end in
                // the caller's onFailure.
                getCoinPageInfo(callback);
            }

            @Override
            public void onFailure(AHGPurchaseException e) {
                LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.startPurchaseFlow()."
                        + "\u3000" + e.getMessage());
                // 生年月日の入力が必要な場合
                if (40003 == e.getErrorCode()
                        && "INPUT".equals(e.getMessage())) {
                    // Taken only for error code 40003 with the exact message INPUT; the exception
                    // is wrapped with BIRTHDAY_INPUT as its message so callers can detect this
                    // case through getMessage(), and this branch leaves isRetriedSuccess
                    // unchanged.
                    callback.onFailure(new Exception(AHGGamePurchase.BIRTHDAY_INPUT, e));
                }
                // 失敗したらリトライ処理の成功フラグリセット、及び失敗のcallbackを返す
                else {
                    isRetriedSuccess = false;
                    callback.onFailure(e);
                }
            }

            @Override
            public void onCancel() {
                LogUtil.w(TAG, "AHGPurchase.purchaseCoinFlow() onCancel");
                // キャンセル時もリトライ処理の成功フラグリセット、及びキャンセルのcallbackを返す
                isRetriedSuccess = false;
                // A cancel reaches the caller here, unlike the other API methods, where cancel is
                // only logged.
                callback.onCancel();
            }
        });
    }

    /**
     * コイン購入ページに表示する情報を取得するAPIをコールする
     * 
     * @param callback コールバック 成功時{@link org.json.JSONObject}
     */
    static void getCoinPageInfo(final Callback callback) {
        // AHGPurchaseにParrotIDのAuthInfoをセットする
        setParrotAuthInfo();

        // 【AHGPurchaseフロー】ユーザのアカウント状態を取得する
        AHGPurchase.getAccountStatus(new AHGPurchase.Callback<Balance>() {
            // The product list is requested only after the balance arrives, so both results end up
            // in one JSON; a failure in either step goes to onFailure, while a cancel in either
            // step calls nothing on the callback.
            @Override
            public void onSuccess(final Balance balance) {

                // 【AHGPurchaseフロー】プロダクト一覧の取得
                AHGPurchase.getProductList(new AHGPurchase.Callback<ProductInfo>() {
                    @Override
                    public void onSuccess(ProductInfo productInfo) {
                        LogUtil.d(TAG, "getCoinPageInfo() AHGPurchase.getProductList()#onSuccess() : productInfo = " + productInfo.toString());

                        JSONObject json = new JSONObject();
                        try {
                            // totalBalance sums the purchased, earned and additional balances; for
                            // example 100 purchased, 20 earned and 5 additional give 125, while
                            // purchasedBalance below reports 105 and earnedBalance 20.
                            int puchasedAndAdditionalBalance = balance.getPurchasedBalance() + balance.getEarnedBalance() + balance.getAdditionalBalance();
                            json.put("totalBalance", puchasedAndAdditionalBalance);
                            json.put("purchasedBalance", balance.getPurchasedBalance() + balance.getAdditionalBalance());
                            json.put("earnedBalance", balance.getEarnedBalance());
                            // プロダクト情報設定
                            Product[] products = productInfo.getProducts();
                            JSONArray jsonArray = new JSONArray();
                            // For each product, amount is paid plus earned; for example paidAmount
                            // 50 and earnedAmount 10 give amount 60.
                            for (Product product : products) {
                                JSONObject jsonObj = new JSONObject();
                                jsonObj.put("productId", product.getProductId());
                                jsonObj.put("amount", product.getPaidAmount() + product.getEarnedAmount());
                                jsonObj.put("paidAmount", product.getPaidAmount());
                                jsonObj.put("earnedAmount", product.getEarnedAmount());
                                jsonObj.put("priceJPY", product.getPriceJPY());
                                jsonArray.put(jsonObj);
                            }
                            json.put("productList", jsonArray);

                            // キャンペーン情報設定
                            Campaign campaigns = productInfo.getCampaign();
                            // A new array holds the campaigns; enabledCampaigns is always written,
                            // and it is empty when getCampaigns() returns null.
                            jsonArray = new JSONArray();
                            json.put("bannerUrl", campaigns.getBannerUrl());
                            json.put("bannerSuppText", campaigns.getBannerSuppText());
                            json.put("primaryCampaignMessage", campaigns.getPrimaryCampaignMessage());

                            // campaignが設定されていれば配列に設定
                            if (campaigns.getCampaigns() != null) {
                                Campaign.CampaignContent[] campaignContents = campaigns.getCampaigns();
                                for (Campaign.CampaignContent content : campaignContents) {
                                    JSONObject jsonObj = new JSONObject();
                                    jsonObj.put("campaignId", content.getCampaignId());
                                    jsonObj.put("campaignName", content.getCampaignName());
                                    jsonObj.put("campaignMessage", content.getCampaignMessage());
                                    // Builds a nested JSONObject from the map's entries.
                                    jsonObj.put("bonusAmountMap", new JSONObject(content.getBonusAmountMap()));
                                    jsonArray.put(jsonObj);
                                }
                            }
                            json.put("enabledCampaigns", jsonArray);

                        } catch (JSONException e) {
                            // A JSONException skips the success call, so on this path the caller
                            // gets exactly one of onFailure or onSuccess.
                            LogUtil.e(TAG, e.getMessage(), e);
                            // エラーが発生したら、呼び出し元に渡す
                            callback.onFailure(e);
                            return;
                        }
                        // そうでなければ成功のSuccessを渡す
                        callback.onSuccess(json);
                    }

                    @Override
                    public void onFailure(AHGPurchaseException e) {
                        LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.getProductList()."
                                + "\u3000" + e.getMessage());
                        // エラーが発生したら、呼び出し元に渡す
                        callback.onFailure(e);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is only logged; the caller's callback is never invoked on this
                        // path.
                        LogUtil.w(TAG, "AHGPurchase.getProductList() onCancel");
                        // 特に対処しない
                    }
                });
            }

            @Override
            public void onFailure(AHGPurchaseException e) {
                LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.getAccountStatus()."
                        + "\u3000" + e.getMessage());
                // エラーが発生したら、呼び出し元に渡す
                callback.onFailure(e);
            }

            @Override
            public void onCancel() {
                LogUtil.w(TAG, "AHGPurchase.getAccountStatus() onCancel");
                // 特に対処しない
            }
        });
    }

    /**
     * パロットコインの残高を取得する
     */
    static void getParrotBalance(final Callback callback) {
        // AHGPurchaseにParrotIDのAuthInfoをセットする
        setParrotAuthInfo();

        // 【AHGPurchaseフロー】ユーザのアカウント状態を取得し、コインの残高を取得する
        AHGPurchase.getAccountStatus(new AHGPurchase.Callback<Balance>() {
            // Reports the same purchasedBalance (purchased plus additional) and earnedBalance as
            // getCoinPageInfo, but no totalBalance.
            @Override
            public void onSuccess(final Balance balance) {
                try {

                    // 成功したらbalanceを設定
                    JSONObject json = new JSONObject();
                    json.put("purchasedBalance", balance.getPurchasedBalance() + balance.getAdditionalBalance());
                    json.put("earnedBalance", balance.getEarnedBalance());
                    // 呼び出し元にsuccessを返す
                    callback.onSuccess(json);

                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    // エラーが発生したら、呼び出し元に渡す
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(AHGPurchaseException e) {
                LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.getAccountStatus()."
                        + "\u3000" + e.getMessage());
                // エラーが発生したら、呼び出し元に渡す
                callback.onFailure(e);
            }

            @Override
            public void onCancel() {
                LogUtil.w(TAG, "AHGPurchase.getAccountStatus() onCancel");
                // 特に対処しない
            }
        });
    }

    /**
     * 期間限定ポイントのパロットコインへの交換を行う
     * DekaGraphセットアップ済みの時のみ使用可能
     */
    static void exchangeCoin(final Callback callback) {
        // AHGPurchaseにParrotIDとAmebaIDのAuthInfoをセットする
        setDekaAuthInfo();

        // 【AHGPurchaseフロー】ユーザの期間限定ポイントをパロットコインへ変換する
        AHGPurchase.exchangeCoin(new AHGPurchase.Callback<Exchange>() {
            // setDekaAuthInfo may already have thrown IllegalStateException before this call was
            // made; on success only the paid and earned amounts are passed on.
            @Override
            public void onSuccess(final Exchange exchange) {
                try {
                    // 成功したらexchangeを設定
                    JSONObject json = new JSONObject();
                    json.put("paidAmount", exchange.getPaidAmount());
                    json.put("earnedAmount", exchange.getEarnedAmount());
                    // 呼び出し元にsuccessを返す
                    callback.onSuccess(json);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    // エラーが発生したら、呼び出し元に渡す
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(AHGPurchaseException e) {
                LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.exchangeCoin()."
                        + "\u3000" + e.getMessage());
                // エラーが発生したら、呼び出し元に渡す
                callback.onFailure(e);
            }

            // As in the other API methods, a cancel sends nothing to the caller.
            @Override
            public void onCancel() {
                LogUtil.w(TAG, "AHGPurchase.exchangeCoin() onCancel");
                // 特に対処しない
            }
        });
    }

    /**
     * パロットコイン利用のために、生年月日情報をサーバーに登録する
     * 
     * @param birthday 生年月日の文字列
     * @param callback コールバック
     */
    static void registerUserBirthday(String birthday, final Callback callback) {
        // AHGPurchaseにParrotIDのAuthInfoをセットする
        setParrotAuthInfo();
        // 【AHGPurchaseフロー】ユーザの生年月日を登録する
        AHGPurchase.registerBirthday(birthday, new AHGPurchase.Callback<String>() {
            // This parameter shadows the method's birthday argument, so the JSON holds the string
            // the library returns, not the one that was sent.
            @Override
            public void onSuccess(String birthday) {
                try {
                    // 生年月日入力の成功情報を返す
                    JSONObject json = new JSONObject();
                    json.put("birthday", birthday);
                    callback.onSuccess(json);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    // エラーが発生したら、呼び出し元に渡す
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(AHGPurchaseException e) {
                LogUtil.e(TAG, "AHGPurchaseException occurred in AHGPurchase.registerBirthday()."
                        + "\u3000" + e.getMessage());
                // エラーが発生したら、呼び出し元に渡す
                callback.onFailure(e);
            }

            @Override
            public void onCancel() {
                LogUtil.w(TAG, "AHGPurchase.registerBirthday() onCancel");
                // 特に対処しない
            }
        });
    }

    /**
     * 課金ライブラリの初期化処理を行う。
     */
    static void startSetup() {
        // AHGPurchaseにParrotIDのAuthInfoをセットする
        setParrotAuthInfo();
        // Setup starts after the Parrot auth info is set; if mContext is null, setup still starts,
        // but this call sets no auth info.
        AHGPurchase.startSetup();
    }

    /**
     * 価格表示のために
     * skuDetailsに「￥xxxx」の形式で入っているpriceから、xxxxの部分のみを返す
     *
     * @param info skuDetails
     * @return 純粋な購入金額のString
     */
    public static String getPriceFromSkuDetail(PurchaseInfo info) {
        // An empty string is returned for a null info and for any price that fails the checks
        // below.
        String ret = "";
        if (info != null) {
            String price = info.getPrice();
            try {
                price = price.replace("\uffe5", "");
                price = price.replace(",", "");
                // The parsed value is discarded, and the call only rejects text that is not a
                // plain integer; a null price also lands in the catch, through the replace call
                // above.
                Integer.parseInt(price);
            } catch (Exception e) {
                LogUtil.e(TAG, "getPriceFromSkuDetail() Conversion Error", e);
                return ret;
            }
            LogUtil.d(TAG, "getPriceFromSkuDetail() : price=" + price);
            // The digits-only string is returned, not the parsed number, so leading zeros would be
            // kept.
            ret = price;
        }
        return ret;
    }

    /**
     * 各種 AHGPurchaseのAPIをcallする際に渡すcallback
     */
    public static interface Callback {

        /**
         * API実行成功
         * 
         * @param response JSONObject
         */
        public void onSuccess(JSONObject response);

        /**
         * API実行失敗
         * 
         * @param e 例外
         */
        public void onFailure(Exception e);

        /**
         * API実行キャンセル
         */
        public void onCancel();
    }
}
