/*
 * Base activity that shares helpers across the app's screens: releasing drawables from a view
 * tree, building the start URL with the frm id, opening external apps with a market fallback, and
 * showing the forced and optional update dialogs. The optional dialog is paced by a counter kept
 * in preferences. Each check that skips the dialog increments the counter, and showing the dialog
 * resets it to 0. setNewestVersionApp stores Integer.MAX_VALUE, so the next optional-update check
 * shows the dialog at once. Callers learn the user's choice through DismissCallback.
 */
package jp.melvoza.game.android.ahg.base.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.api.FrmIdReceiver;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;
import jp.melvoza.game.android.ahg.base.util.UrlUtil;
import jp.melvoza.game.android.ahg.base.util.Util;

class BaseActivity extends FragmentActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requests a garbage collection each time an activity is created; the runtime is free to
        // ignore it.
        System.gc();
    }

    /**
     * 画面遷移の終了時に呼び出す処理<br>
     * 再帰的に子Viewの内部のオブジェクトの開放を行う<br>
     * 親Viewの中にオブジェクトを保持していると、gcをいくら実行しても解放されないことへの対応<br>
     * 画像が表示されるほぼすべての要素に対してこの処理を実行しないと解放されないことへの対応<br>
     *
     * @param view 親View
     */
    protected static void cleanupView(View view) {
        if (view == null) {
            return;
        }
        // ImageButton is tested before ImageView because it is a subclass of ImageView; either way
        // the image drawable is cleared.
        if (view instanceof ImageButton) {
            ((ImageButton) view).setImageDrawable(null);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        } else if (view instanceof SeekBar) {
            ((SeekBar) view).setProgressDrawable(null);
        }
        // setBackground exists from API 16 onward; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(null);
        } else {
            view.setBackgroundDrawable(null);
        }

        // Recurses depth-first through every child, so one call on a root clears the whole tree.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                cleanupView(group.getChildAt(i));
            }
        }
    }

    protected String getStartUrl() {
        // Builds the home URL with a trailing slash and appends the frm id under the platform's
        // parameter name.
        return Util.addParamToUrl(UrlUtil.getSiteUrl(GameSetting.URL_HOME + "/"), GamePlatformSetting.PARAM_NAME_FRM_ID, getFrmId());
    }

    protected String getFrmId() {
        // The receiver keeps the whole referrer "frm_id=<id>". The start URL takes the id alone.
        return FrmIdReceiver.getFrmId(this).replaceFirst("^frm_id=", "");
    }

    /**
     * デバイスに対応しているアプリへ遷移させる<br>
     * アプリが存在しない場合は対応するマーケットへ遷移し、マーケットも見つからない場合はメッセージを表示する
     *
     * @param scheme SchemeURL
     */
    protected final void startOtherApp(final String scheme) {
        // If no app handles the URI, the first URL_SCHEMA_MAP key whose "key:" prefix matches the
        // scheme is used to open that app's market page. The recursive call passes through this
        // same catch, so a missing market app ends in the toast unless its URL also matches a key.
        try {
            Uri uri = Uri.parse(scheme);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            for (final String targetURLTLD : GamePlatformSetting.URL_SCHEMA_MAP.keySet()) {
                if (!scheme.startsWith(targetURLTLD + ":")) {
                    continue;
                }

                startOtherApp(Util.getMarketUrl(GamePlatformSetting.URL_SCHEMA_MAP.get(targetURLTLD)));
                return;
            }

            Toast.makeText(this, R.string.messageFailedStartOtherApp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 強制的にアプリのアップデートを促すダイアログの処理
     *
     * @param updateUrl    アップデートの為の情報を表示するページへのURL
     * @param dismissAfter ダイアログの処理完了後に実行するコールバック
     */
    protected final void showFourceUpdateDialog(final String updateUrl, final DismissCallback dismissAfter) {
        // Not cancelable. The only button opens the update URL, reports dismiss(false), and
        // finishes this activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 表示文字列等の指定
        builder.setTitle(R.string.alertDialogFourceUpdateTitle);
        builder.setMessage(R.string.alertDialogFourceUpdateMessage);
        builder.setPositiveButton(R.string.alertDialogFourceUpdateButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //独自のプロトコル(marketスキーマ)で作成されたurlスキームだったら自前で処理
                startOtherApp(updateUrl);
                dismissAfter.dismiss(false);
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * アプリケーションのアップデートを促すダイアログを表示する処理
     *
     * @param updateUrl    アップデートの為の情報を表示するページへのURL
     * @param dismissAfter ダイアログの処理完了後に実行するコールバック
     */
    protected void showOptionUpdateDialog(final String updateUrl, final DismissCallback dismissAfter) {
        LogUtil.d(TAG, "showOptionUpdateDialog() START. updateUrl=" + updateUrl);

        // When the dialog is skipped, the counter moves one step closer to the threshold, and
        // dismiss(true) lets startup continue.
        if (!needsShowOptionalUpdateDialog()) {
            increaseOptionalUpdateDialogCount();
            dismissAfter.dismiss(true);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 表示文字列等の指定
        builder.setTitle(R.string.alertDialogOptionUpdateTitle);
        builder.setMessage(R.string.alertDialogOptionUpdateMessage);
        builder.setPositiveButton(R.string.alertDialogOptionUpdateButtonTextPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //独自のプロトコル(marketスキーマ)で作成されたurlスキームだったら自前で処理
                startOtherApp(updateUrl);
                setNewestVersionApp();
                dismissAfter.dismiss(false);
                finish();
            }
        });
        builder.setNegativeButton(R.string.alertDialogOptionUpdateButtonTextNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissAfter.dismiss(true);
            }
        });
        // Back or an outside tap counts as declining and reports dismiss(true), the same as the
        // negative button.
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissAfter.dismiss(true);
            }
        });
        builder.create().show();

        // Runs right after show() rather than on a click, so declining leaves the counter at 0.
        // Accepting later overwrites it with Integer.MAX_VALUE through setNewestVersionApp.
        resetOptionalUpdateDialogCount();
    }

    /**
     * ダイアログ表示のカウント値Prefからの取得と、表示可否の判定を行う<br>
     * 実装上、ここで取得する数字が前提条件になっているため注意
     *
     * @return true:ダイアログを表示する、false:しない
     */
    private boolean needsShowOptionalUpdateDialog() {
        // For example, with a threshold of 3 and a starting count of 0, three checks skip the
        // dialog (counts become 1, 2, 3), and the fourth shows it and resets the count.
        // Integer.MAX_VALUE always passes this test.
        return PreferenceUtil.getOptionalDialogCount(this) >= GameSetting.SHOW_OPTIONAL_DIALOG_COUNT;
    }

    /**
     * ダイアログ表示のカウント値Prefからの取得と、増加＆Prefへの保存を行う
     */
    private void increaseOptionalUpdateDialogCount() {
        // Reached only when the count is below the threshold, so Integer.MAX_VALUE is never
        // incremented here.
        int count = PreferenceUtil.getOptionalDialogCount(this);
        count++;
        PreferenceUtil.setOptionalDialogCount(count, this);
    }

    /**
     * ダイアログ表示のカウント値Prefのリセットを行う
     */
    private void resetOptionalUpdateDialogCount() {
        PreferenceUtil.setOptionalDialogCount(0, this);
    }

    /**
     * 最新版に遷移したことを保存するだけの処理
     */
    protected final void setNewestVersionApp() {
        // A count of Integer.MAX_VALUE meets any threshold, so the next optional-update check
        // shows the dialog without waiting.
        PreferenceUtil.setOptionalDialogCount(Integer.MAX_VALUE, this);
    }

    /**
     * ダイアログを閉じたときに実行する処理にコンテキストを渡すためのインターフェース
     */
    public static interface DismissCallback {
        // @param checkUpdateResultIgnore : ダイアログの選択結果がチェックバージョンを無視するものか
        void dismiss(boolean checkUpdateResultIgnore);
    }
}
