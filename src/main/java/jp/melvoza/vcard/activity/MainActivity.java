/*
 * Configures the shared game web activity for this app. It hands the base class the app's
 * migration page URLs, turns API, login and token errors into a restart of StartPageActivity that
 * carries optional error title and message extras, and handles a few JavaScript bridge methods. It
 * builds a five-button footer the first time it is needed and keeps the button fields for enabling
 * and disabling. The wanted footer visibility is remembered in visibleFooterLayout and reapplied
 * on focus changes and page loads, and everything is dropped in onDestroy. It also sets up the
 * looping loading animation, sends purchase analytics, opens some URLs outside the app and adds an
 * AS_USER_CHECK cookie for the game domains.
 */
package jp.melvoza.vcard.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvoria.android.sdk.common.Solvoria;
import com.solvoria.android.sdk.common.Config;

import java.util.List;

import jp.melvoza.game.android.ahg.activity.AHGGamePurchase;
import jp.melvoza.game.android.ahg.activity.AHGMainActivity;
import jp.melvoza.game.android.ahg.api.AHGApiException;
import jp.melvoza.game.android.ahg.api.CaBaseApi;
import jp.melvoza.game.android.ahg.base.activity.GameWebView;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.analytics.FirebaseAnalyticsManager;
import jp.melvoza.game.android.ahg.base.analytics.GoogleAnalyticsManager;
import jp.melvoza.game.android.ahg.base.api.NativeApi;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.DebugEnableUtil;
import jp.melvoza.game.android.ahg.base.util.ImageUtil;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.android.purchase.result.PurchaseInfo;
import jp.melvoza.vcard.R;
import jp.melvoza.vcard.application.AppCustomApplication;
import jp.melvoza.vcard.util.GfUrlUtil;
import jp.melvoza.vcard.util.Util;
import jp.co.cyberagent.base.deka.DekaGraph;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MainActivity extends AHGMainActivity {

    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "MainActivity";

    /**
     * Category and action labels for the analytics events that the footer button listeners send
     * through GoogleAnalyticsManager.gaTracking.
     */
    private static final String GA_CATEGORY_FOOTER = "フッター";
    private static final String GA_ACTION_BACK = "戻るボタン押下";
    private static final String GA_ACTION_RELOAD = "リロードボタン押下";
    private static final String GA_ACTION_MYPAGE = "マイページボタン押下";
    private static final String GA_ACTION_COIN = "ガルフレコイン購入ボタン押下";
    private static final String GA_ACTION_SETTING = "設定ボタン押下";

    /**
     * Offsets used by purchasedCoinBalanceRefresh: the web view is scrolled by -1 and then by +1,
     * so its final position is where it started.
     */
    private static final int SCROLL_Y_PLUS_FOR_REFRESH = 1;
    private static final int SCROLL_Y_MINUS_FOR_REFRESH = -1;

    /**
     * Footer buttons stay null until getFooterLayout inflates the footer, and onDestroy sets them
     * back to null, so every use outside their own listeners checks for null first.
     */
    private View backBtn = null;
    private View reloadBtn = null;
    private View homeBtn = null;
    private View coinBtn = null;
    private View settingBtn = null;

    /**
     * Last requested footer visibility. It is stored even before the footer exists so that
     * onWindowFocusChanged can apply it later, and it is reset to true in onDestroy.
     */
    private boolean visibleFooterLayout = true;
    private LinearLayout footerLayout = null;
    /**
     * Built when the activity is constructed on the main thread, so its delayed runnables in
     * purchasedCoinBalanceRefresh run on the UI thread.
     */
    private Handler handler = new Handler();

    public MainActivity() {
        super();
    }

    protected List<String> getClearHistoryUrlList() {
        return GfUrlUtil.HTML_START_PAGE_LIST;
    }

    /**
     * Each migration page getter builds its URL by passing a fixed relative path to
     * GfUrlUtil.getMigrationUrl and returns it to the base class.
     */
    @Override
    protected String getFirstBootUrl() {
        return GfUrlUtil.getMigrationUrl("/app/migration-term-confirmation.html");
    }

    @Override
    protected String getAlreadyPlayingUserUrl() {
        return GfUrlUtil.getMigrationUrl("/app/migration-information.html");
    }

    @Override
    protected String getAuthStartUpUrl() {
        return GfUrlUtil.getMigrationUrl("/app/migration-start.html");
    }

    @Override
    protected String getMelvozaMigrattionCompleteUrl() {
        return GfUrlUtil.getMigrationUrl("/app/migration-complete.html");
    }

    @Override
    protected String getMelvozaMigrattionCompleteRefundUrl() {
        return GfUrlUtil.getMigrationUrl("/app/migration-complete-for-refund-login.html");
    }

    @Override
    protected String getGameBackupMelvozaMigrationSuccessUrl() {
        return GfUrlUtil.getMigrationUrl("/app/migration-setting-complete.html");
    }

    @Override
    protected String getGameBackupMelvozaMigrationFailureUrl() {
        return GfUrlUtil.getMigrationUrl("/app/migration-setting-failed.html");
    }

    @Override
    protected void onErrorAHGApiIllegalState(AHGApiException error) {
        // A null error is still reported, with a null status in the text, so the non-fatal report
        // is never skipped.
        if (error == null) {
            CrashReportManager.sendLogNonFatalException("onErrorAHGApiIllegalState : IllegalState : status = null");
        } else {
            CrashReportManager.sendLogNonFatalException("onErrorAHGApiIllegalState : IllegalState : status = " + error.getStatus());
        }
    }

    @Override
    protected void onErrorAHGApiRedirect(AHGApiException error) {
        // The error must not be null here. Its message code is used as the target URL of the
        // redirect.
        String url = error.getMessageCode();
        // With a usable URL and a live web view, the blind is lifted and the page loads in place.
        // Otherwise the user goes back to the start page.
        if (!TextUtils.isEmpty(url) && getGameWebView() != null) {
            setBlindView(false);
            getGameWebView().loadUrl(url);
            return;
        }
        String messageString = getResources().getString(R.string.authErrorMessageRedirectLogin);
        // If the redirect-login message resource is empty, the restart carries no error extras at
        // all.
        if (TextUtils.isEmpty(messageString)) {
            backToStartPage();
        } else {
            backToStartPage(R.string.errorTitle, messageString);
        }
    }

    @Override
    protected void onErrorAHGApiNoResponse(AHGApiException error) {
        // The message id goes through as a resource id. An id of 0 leaves that extra out.
        backToStartPage(R.string.errorTitle, error.getMessageId());
    }

    @Override
    protected void onErrorAHGApiMaintenance(AHGApiException error) {
        // The message code goes through as the message string, so a maintenance screen can show
        // both the id-based text and the server text.
        backToStartPage(R.string.maintenanceDefaultTitle, error.getMessageId(), error.getMessageCode());
    }

    @Override
    protected void onErrorAHGApiOther(AHGApiException error) {
        // The message is the generic failure text, replaced by the error's own resource when its
        // id is non-zero, and then used as a format string when a code exists. For example, a
        // resource "Error %s" with code "E12" gives "Error E12".
        String message = getResources().getString(R.string.messageFailedOtherError);
        if (error != null) {
            if (error.getMessageId() != 0) {
                message = getResources().getString(error.getMessageId());
            }
            if (!TextUtils.isEmpty(error.getMessageCode())) {
                message = String.format(message, error.getMessageCode());
            }
        }
        backToStartPage(R.string.errorTitle, message);
    }

    @Override
    protected void checkUserTokenFailureNotFoundError() {
        backToStartPage(R.string.errorTitle, R.string.authErrorMessageStartUserNotFound);
    }

    @Override
    protected void checkUserTokenFailureError() {
        backToStartPage(R.string.errorTitle, R.string.authErrorMessageUserCheckFail);
    }

    @Override
    protected void showLoginResponseError() {
        backToStartPage(R.string.errorTitle, R.string.messageFailedGetToken);
    }

    @Override
    protected void showLoginResponseError(JSONObject jsonObject) {
        // optString returns the "" default when "redirect" is missing, which sends control to the
        // generic error below.
        final String url = jsonObject.optString("redirect", "");
        if (!TextUtils.isEmpty(url) && getGameWebView() != null) {
            // The load is posted to the main looper because WebView must be used on the UI thread.
            // The web view is checked again because it may be gone by the time the runnable runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (getGameWebView() != null) {
                        getGameWebView().loadUrl(url);
                        setBlindView(false);
                    }
                }
            });
            return;
        }
        showLoginResponseError();
    }

    @Override
    protected boolean subclassNativeJsBridge(String method, JSONObject params, final int callbackId) {
        // Returning true marks the bridge method as handled here. Any other name returns false.
        LogUtil.d(TAG, "GF@ subclassNativeJsBridge() START!!! method=" + method + ", params=" + params);
        // 引き継ぎユーザ用
        if (method.equals("agreeWithTerms")) {
            // The login counts as valid only when DekaGraph is initialized and Solvoria holds an
            // OAuth token that is unexpired, has a non-empty access token and has a non-empty
            // login user id.
            boolean isLoginParrot = false;
            if (CaBaseApi.isInitializedDekaGraph()) {
                Solvoria solvoria = DekaGraph.to();
                isLoginParrot = solvoria.hasOAuthToken()
                        && !solvoria.getOAuthToken().isExpired()
                        && !TextUtils.isEmpty(solvoria.getOAuthToken().getAccessToken())
                        && !TextUtils.isEmpty(solvoria.getLoginUserId())
                        ;
            }

            if (isLoginParrot) {
                // Loginの続き
                loginParrotMelvozaMigration();
            } else {
                // トークンが無効な場合はstartUpPageへ遷移する
                loadStartUpUrl();
            }
            return true;

        } else if (method.equals("backToInitialPage")) {
            backToStartPage();
            return true;

        } else if (method.equals("backToSettings")) {
            // Unlike the error handlers, this branch and the next one use getGameWebView() without
            // a null check.
            getGameWebView().loadUrl(GfUrlUtil.getSiteUrl("/native-app/setting"));
            return true;

        } else if (method.equals("backToProductList")) {
            AHGGamePurchase.loadPurchaseStartPage(getGameWebView());
            return true;

        } else if (method.equals("mailToSupport")) {
            // Opens a mail to the inquiry address, passing the app name string as the second
            // value.
            Util.sendMail(this
                    , getString(R.string.inquiryMailAddress)
                    , getString(R.string.app_name)
            );
            return true;

        } else {
            return false;
        }
    }

    /**
     * 認証開始URLを表示する。
     */
    private void loadStartUpUrl() {
        // Loads the migration start page returned by getAuthStartUpUrl.
        getGameWebView().loadUrl(getAuthStartUpUrl());
    }

    /**
     * HOME画面へ戻る
     * StartPageActivityを表示する。
     */
    private void backToStartPage() {
        backToStartPage(0, 0, null);
    }

    private void backToStartPage(int titleId, int messageId) {
        backToStartPage(titleId, messageId, null);
    }

    private void backToStartPage(int titleId, String messageString) {
        backToStartPage(titleId, 0, messageString);
    }

    /**
     * Every other backToStartPage overload ends here. Each extra is added only when its value is
     * non-zero or non-empty, so backToStartPage() sends no extras. CLEAR_TOP clears the activities
     * above an existing StartPageActivity, and finish() closes this activity as well.
     */
    private void backToStartPage(int titleId, int messageId, String messageString) {
        final Intent intent = new Intent(getApplication(), StartPageActivity.class);
        if (titleId != 0) {
            intent.putExtra("START_PAGE_INTENT_ERROR_MESSAGE_TITLE", getString(titleId));
        }
        if (messageId != 0) {
            intent.putExtra("START_PAGE_INTENT_ERROR_MESSAGE_ID", messageId);
        }
        if (messageString != null && !messageString.isEmpty()) {
            intent.putExtra("START_PAGE_INTENT_ERROR_MESSAGE", messageString);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void errorRestart() {
        LogUtil.d(TAG, "GF@ errorRestart() START!!!");
        backToStartPage();
    }

    @Override
    protected void onErrorLogin() {
        // A failed login goes back to the first boot page, the migration terms confirmation,
        // rather than to the start page.
        loadFirstBootUrl();
    }

    /**
     * The header and sidebar do not exist in this app: their getters return null and their enable
     * and visibility hooks do nothing.
     */
    @Override
    protected LinearLayout getHeaderLayout() {
        return null;
    }

    @Override
    protected void setEnableHeaderButton(boolean enable) {
    }

    @Override
    protected void setVisibilityHeaderButton(boolean visible) {
    }

    @Override
    protected View getSideBarView() {
        return null;
    }

    @Override
    protected void setEnableSidebarButton(boolean enable) {
    }

    @Override
    protected void setVisibilitySidebarButton(boolean visible) {
    }

    @Override
    protected void setEnableFooterButton(boolean enable) {
        if (backBtn != null) {
            backBtn.setEnabled(enable);
        }
        if (reloadBtn != null) {
            reloadBtn.setEnabled(enable);
        }
        if (homeBtn != null) {
            homeBtn.setEnabled(enable);
        }
        if (coinBtn != null) {
            coinBtn.setEnabled(enable);
        }
        if (settingBtn != null) {
            settingBtn.setEnabled(enable);
        }
    }

    @Override
    protected void setVisibilityFooterButton(boolean visible) {
        LogUtil.d(TAG, "GF@ setVisibilityFooterButton() enable=" + visible);
        // The request is stored before the checks, so a call made before the footer exists still
        // takes effect on the next onWindowFocusChanged.
        visibleFooterLayout = visible;
        // isVisibleFooterLayout reports false when the footer has not been built, so a hide
        // request at that point returns here.
        if (isVisibleFooterLayout() == visible) {
            return;
        }

        if (visible) {
            footerLayout.setVisibility(View.VISIBLE);
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void switchToolBarHidden(boolean isHidden) {
        super.switchToolBarHidden(isHidden);
        // The footer follows the toolbar: hiding the toolbar hides the footer.
        setVisibilityFooterButton(!isHidden);
    }

    private boolean isVisibleFooterLayout() {
        return footerLayout != null
                && footerLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void refreshedWebView(GameWebView gameWebView) {
    }

    @Override
    protected boolean hasRestrictFunction() {
        return false;
    }

    @Override
    protected void restrictedList(List<String> restrictList) {
        LogUtil.d(TAG, "GF@ restrictedList() START.");
        // A null or empty list returns at once. Otherwise the names are only logged, and only in
        // debug builds.
        if (restrictList == null || restrictList.size() == 0) {
            return;
        }
        if (Config.IS_DEBUG) {
            for (String restrictName : restrictList) {
                LogUtil.d(TAG, "GF@ restrictedList() : restrictName=" + restrictName);
            }
        }
    }

    @Override
    protected void restrictFailed(int statusCode) {
        LogUtil.d(TAG, "GF@ restrictFailed() : checkFunctionRestriction() is Failed. statusCode=" + statusCode);
    }

    @Override
    protected void onLoginParrotNewEntry() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "GF@ GameActivity -> onCreate()");
        super.onCreate(savedInstanceState);
        // The loading animation is built first. The purchase callback is then put in a static
        // field of AHGGamePurchase, replacing any earlier one, and on success it sends analytics
        // before nudging the web view.
        generateLoadingImage();


        AHGGamePurchase.purchaseCallback = new AHGGamePurchase.PurchaseCallback() {

            @Override
            public void onSuccessPurchase(PurchaseInfo info) {
                processAfterPurchaseLogic(info);
                purchasedCoinBalanceRefresh();
            }
        };
    }

    private void generateLoadingImage() {
        // The blind view is emptied first, so building the animation again does not stack loading
        // views.
        final RelativeLayout blindView = (RelativeLayout) findViewById(R.id.blindView);
        blindView.removeAllViews();
        final RelativeLayout loadingView = (RelativeLayout)getLayoutInflater().inflate(R.layout.loading_view, null);
        final float magnification = ImageUtil.getImageMagnification(this, "loading_1");
        float dens = getResources().getDisplayMetrics().density;
        // All six frames use one scale derived from loading_1. For example, a magnification of 6
        // on a density-3 screen gives 6 / 3 / 4 = 0.5.
        final float mag = magnification / dens / 4;
        final BitmapDrawable anim1 = new BitmapDrawable(getResources(), ImageUtil.resizeBitmapByMagnification(this, "loading_1", mag));
        final BitmapDrawable anim2 = new BitmapDrawable(getResources(), ImageUtil.resizeBitmapByMagnification(this, "loading_2", mag));
        final BitmapDrawable anim3 = new BitmapDrawable(getResources(), ImageUtil.resizeBitmapByMagnification(this, "loading_3", mag));
        final BitmapDrawable anim4 = new BitmapDrawable(getResources(), ImageUtil.resizeBitmapByMagnification(this, "loading_4", mag));
        final BitmapDrawable anim5 = new BitmapDrawable(getResources(), ImageUtil.resizeBitmapByMagnification(this, "loading_5", mag));
        final BitmapDrawable anim6 = new BitmapDrawable(getResources(), ImageUtil.resizeBitmapByMagnification(this, "loading_6", mag));
        final AnimationDrawable animationDrawable = new AnimationDrawable();
        // Six frames of 150 ms each, looping because one-shot is off, make a 900 ms cycle.
        animationDrawable.addFrame(anim1, 150);
        animationDrawable.addFrame(anim2, 150);
        animationDrawable.addFrame(anim3, 150);
        animationDrawable.addFrame(anim4, 150);
        animationDrawable.addFrame(anim5, 150);
        animationDrawable.addFrame(anim6, 150);
        animationDrawable.setOneShot(false);
        final ImageView loadingImageView = (ImageView) loadingView.findViewById(R.id.loadingViewFio);

        loadingImageView.setImageDrawable(animationDrawable);

        blindView.addView(loadingView.findViewById(R.id.loadingView));

        // Stopping before starting makes start() begin the cycle even if the drawable was already
        // marked as running.
        animationDrawable.stop();
        animationDrawable.start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the stored footer state whenever the window gains or loses focus.
        setVisibilityFooterButton(visibleFooterLayout);
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "GF@ onResume()");
        super.onResume();
        // The debug URL bar follows the stored flag each time the activity resumes.
        showDebugURL();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Dropping the views means a later getFooterLayout call inflates a new footer and binds
        // new buttons.
        super.onDestroy();

        footerLayout = null;
        backBtn = null;
        reloadBtn = null;
        homeBtn = null;
        coinBtn = null;
        settingBtn = null;

        visibleFooterLayout = true;
    }

    protected void processAfterPurchaseLogic(PurchaseInfo purchaseInfo) {
        LogUtil.d(TAG, "GF@ processAfterPurchaseLogic() START. purchaseInfo=" + purchaseInfo);
        if (purchaseInfo != null) {
            // No event is sent without a price. The price string must be numeric, because
            // Double.valueOf throws NumberFormatException otherwise.
            final String price = AHGGamePurchase.getPriceFromSkuDetail(purchaseInfo);
            if (TextUtils.isEmpty(price)) {
                return;
            }

            Bundle params = new Bundle();
            final double priceDouble = Double.valueOf(price);
            params.putDouble("value", priceDouble);
            // The currency is always sent as JPY, whatever the SKU's own currency is.
            params.putString("currency", "JPY");
            FirebaseAnalyticsManager.setFirebaseAnalyticsEventLog(this, "ecommerce_purchase", params);
        }
    }

    @Override
    protected void processInBootStrap() {
        LogUtil.d(TAG, "GF@ processInBootStrap() START. ");
        super.processInBootStrap();
    }

    @Override
    protected void processInTutorialFinished() {
        LogUtil.d(TAG, "GF@ processInTutorialFinished() START. ");
        super.processInTutorialFinished();
    }

    @Override
    protected boolean isWebProgressBarEnable() {
        return true;
    }

    @Override
    protected int getWebProgressBarHeight() {
        // 3 dp in pixels from the system display metrics. On a density-2 screen the bar is 6 px
        // high.
        return (int) (3 * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected int getWebProgressBarColor() {
        // ARGB color value with full alpha.
        return 0xFFFF66CC;
    }

    @Override
    protected void afterOnPageStarted(WebView view, String url, final Bitmap favicon) {
        if (getGameWebView() == null) {
            return;
        }

        // イベントCGのダウンロードリンクの場合は外部アプリで開く。
        if (StringUtils.startsWithIgnoreCase(url, "http://static.game.example/vcard/ratio20/images/scenario/eventcg/download/android")) {
            getGameWebView().loadUrl(GfUrlUtil.getSiteUrl("/scenario"));
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    protected void afterOnPageFinished(WebView view, String url) {
        LogUtil.d(TAG, "GF@ afterOnPageFinished() url=" + url);
        // Header and footer are hidden on the refund pages, the refund-login migration page, a
        // login page while the user is not logged in, and pages that disable the menu. On any
        // other page they are shown only when the user is logged in.
        if (url.contains(GameSetting.CLOSE_REFUND_PAGE)
                || url.contains(GameSetting.CLOSE_REFUND_LOGIN_PAGE)
                || url.contains(GameSetting.CLOSE_REFUND_END_PAGE)
                || url.contains("/app/migration-complete-for-refund-login.html")
                || (isLoginPage(url)
                        && !AHGUserData.isAlreadyLogin(getApplicationContext()))
                || isPageDisableMenu(url)
                ) {
            setVisibilityHeaderButton(false);
            setVisibilityFooterButton(false);
        } else {
            setVisibilityHeaderButton(AHGUserData.isAlreadyLogin(getApplicationContext()));
            setVisibilityFooterButton(AHGUserData.isAlreadyLogin(getApplicationContext()));
        }

        // Back is enabled exactly when the web view has history to go back to.
        if (backBtn != null) {
            if (getGameWebView().canGoBack()) {
                backBtn.setEnabled(true);
            } else {
                backBtn.setEnabled(false);
            }
        }
    }

    @Override
    protected boolean enableBackKeyAnimation() {
        return true;
    }

    @Override
    protected LinearLayout getFooterLayout() {
        // The footer is inflated once with no parent and kept. Buttons 1 to 5 are coin purchase,
        // back, reload, my page and settings. Each click logs an analytics event with the current
        // path and then acts on the web view.
        if (footerLayout == null) {
            footerLayout = (LinearLayout) ((LinearLayout) getLayoutInflater().inflate(R.layout.footer, null)).findViewById(R.id.footerLayout);
            coinBtn = footerLayout.findViewById(R.id.footerLinkButton1);
            coinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsManager.gaTracking(GA_CATEGORY_FOOTER, GA_ACTION_COIN, Util.getPath(getGameWebView()));
                    getGameWebView().loadUrl(GfUrlUtil.FOOTER_LINK_BUYCOIN);
                }
            });
            backBtn = footerLayout.findViewById(R.id.footerLinkButton2);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsManager.gaTracking(GA_CATEGORY_FOOTER, GA_ACTION_BACK, Util.getPath(getGameWebView()));
                    getGameWebView().goBackWithAnimate();
                }
            });
            reloadBtn = footerLayout.findViewById(R.id.footerLinkButton3);
            reloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsManager.gaTracking(GA_CATEGORY_FOOTER, GA_ACTION_RELOAD, Util.getPath(getGameWebView()));
                    // Any load in progress is stopped before the reload starts.
                    getGameWebView().stopLoading();
                    getGameWebView().reload();
                }
            });
            homeBtn = footerLayout.findViewById(R.id.footerLinkButton4);
            homeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsManager.gaTracking(GA_CATEGORY_FOOTER, GA_ACTION_MYPAGE, Util.getPath(getGameWebView()));
                    getGameWebView().loadUrl(GfUrlUtil.getSiteUrl("/mypage"));
                }
            });
            settingBtn = footerLayout.findViewById(R.id.footerLinkButton5);
            settingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoogleAnalyticsManager.gaTracking(GA_CATEGORY_FOOTER, GA_ACTION_SETTING, Util.getPath(getGameWebView()));
                    getGameWebView().loadUrl(GfUrlUtil.getSiteUrl("/native-app/setting"));
                }
            });
            settingBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press flips the stored debug URL flag (default false) and applies it
                    // to the debug bar at once.
                    final boolean isEnableDebugURL = !DebugEnableUtil.getEnable(getApplicationContext(), DebugEnableUtil.KEY_DEBUG_URL, false);
                    DebugEnableUtil.setEnable(getApplicationContext(), isEnableDebugURL, DebugEnableUtil.KEY_DEBUG_URL);
                    showDebugURL();
                    return true;
                }
            });
        }

        return footerLayout;
    }

    /**
     * 別アプリで開くかどうかを判定
     */
    @Override
    protected boolean needsOpenWithBrowser(String url) {
        // The URL opens outside the app if the base class requires it or if it matches NativeApi's
        // black list.
        return super.needsOpenWithBrowser(url)
                || jp.melvoza.game.android.ahg.base.util.Util.isInclude(url, NativeApi.getBlackList())
                ;
    }

    @Override
    protected boolean subclassShouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.d(TAG, "GF@ subclassShouldOverrideUrlLoading() : Start URL : " + url);
        // True reports the URL as handled after it has been passed to an external app through
        // ACTION_VIEW.
        if (needsOpenWithBrowser(url)) {
            LogUtil.d(TAG, "GF@ subclassShouldOverrideUrlLoading() : Start Browser URL : " + url);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return false;
    }

    private void showDebugURL() {
        // debugLinearLayout belongs to the base class and is checked for null before use.
        if (debugLinearLayout != null) {
            if (DebugEnableUtil.getEnable(getApplicationContext(), DebugEnableUtil.KEY_DEBUG_URL, false)) {
                debugLinearLayout.setVisibility(View.VISIBLE);
            } else {
                debugLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * BGMとSEの有効無効を切り替える。
     */
    @Override
    protected void switchBgmSeEnable(boolean enable) {
        LogUtil.d(TAG, "GF@ switchBgmSeEnable() : enable=" + enable);
        // SE and BGM are always switched together to the same value, and then the application-wide
        // BGM controller follows.
        SoundEnableUtil.setSoundEnable(this, enable, SoundEnableUtil.KEY_SE);
        SoundEnableUtil.setSoundEnable(this, enable, SoundEnableUtil.KEY_BGM);
        if (enable) {
            AppCustomApplication.bgmController.enableBGM();
        } else {
            AppCustomApplication.bgmController.disableBGM();
        }
    }

    private void purchasedCoinBalanceRefresh() {
        // Does nothing on API 19 and below.
        if (Build.VERSION.SDK_INT <= 19) {
            return;
        }
        // Both runnables have the same 500 ms delay, so they run in the order they were posted: up
        // one pixel, then down one pixel. getGameWebView() is used here without a null check.
        handler.postDelayed(new Runnable() {
            public void run() {
                WebView webView = getGameWebView();
                webView.scrollTo(webView.getScrollX(), webView.getScrollY() + SCROLL_Y_MINUS_FOR_REFRESH);
            }
        }, 500);

        handler.postDelayed(new Runnable() {
            public void run() {
                WebView webView = getGameWebView();
                webView.scrollTo(webView.getScrollX(), webView.getScrollY() + SCROLL_Y_PLUS_FOR_REFRESH);
            }
        }, 500);

    }

    @Override
    protected void initCookie() {
        // The AS_USER_CHECK cookie is added after the base class has set up its cookies.
        super.initCookie();
        addAsUserCheckCookie();
    }

    /**
     * 遷移先のCookieに AS_USER_CHECK=0 を付加する。
     */
    public void addAsUserCheckCookie() {
        // A leading dot is added to each domain name, and both the game domain and the API domain
        // get the cookie.
        addAsUserCheckCookie("." + GameSetting.GAME_DOMAIN);
        addAsUserCheckCookie("." + GameSetting.GAME_API_DOMAIN);
    }

    /**
     * 遷移先のCookieに AS_USER_CHECK=0 を付加する。
     */
    private void addAsUserCheckCookie(final String url) {
        // A domain with no cookies gets nothing. A cookie string that already contains the name
        // anywhere, even as a substring, is left as it is, so the value is never added twice.
        final String originalCookie = CookieManager.getInstance().getCookie(url);
        if (originalCookie == null) {
            // original cookie is not found.
            return;
        }
        if (originalCookie.contains("AS_USER_CHECK")) {
            // already exists AS_USER_CHECK cookie .
            return;
        }

        // AS_USER_CHECK=0 is placed before the existing cookie string, and the result is written
        // back for the same domain.
        final String newCookie = "AS_USER_CHECK=0;" + (CookieManager.getInstance().getCookie(url));
        CookieManager.getInstance().setCookie(url, newCookie);
    }

}
