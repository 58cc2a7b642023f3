/*
 * Start screen shown after the splash: it lays out the page, optionally prepares BGM, creates a
 * notification channel, wires the buttons and shows an error dialog if the launching intent
 * carries error extras. Tapping start, guarded against repeats by isStartingNext, may fade out the
 * BGM and play the opening track, then asks AHGGameCommonApi to check the user token. A successful
 * or tolerated check opens MainActivity and finishes this screen, while other outcomes show an
 * error dialog. The cache-clear button confirms, then clears the WebView cache, the app cache and
 * the cache directory.
 */
package jp.melvoza.vcard.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;

import jp.melvoza.game.android.ahg.activity.AHGGameWebView;
import jp.melvoza.game.android.ahg.api.AHGGameCommonApi;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.analytics.CustomUncaughtExceptionHandler;
import jp.melvoza.game.android.ahg.base.analytics.GoogleAnalyticsManager;
import jp.melvoza.game.android.ahg.base.api.BaseApi;
import jp.melvoza.game.android.ahg.base.notification.FcmListenerService;
import jp.melvoza.game.android.ahg.base.notification.LocalNotificationManager;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;
import jp.melvoza.game.android.ahg.base.util.StorageUtil;
import jp.melvoza.vcard.R;
import jp.melvoza.vcard.util.BgmUtil;
import jp.melvoza.vcard.util.Util;

public class StartPageActivity extends Activity {
    private static final String TAG = "StartPageActivity";
    private Handler animHandler = new Handler();

    /**
     * Stays null when the BGM sound setting is off; every lifecycle method and the start button
     * check for null before using it.
     */
    private BgmUtil bgmUtil = null;
    /**
     * Set true on the first start tap and reset in the token-check callbacks, so taps made while a
     * transition is under way are ignored.
     */
    private boolean isStartingNext = false;

    /**
     * Extra keys under which a launching intent passes the error message text, its string resource
     * id and its title for the start-screen dialog.
     */
    static final String INTENT_EXTRA_ERROR_MESSAGE = "START_PAGE_INTENT_ERROR_MESSAGE";
    static final String INTENT_EXTRA_ERROR_MESSAGE_ID = "START_PAGE_INTENT_ERROR_MESSAGE_ID";
    static final String INTENT_EXTRA_ERROR_MESSAGE_TITLE = "START_PAGE_INTENT_ERROR_MESSAGE_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "GF@ StartPageActivity -> onCreate()");
        CustomUncaughtExceptionHandler.start(getApplicationContext());

        // メインコンテンツを表示する
        setContentView(R.layout.start_page);

         GoogleAnalyticsManager.getTracker(GoogleAnalyticsManager.TrackerName.APP_TRACKER);

        // BGM の準備
        if (SoundEnableUtil.getSoundEnable(this, SoundEnableUtil.KEY_BGM)) {
            bgmUtil = new BgmUtil(this);
            bgmUtil.createBGM();

        }

        // ステータスバー通知チャネル作成
        LocalNotificationManager.createLocalNotificationChannel("機能通知", "", getApplicationContext());

        // Must come after setContentView, since the buttons it wires are looked up in that layout
        // and findViewById would return null before it.
        setStartPageButton();

        // エラーチェックと解決誘導
        checkAndShowErrorMessage();

    }


    /**
     * Returns true when no error is found and false after showing the dialog. Example: extras with
     * id 0 and an empty message show nothing, while a non-zero id shows that resource even if
     * message text is also present.
     */
    private boolean checkAndShowErrorMessage() {
        //エラーメッセージ ID
        String title = "";
        // Zero means no resource id, matching what Bundle.getInt returns for a missing key.
        int errorMessageId = 0;
        String errorMessageString = "";

        //エラーが無い場合
        if (getIntent() == null || getIntent().getExtras() == null) {
            return true;
        }
        // インテントからエラーメッセージ等を取得
        try {
            title  = getIntent().getExtras().getString(INTENT_EXTRA_ERROR_MESSAGE_TITLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            errorMessageId = getIntent().getExtras().getInt(INTENT_EXTRA_ERROR_MESSAGE_ID);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            errorMessageString = getIntent().getExtras().getString(INTENT_EXTRA_ERROR_MESSAGE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // エラーが存在することが判明したらエラーメッセージダイアログを表示する
        if (errorMessageId != 0 || !TextUtils.isEmpty(errorMessageString)) {
            showStartErrorDialog(title, errorMessageId, errorMessageString);
            return false;
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "GF@ StartPageActivity -> onResume()");

        // Playback follows the lifecycle: started here, paused in onPause, released in onStop and
        // again in onDestroy.
        if (bgmUtil != null ) {
            bgmUtil.startBGM();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.d(TAG, "GF@ StartPageActivity -> onPause()");

        if (bgmUtil != null) {
            bgmUtil.pauseBGM(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG, "GF@ StartPageActivity -> onStop()");
        if (bgmUtil != null) {
            bgmUtil.releaseBGM();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "GF@ StartPageActivity -> onDestroy()");

        // リソースの解放
        cleanupView(findViewById(R.id.startLayout));
        if (bgmUtil != null) {
            bgmUtil.releaseBGM();
        }
    }


    /**
     * 指定したViewツリーのリソースを解放する
     *
     * @param v Viewツリーのルートとなるview
     */
    private static void cleanupView(View v) {

        if(v == null){
            return;
        }

        // ImageButton is an ImageView subclass, so both branches clear the same image slot.
        if (v instanceof ImageButton) {
            ((ImageButton)v).setImageDrawable(null);
        } else if (v instanceof ImageView) {
            ((ImageView)v).setImageDrawable(null);
        }


        // setBackground exists from API 16; older releases only have setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(null);
        } else {
            v.setBackgroundDrawable(null);
        }

        if (v instanceof  ViewGroup){
            ViewGroup vg = (ViewGroup)v;
            int childrenCount = vg.getChildCount();
            for (int i=0; i  < childrenCount; i++) {
                cleanupView(vg.getChildAt(i));
            }
        }
    }

    /**
     * システムのボリューム設定を取得する。
     *
     * @return system volume is -> Zero
     */
    private boolean isSystemAudioVolumeZero(){

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (streamVolume == 0) {
            return true;
        }

        return false;
    }

    /**
     * 開始画面ボタンの処理
     */
    private void setStartPageButton() {

        // ボタンイベント処理
        ImageButton startButton = (ImageButton)findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (isStartingNext) {
                    return; // 遷移処理中であれば無処理
                }
                isStartingNext = true;
                // The audio sequence runs only with BGM prepared and the music stream audible:
                // fadeOut, then its callback pauses the BGM and starts the opening track, whose
                // own callback finally runs the token check. Otherwise the token check runs at
                // once.
                if (bgmUtil != null && !isSystemAudioVolumeZero()) {

                    // ハンドラを作成
                    BgmUtil.BGMCallback handler = new BgmUtil.BGMCallback() {
                        // ハンドラをオーバーライド
                        @Override
                        public void onFinish() {
                            // SE再生完了後の処理
                            BgmUtil.BGMCallback openingHandler = new BgmUtil.BGMCallback() {
                                // ハンドラをオーバーライド
                                @Override
                                public void onFinish() {
                                    // 開始状態を確認して次の画面に遷移する処理
                                    checkStartPageUserToken();
                                }
                            };
                            // BGMの再生を一旦リセットする
                            bgmUtil.pauseBGM(false);
                            bgmUtil.startOpeningBGM(openingHandler);
                        }
                    };
                    // BGMのフェードアウト処理
                    bgmUtil.fadeOut(handler);
                } else {
                    // 開始状態を確認して次の画面に遷移する処理
                    checkStartPageUserToken();
                }
            }
        });

        // 要望ボタン
        ImageButton inquiryButton = (ImageButton)findViewById(R.id.inquiryButton);
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Util.sendMail(StartPageActivity.this, getString(R.string.inquiryMailAddress), getString(R.string.app_name));
            }
        });

        // キャッシュクリアボタン
        ImageButton splashCacheClearButton = (ImageButton)findViewById(R.id.cacheClearButton);
        splashCacheClearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showClearCacheDialog();
            }
        });
    }

    /**
     * ゲーム開始時点でのUserTokenチェック処理
     *
     */
    private void checkStartPageUserToken() {

        // Success opens MainActivity; on failure a maintenance status takes priority over the
        // reason, then the reason picks a dialog, silent navigation, or nothing.
        AHGGameCommonApi.checkEnableUserToken(new AHGGameCommonApi.UserTokenCheckCallBack() {

            @Override
            public void checkUserTokenSuccess(String userToken) {
                LogUtil.d(TAG, "checkStartPageUserToken() AHGGameCommonApi.checkEnableUserToken() -> checkUserTokenSuccess()");
                startNextActivity();
                // Reset after startNextActivity, which has already called finish on this screen.
                isStartingNext = false;
            }

            @Override
            public void checkUserTokenFailure(AHGGameCommonApi.UserTokenState reason, int statusCode) {
                LogUtil.d(TAG, "checkStartPageUserToken() AHGGameCommonApi.checkEnableUserToken() -> checkUserTokenFailure() reason = " + reason);

                // Whatever the reason, a maintenance status shows the maintenance message.
                if (statusCode == BaseApi.STATUS_MAINTENANCE) {
                    showStartErrorDialog(getString(R.string.maintenanceDefaultTitle), R.string.maintenanceDefaultMessage, null);
                } else {

                    switch (reason) {
                        case CHECK_FAIL:
                            showStartErrorDialog(getString(R.string.authErrorTitle), R.string.authErrorMessageUserCheckFail, null);
                            break;

                        // These reasons are tolerated: the user moves on to MainActivity with no
                        // dialog.
                        case RESET_FAIL:
                        case CHECK_FAIL_API_EXPIRED:
                        case EMPTY:
                            // 操作なしで次の画面に遷移する
                            startNextActivity();
                            break;

                        case CHECK_FAIL_NOT_FOUND:
                            showStartErrorDialog(getString(R.string.authErrorTitle), R.string.authErrorMessageStartUserNotFound, null);
                            break;
                        // Any other reason shows nothing and does not navigate; the flag reset
                        // below lets the user tap start again.
                        default:
                            break;
                    }
                }
                isStartingNext = false;
            }
        });

    }

    /**
     * 次画面遷移処理
     */
    private void startNextActivity(){
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought forward
        // with the activities above it cleared.
        Intent intent = new Intent(this.getApplication(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A push notification's URL, handed on by the splash, goes on to the game screen.
        FcmListenerService.putUrlExtra(FcmListenerService.getUrlExtra(getIntent()), intent);
        startActivity(intent);
        // Removes the start page from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    /**
     * スタート画面で表示するエラーダイアログ
     */
    private void showStartErrorDialog(String errorTitle, final int idMsg, String errorMessage) {

        // Checked at entry and again before show(), since the activity may start finishing between
        // building the dialog and showing it.
        if (isFinishing()) {
            return;
        }

        // ダイアログの作成
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // タイトル未指定の場合は既定のタイトルを使う
        if (errorTitle != null && !(errorTitle.isEmpty())) {
            builder.setTitle(errorTitle);
        } else {
            builder.setTitle(getString(R.string.errorTitle));
        }

        if (idMsg != 0) {
            builder.setMessage(idMsg);
        } else {
            builder.setMessage(errorMessage);
        }

        builder.setPositiveButton(R.string.authErrorButton, null);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        if (!isFinishing()) {
            // show() can throw when the activity's window is no longer valid; the exception is
            // swallowed and no dialog appears.
            try {
                dialog.show();
            } catch(Exception e) {
                // activity already finish.
            }
        }
    }

    /**
     * キャッシュクリアダイアログ表示処理
     */
    private void showClearCacheDialog() {
        if (isFinishing()) {
            return;
        }

        // ダイアログの作成
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.clearCacheDialogTitle);
        builder.setMessage(R.string.clearCacheDialogMessage);
        // Runs on the UI thread in this order, so the completion dialog is shown before the app
        // cache and the cache directory are cleared.
        builder.setPositiveButton(R.string.alertDialogCloseConfirmButtonTextPositive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // WebView のキャッシュをクリアする
                AHGGameWebView webView = new AHGGameWebView(StartPageActivity.this);
                webView.clearCache(true);
                // クリア完了ダイアログ表示
                showClearCacheCompletedDialog();

                // アプリのキャッシュをクリアする
                StorageUtil.clearAppCache(StartPageActivity.this);

                // キャッシュディレクトリのファイルをクリアする
                cleanFileCache(StartPageActivity.this);

            }
        });
        builder.setNegativeButton(R.string.alertDialogCloseConfirmButtonTextNegative, null);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch(Exception e) {
                // activity already finish.
            }
        }
    }

    /**
     * ファイルキャッシュクリア処理
     */
    private void cleanFileCache(Context context) {
        // Any exception from the delete is logged and reported as non-fatal, so a failed cleanup
        // never ends the tap handler.
        if (context != null) {
            try{
                deleteDirectory(context.getCacheDir());
            }catch (Exception e) {
                LogUtil.e(TAG, "cleanFileCache() exception occurred. : " + e.getMessage());
                e.printStackTrace();
                CrashReportManager.sendLogNonFatalException(e);
            }
        }
    }

    /**
     * Deletes depth-first and stops at the first entry that fails, leaving the rest in place; the
     * directory passed in is deleted too. If list() returns null, the loop throws and
     * cleanFileCache catches it.
     */
    private boolean deleteDirectory(File file) {
        if (file != null && file.isDirectory()) {

            String[] children = file.list();
            for (String child : children) {
                boolean isSuccess = deleteDirectory(new File(file, child));
                if (!isSuccess) {
                    return false;
                }
            }
            return file.delete();
        }
        // ディレクトリ内の通常ファイルはそのまま削除する
        if (file != null && file.isFile()) {
            return file.delete();
        }
        // Reached for null or for a path that is neither a directory nor a file, such as one that
        // no longer exists.
        return false;
    }


    /**
     * キャッシュクリア完了ダイアログ表示処理
     */
    private void showClearCacheCompletedDialog() {
        if (isFinishing()) {
            return;
        }

        // ダイアログの作成
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.clearCacheDialogCompleteMessage);
        builder.setPositiveButton(R.string.permission_dialog_ok, null);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch(Exception e) {
                // activity already finish.
            }
        }
    }

}
