/*
 * Base splash screen that runs startup work in a shared SplashTaskExecutor and then opens the next
 * activity or shuts down. onCreate stops at a dialog if there is no network. Otherwise it blocks
 * up to 15 seconds on a background restriction check, then registers a fixed display delay, the
 * subclass tasks and an update check, in that order. It runs them directly or after the
 * notification permission result. Executor success goes through SplashHandler to navigation, and
 * failure shows a toast and finishes. The fields isBrowserStartOnFirstBoot,
 * isShutdownWithNoMessage and isWaitingMeasurementStart carry decisions from the task callbacks to
 * the later success and lifecycle steps.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.analytics.GoogleAnalyticsManager;
import jp.melvoza.game.android.ahg.base.api.CheckUpdateResult;
import jp.melvoza.game.android.ahg.base.api.NativeApi;
import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.executor.SplashTaskExecutor;
import jp.melvoza.game.android.ahg.base.executor.SynchronizedAsyncRunnableExecutor;
import jp.melvoza.game.android.ahg.base.notification.FcmListenerService;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.NetworkUtil;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;

/**
 * アプリ起動時に表示されるSplashActivityの基底クラスです。<br>
 * SplashActivityを生成する場合は、このクラスを継承してください。
 */
public abstract class AbstractSplashActivity extends BaseActivity {
    private static final String TAG = AbstractSplashActivity.class.getSimpleName();

    /**
     * displaySplashTask sleeps for this long before reporting success, so its count-down never
     * arrives sooner than this.
     */
    private static final long SPLASH_DELAY_MILLS = 300L;

    // Permissions Request Code
    private static final int REQUEST_CODE_POST_NOTIFICATIONS = 2001;

    /**
     * Static and shared by every splash instance; onCreate and setRunnableTaskInExecutor fetch it
     * again from getInstance if it has become null.
     */
    protected static SplashTaskExecutor executor = SplashTaskExecutor.getInstance();

    /**
     * Registered first in onCreate. If interrupted during the sleep, it counts down with failure,
     * which leads to the executor's onFailure callback and so to splashTaskExecutorOnFailure.
     */
    private static Runnable displaySplashTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "displaySplashTask START");
            try {
                Thread.sleep(SPLASH_DELAY_MILLS);
            } catch (InterruptedException e) {
                LogUtil.e(TAG, "displaySplashTask countDownWithFail()");
                e.printStackTrace();
                executor.countDownWithFail();
                return;
            }

            LogUtil.d(TAG, "displaySplashTask countDownWithSuccess()");
            executor.countDownWithSuccess();
        }
    };

    /**
     * Must be set before this class's onCreate reaches its first-boot check, because that check
     * reads it. checkRestrictTask forces it to false when the "measurement" restriction is
     * returned. Combined with the first-boot preference, it decides whether subclass tasks and the
     * update check run, and whether splashHandlerRun navigates.
     */
    private boolean isBrowserStartOnFirstBoot = false;

    /**
     * 初回起動時に外部ブラウザを利用するかどうか <br>
     * @param bStartOnFirstBoot 引数　true＝初回起動時に外部ブラウザを利用する <br>
     */
    protected void setBrowserStartOnFirstBoot(boolean bStartOnFirstBoot) {
        this.isBrowserStartOnFirstBoot = bStartOnFirstBoot;
    }

    /**
     * Set only by splashHandlerRun in first-boot browser mode; onStop clears it and finishes the
     * activity.
     */
    private boolean isWaitingMeasurementStart = false;

    /**
     * Set by the update-dialog dismiss callbacks in checkUpdateTask; when true,
     * splashTaskExecutorOnSuccess finishes without opening the next activity.
     */
    private boolean isShutdownWithNoMessage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "-> onCreate()");

        setContentView(R.layout.splash);

        // Returning here registers and runs no tasks; the dialog's only button finishes the
        // activity.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showErrorDialogNetworkUnAvailable(this);
            return;
        }

        GoogleAnalyticsManager.getTracker(GoogleAnalyticsManager.TrackerName.APP_TRACKER);

        // 初回起動状態を取得
        boolean isFirstBoot = PreferenceUtil.getIsFirstBoot(this);
        if (isFirstBoot) {
            GoogleAnalyticsManager.gaTrackingFirstBoot();
        }

        // A fresh latch per onCreate with a count of one; checkRestrictTask counts it down in both
        // its success and failure callbacks.
        restrictLatch = new CountDownLatch(1);
        new Thread(checkRestrictTask).start();
        try {
            LogUtil.d(TAG, "onCreate() restrictLatch.await() START");
            // Blocks the UI thread for up to 15 s. The await result is ignored, so on timeout
            // onCreate proceeds with whatever isBrowserStartOnFirstBoot holds at that moment.
            restrictLatch.await(15000L, TimeUnit.MILLISECONDS);

        } catch (InterruptedException e) {
            e.printStackTrace();
            CrashReportManager.sendLogNonFatalException(e);
            LogUtil.e(TAG, "onCreate() restrictLatch.await() is Interrupted!!!!!");
        }

        //Splash表示待ちのタスクを登録する
        if (executor == null) {
            LogUtil.e(TAG, "onCreate() SplashTaskExecutor is Null. Why?");
            executor = SplashTaskExecutor.getInstance();
        }
        // Added before anything else, so the fixed delay always precedes the subclass tasks and
        // checkUpdateTask.
        executor.addRunnable(displaySplashTask);
        // First-boot browser mode registers only displaySplashTask and starts it at once, with no
        // subclass tasks, no update check and no permission request.
        if (isBrowserStartOnFirstBoot && PreferenceUtil.getIsFirstBoot(this)) {
            LogUtil.d(TAG, "onCreate() : FirstBoot startup. isNoProcessOnFirstBoot=" + isBrowserStartOnFirstBoot);
            processAfterGrantPermission();
        } else {
            LogUtil.d(TAG, "onCreate() : Normally startup. isNoProcessOnFirstBoot=" + isBrowserStartOnFirstBoot);

            // Appends the subclass tasks and then checkUpdateTask, so the update check is always
            // the last registered task.
            setRunnableTaskInExecutor();

            /**
             * 通知の権限リクエスト (Android13から)
             */
            if (Build.VERSION.SDK_INT >= 33) {
                // Permission not grant
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // When a request is made, the tasks are not started here;
                    // onRequestPermissionsResult starts them once the user answers.
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.POST_NOTIFICATIONS
                    }, REQUEST_CODE_POST_NOTIFICATIONS);
                } else {
                    // Permission already grant
                    processAfterGrantPermission();
                }
            } else {
                // Android12以前
                processAfterGrantPermission();
            }
        }

        //Blackリスト取得
        NativeApi.getBlackList(BaseConfig.getPackageInfo(this).packageName,this, new NativeApi.NativeApiCallback() {
            // The result argument is not read; the list is fetched again through the no-argument
            // getBlackList and only logged. This request is made in both startup branches,
            // independent of the task outcome.
            @Override
            public void onSuccess(Object result) {
                /**
                 * getBlackListの後で呼ぶ
                 */
                LogUtil.d(TAG, "NativeApi.getBlackList(): SUCCESS: " + NativeApi.getBlackList());
            }
            @Override
            public void onFail(int errorCode) {
                LogUtil.d(TAG, "NativeApi.getBlackList(): FAIL: REASON: " + errorCode);
            }
        });
    }

    /**
     * requestPermissions()のコールバック
     * 許可・拒否に関わらず、Splashタスクの実行を開始する
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Matching only this request code, the tasks start whether the permission was granted or
        // denied.
        if (requestCode == REQUEST_CODE_POST_NOTIFICATIONS) {
            processAfterGrantPermission();
        }
    }

    /**
     * Starts the registered tasks; it is reached from the first-boot branch, from the
     * already-granted or pre-API-33 path, and from the permission result.
     */
    protected void processAfterGrantPermission() {
        // Splashタスクを実行する(完了後、
        // splashTaskExecutorOnFailure() もしくは splashTaskExecutorOnSuccess() が選択される)
        executor.runTasks(new SynchronizedAsyncRunnableExecutor.FinishedCallback() {
            @Override
            public void onSuccess() {
                LogUtil.d(TAG, "onCreate() SplashTaskExecutor.FinishedCallback() onSuccess!!");
                splashTaskExecutorOnSuccess();
            }

            @Override
            public void onFailure() {
                LogUtil.d(TAG, "onCreate() SplashTaskExecutor.FinishedCallback() onFailure!!");
                splashTaskExecutorOnFailure();
            }
        });
    }

    /**
     * ネットワークが利用できない場合のエラーダイアログ表示処理
     *
     * @param context コンテキスト(ActivityContext)
     */
    private void showErrorDialogNetworkUnAvailable(Context context) {
        // Not cancelable, so back cannot dismiss it; the activity ends only through the button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 表示文字列等の指定
        builder.setTitle(R.string.alertDialogNetworkErrorTitle);
        builder.setMessage(R.string.alertDialogNetworkErrorMessage);
        builder.setPositiveButton(R.string.alertDialogNetworkErrorButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AbstractSplashActivity.this.finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Splash Task List内のRunnable終了時のコールバック
     */
    protected void splashTaskExecutorOnSuccess() {
        // A value of true means the update dialog already decided to end the app, so no message is
        // shown and no navigation happens.
        if (isShutdownWithNoMessage) {
            finish();
            return;
        }

        // For example, a subclass returning 500 posts SplashHandler 500 ms later on a Handler for
        // the calling thread's Looper. A value of 0 or below runs it at once on the current
        // thread.
        long delay = processBeforeSplashHandler();
        if (delay > 0) {
            new Handler().postDelayed(new SplashHandler(), delay);
        } else {
            new SplashHandler().run();
        }
    }

    /**
     * SplashHandlerを実行する前に実施する処理
     *
     * @return 待機時間（0以下の場合、待機しない）
     */
    protected long processBeforeSplashHandler() {
        // The default makes splashTaskExecutorOnSuccess run SplashHandler immediately.
        return 0;
    }

    protected void splashHandlerRun() {
        LogUtil.d(TAG, "splashHandlerRun() START");
        // In first-boot browser mode the splash stays on screen and onStop finishes it later. In
        // both branches the first-boot flag is cleared afterwards, so the next launch takes the
        // normal path.
        if (isBrowserStartOnFirstBoot && PreferenceUtil.getIsFirstBoot(this)) {
            // 初回起動でブラウザ起動の場合は、Splash画面から次の画面への遷移を行わず、onStop()で終了する
            isWaitingMeasurementStart = true;
        } else {
            goNextActivity();
            finish();
        }
        // 初回起動フラグをOFF
        PreferenceUtil.setIsFirstBoot(false, this);
    }

    /**
     * Splash Task List内のRunnableでエラーが出た場合のコールバック
     */
    protected void splashTaskExecutorOnFailure() {
        shutdownAppWithReason();
    }

    private void shutdownAppWithReason() {
        // The application context is used because the activity finishes right after the toast is
        // queued.
        Toast.makeText(getApplicationContext(), R.string.messageFailedOtherError, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "-> onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d(TAG, "-> onStart()");
        GoogleAnalyticsManager.reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG, "-> onStop()");
        GoogleAnalyticsManager.reportActivityStop(this);

        // In first-boot browser mode, this is where the splash finally finishes, when another
        // screen covers it.
        if (isWaitingMeasurementStart) {
            LogUtil.d(TAG, "onStop() : isWaitingMeasurementStart is true, SplashActivity.this.finish()!! ");
            isWaitingMeasurementStart = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the drawables of the splash image and all of its children.
        cleanupView(findViewById(R.id.imageView1));

        LogUtil.d(TAG, "-> onDestroy()");
    }

    /**
     * 次のActivityを表示する処理
     */
    protected Class<? extends Activity> getNextActivity() {
        // The default target; subclasses override this to pick the activity that goStartActivity
        // opens.
        return AbstractMainActivity.class;
    }

    protected void goNextActivity() {
        // getIdentifier returns 0 when the resource does not exist, and the animation check below
        // relies on that.
        int resId_enterAnimation = getResources().getIdentifier("splash_anim_in", "anim", getPackageName());
        int resId_exitAnimation = getResources().getIdentifier("splash_anim_out", "anim", getPackageName());

        Intent intent = new Intent(getApplication(), getNextActivity());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FCM経由でURLが渡されている場合のみ引き継ぐ
        String url = FcmListenerService.getUrlExtra(getIntent());
        // Only a non-null, non-empty URL from the FCM intent is forwarded; otherwise the next
        // activity gets no URL extra.
        if(url != null && url.length() > 0){
            FcmListenerService.putUrlExtra(url, intent);
        }

        startActivity(intent);
        // Turns off the transition first; it is replaced only when both custom animations exist.
        overridePendingTransition(0, 0);

        // splash_anim_in.xml と splash_anim_out.xml が両方存在する場合のみ、アニメーションを設定する
        if (resId_enterAnimation != 0 && resId_exitAnimation != 0) {
            overridePendingTransition(resId_enterAnimation, resId_exitAnimation);
        }
    }

    /**
     * Runnableのリストを実行順番通りに登録する処理
     */
    private void setRunnableTaskInExecutor() {
        if (executor == null) {
            executor = SplashTaskExecutor.getInstance();
        }

        List<Runnable> taskList = getSplashTask();
        LogUtil.d(TAG, "setRunnableTaskInExecutor(): getSplashTask() : " + taskList);
        // A null or empty subclass list is allowed and simply adds nothing.
        if (taskList != null && taskList.size() > 0) {
            LogUtil.d(TAG, "setRunnableTaskInExecutor(): getSplashTask() : " + taskList.size());
            for (Runnable task : taskList) {
                executor.addRunnable(task);
            }
        }

        // Always added after the subclass tasks, so the update result is the last count-down the
        // executor receives.
        executor.addRunnable(checkUpdateTask);
    }

    /**
     * {@link AbstractSplashActivity#setRunnableTaskInExecutor()}でRunnableを登録するときに利用する、<br>
     * 起動時に実行すべき処理のRunnableを設定するメソッド。ただし、checkUpdateTaskは最後に登録されるので申請しないこと<br>
     * 登録した順番通りに実行される
     */
    protected abstract List<Runnable> getSplashTask();

    /**
     * Splash動画を実行させるための処理
     *
     * @return Splash動画のリソースパス
     */
    protected String getMoviePath() {
        // The default is an empty path; this class never calls it.
        return "";
    }

    /**
     * 停止のリストにあるか無いかをnativeへ問い合わせる
     */
    private CountDownLatch restrictLatch = null;

    /**
     * Runs on its own thread, started from onCreate. Every path through either callback counts
     * down restrictLatch. If neither callback is invoked, onCreate waits the full 15 s.
     */
    private Runnable checkRestrictTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "checkRestrictTask START");
            PackageInfo packageInfo = BaseConfig.getPackageInfo(AbstractSplashActivity.this);
            NativeApi.checkFunctionRestrictionSync(packageInfo.packageName, packageInfo.versionName,
                    getApplicationContext(),
                    new NativeApi.FunctionRestrictionCallback() {
                        @Override
                        public void restrictedListCb(List<String> restrictions) {
                            LogUtil.d(TAG, "checkRestrictTask restrictedListCb() countDownWithSuccess()");
                            // A null or empty list changes nothing; only a list containing
                            // "measurement" disables first-boot browser mode.
                            if (restrictions == null || restrictions.size() == 0) {
                                LogUtil.d(TAG, "checkRestrictTask() : restrictions is Empty.");
                            } else {
                                //計測停止が有効の場合
                                if (restrictions.contains("measurement")) {
                                    restrictMeasurement(true);
                                    isBrowserStartOnFirstBoot = false;
                                    //Debug時にRestrictedItemをLogに吐き出す
                                    if (BaseConfig.isDebug()) {
                                        for (String restrictItem : restrictions) {
                                            LogUtil.d(TAG, "checkRestrictTask() : restrictName=" + restrictItem);
                                        }
                                    }
                                }
                            }
                            restrictLatch.countDown();
                        }

                        @Override
                        public void restrictFailedCb(int statusCode) {
                            LogUtil.d(TAG, "checkRestrictTask : restrictFailedCb() statusCode=" + statusCode);

                            restrictLatch.countDown();
                        }
                    });
        }
    };

    private void restrictMeasurement(boolean isRestrict) {
    }

    /**
     * Registered last by setRunnableTaskInExecutor. A null result shows a toast, finishes the
     * activity and counts down with failure. A forced update counts down with success and marks a
     * silent shutdown. An optional update lets the user choose between continuing and a silent
     * shutdown. No update stores the newest-version marker and continues.
     */
    private Runnable checkUpdateTask = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "checkUpdateTask START");
            PackageInfo packageInfo = BaseConfig.getPackageInfo(AbstractSplashActivity.this);
            NativeApi.checkUpdate(packageInfo.packageName, packageInfo.versionName,
                    getApplicationContext(),
                    new NativeApi.NativeApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            CheckUpdateResult checkUpdateResult = (CheckUpdateResult) result;
                            if (checkUpdateResult == null) {
                                LogUtil.d(TAG, "checkUpdateTask countDownWithFail() checkUpdateResult is NULL");
                                Toast.makeText(getApplicationContext(), R.string.messageFailedCheckVersion, Toast.LENGTH_LONG).show();
                                finish();
                                executor.countDownWithFail();

                            } else if (checkUpdateResult.isForceUpdate()) {
                                LogUtil.d(TAG, "checkUpdateTask checkUpdateResult.isForceUpdate() is true");
                                showFourceUpdateDialog(checkUpdateResult.getUpdateUrl(), new BaseActivity.DismissCallback() {
                                    @Override
                                    public void dismiss(boolean isMustProcessEnd) {
                                        LogUtil.d(TAG, "checkUpdateTask countDownWithSuccess() checkUpdateResult.isForceUpdate() dismiss()");
                                        executor.countDownWithSuccess();
                                        // The force-update dialog has already started the update
                                        // URL and finished the activity, so the later success
                                        // callback only finishes quietly.
                                        isShutdownWithNoMessage = true;
                                    }
                                });

                            } else if (checkUpdateResult.isShowUpdateAlert()) {
                                LogUtil.d(TAG, "checkUpdateTask checkUpdateResult.isShowUpdateAlert() is true");
                                showOptionUpdateDialog(checkUpdateResult.getUpdateUrl(), new DismissCallback() {
                                    @Override
                                    public void dismiss(boolean isMustProcessEnd) {
                                        LogUtil.d(TAG, "checkUpdateTask countDownWithSuccess() checkUpdateResult.isShowUpdateAlert() dismiss()");
                                        executor.countDownWithSuccess();
                                        // dismiss(true) comes from skip, decline or cancel and
                                        // lets navigation continue. dismiss(false) comes from
                                        // accepting the update, after which the app shuts down
                                        // without a message.
                                        isShutdownWithNoMessage = !isMustProcessEnd;
                                    }
                                });

                            } else {
                                // バージョンアップが必要ない
                                setNewestVersionApp();
                                LogUtil.d(TAG, "checkUpdateTask is Already Updated. countDownWithSuccess()");
                                // runTasks()の終了通知
                                executor.countDownWithSuccess();
                            }
                        }

                        @Override
                        public void onFail(int statusCode) {
                            LogUtil.d(TAG, "checkUpdateTask : NativeApi.checkUpdate() : onFail()");
                            // A failed request fails the whole run, which ends in the error toast
                            // and finish.
                            executor.countDownWithFail();
                        }
                    });
        }
    };

    /**
     * Wraps splashHandlerRun in a Runnable so splashTaskExecutorOnSuccess can either post it with
     * a delay or run it directly.
     */
    protected class SplashHandler implements Runnable {
        @Override
        public void run() {
            LogUtil.d(TAG, "SplashHandler run() : getIsFirstBoot = " + PreferenceUtil.getIsFirstBoot(AbstractSplashActivity.this));
            splashHandlerRun();
        }
    }
}
