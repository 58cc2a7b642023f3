/*
 * Hosts the purchase flow on screen with a centered progress spinner and registers itself with
 * AHGPurchaseLogic on its first onStart. Two static flags are shared by every instance: isActive
 * is set on start and cleared on destroy, and isRestart prevents re-registering after the activity
 * comes back from the stopped state. onDestroy clears the logic's activity and its async flag
 * through AHGPurchase, and tolerates the purchase controller being uncreated or lacking
 * credentials.
 */
package jp.melvoza.game.android.purchase;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import jp.melvoza.game.android.purchase.exception.UninitializedException;
import jp.melvoza.game.android.purchase.log.Logger;

/**
 * アプリ内決済 Activity
 */
public class AHGPurchaseActivity extends FragmentActivity {

    /** TAG */
    private static final String TAG = "AHGPurchaseActivity";

    /** Activity の状態を表す */
    private static boolean isActive = false;

    /** Activity の復帰状態を表す */
    private static boolean isRestart = false;

    /**
     * Activity が実行中か否かを返す
     *
     * @return true=実行中 / false=停止・実行外
     */
    public static boolean isActive() {
        // Static, so this answers for the class as a whole rather than for one activity object.
        return isActive;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate() => START");

        super.onCreate(savedInstanceState);

        // プログレスを画面中央に表示させるようにする
        ProgressBar pBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        // WRAP_CONTENT with Gravity.CENTER keeps the spinner at its natural size in the middle of
        // the content view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        pBar.setLayoutParams(layoutParams);
        pBar.setVisibility(View.VISIBLE);
        ((ViewGroup) findViewById(android.R.id.content)).addView(pBar);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.d(TAG, "onStart() => START");

        // 初回呼び出し時に Activity を登録する
        if (!isRestart) {
            // Skipped after onRestart so that a resumed activity does not register itself with the
            // logic a second time.
            AHGPurchaseLogic.setInternalActivity(this);
        }

        // isActive を true に変更する
        isActive = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Logger.d(TAG, "onRestart() => START");

        // onRestart の呼び出しが発生したため復帰状態とする
        isRestart = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d(TAG, "onResume() => START");

    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.d(TAG, "onPause() => START");

    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.d(TAG, "onStop() => START");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.d(TAG, "onDestroy() => START");
        // Runs after super.onDestroy, so the cleanup happens once the framework has finished its
        // own teardown.
        postClearProcess();
    }

    /**
     * 後片付けを行う
     */
    private void postClearProcess() {
        // ロジッククラスの Activity 、非同期フラグをクリアする
        try {
            // The logic's activity is cleared first, so the clearing happens even when the next
            // line throws.
            AHGPurchaseLogic.clearInternalActivity();
            // With a null callback, getInstance either returns the instance or throws
            // UninitializedException, so controller is never null at the next line.
            AHGPurchase controller = AHGPurchase.getInstance(null);
            controller.getLogic().flagEndAsync();
        } catch (UninitializedException ex) {
            // An uncreated controller or missing credentials only produces a warning; the flags
            // below are still reset.
            Logger.w(TAG, ex.getMessage());
        }

        // isActive を false に変更する
        isActive = false;

        // 復帰状態を破棄する
        isRestart = false;
    }
}
