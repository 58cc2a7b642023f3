/*
 * Shows the purchase-amount alert as a non-cancelable dialog with OK and Cancel buttons that
 * report to a listener. showAlertDialog removes any dialog already shown under TAG, formats the
 * message with the amount, and adds a new fragment synchronously. The listener is kept in a static
 * field shared by every instance, so only the most recently created dialog's listener is called,
 * and dismissAlertDialog clears it.
 */
package jp.melvoza.game.android.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.melvoza.game.android.purchase.res.RString;

/**
 * ダイアログ表示用のフラグメントクラス
 */
public class AHGPurchaseAlertDialogFragment extends DialogFragment {

    /** このクラスのタグ */
    public static final String TAG = "AHGPurchaseAlertDialogFragment";

    /** ダイアログ表示のコンテンツ文字列保存用キー */
    private static final String BUNDLE_KEY_DIALOG_MESSAGE = "dialog_message";

    /** ボタンタップリスナー */
    private static OnAlertDialogListener sListener;

    /**
     * インスタンス生成メソッド
     *
     * @param message コンテンツの文字列指定
     * @param listener ボタンタップ時リスナ
     * @return 新規インスタンス
     */
    public static AHGPurchaseAlertDialogFragment newInstance(String message, OnAlertDialogListener listener) {
        // Replaces whatever listener an earlier dialog set, since the field is static.
        sListener = listener;

        AHGPurchaseAlertDialogFragment f = new AHGPurchaseAlertDialogFragment();
        Bundle args = new Bundle();
        // The message travels in the arguments Bundle, so onCreateDialog can read it back when the
        // dialog is built.
        args.putString(BUNDLE_KEY_DIALOG_MESSAGE, message);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * ダイアログを構築する
     *
     * @param savedInstanceState Bundle
     * @return ダイアログ
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bundleからコンテンツ文字列を取得する
        String message = getArguments().getString(BUNDLE_KEY_DIALOG_MESSAGE);

        // Dialog生成ビルダー実行
        AlertDialog.Builder builder;
        // Below API 11 the builder is created without a theme; from API 11 on, the Holo dark theme
        // is passed.
        if (Build.VERSION.SDK_INT < 11) {
            builder = new AlertDialog.Builder(getActivity());
        } else {
            builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
        }

        Dialog dialog = null;

        // 戻るボタンでDialogをdismissさせないようにする
        setCancelable(false);

        // The title and button labels come from RString; only the message varies, taken from the
        // arguments.
        dialog = builder.setTitle(RString.amountAlertTitle()).setMessage(message)
                .setPositiveButton(RString.amountAlertButtonOK(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may already have been cleared by dismissAlertDialog, so a
                        // tap then does nothing.
                        if (null != sListener) {
                            sListener.onPositiveClick();
                        }
                    }
                }).setNegativeButton(RString.amountAlertButtonCancel(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != sListener) {
                            sListener.onNegativeClick();
                        }
                    }
                }).create();

        return dialog;
    }

    /**
     * ダイアログを表示する。既に表示されているダイアログがあれば消去してから表示する
     */
    public static AHGPurchaseAlertDialogFragment showAlertDialog(FragmentManager manager, int amount,
            OnAlertDialogListener listener) {
        String message = null;

        AHGPurchaseAlertDialogFragment dialog = null;
        // 前に出たDialogが存在していた場合は一度消す
        dismissAlertDialog(manager);

        // The amount is substituted into the RString message template; for example, an amount of
        // 500 goes in as the template's first argument.
        message = AHGPurchaseLogic.messageFormat(RString.amountAlertMessage(), new Object[]{amount});

        // This must follow dismissAlertDialog, which sets sListener to null; in the reverse order
        // the new listener would be wiped out.
        dialog = AHGPurchaseAlertDialogFragment.newInstance(message, listener);

        FragmentTransaction ft = manager.beginTransaction();

        // Registered under TAG so that dismissAlertDialog can find and remove it later.
        ft.add(dialog, AHGPurchaseAlertDialogFragment.TAG);
        // ステート保存後でも例外にならないようにコミットする
        ft.commitNowAllowingStateLoss();

        return dialog;
    }

    /**
     * 表示中のダイアログを消去し、リスナーを解放する
     * 
     * @param manager
     */
    public static void dismissAlertDialog(FragmentManager manager) {
        // The transaction is committed even when no dialog is found, so calling this with nothing
        // on screen only clears the listener.
        FragmentTransaction ft = manager.beginTransaction();
        Fragment form = manager.findFragmentByTag(AHGPurchaseAlertDialogFragment.TAG);
        if (null != form) {
            ft.remove(form);
        }
        // ステート保存後でも例外にならないようにコミットする
        ft.commitAllowingStateLoss();

        // Clearing the listener means taps on a dialog that is still closing no longer reach the
        // old caller.
        sListener = null;
    }

    /**
     * アラートダイアログ　ボタンタップ時リスナー
     */
    public interface OnAlertDialogListener {
        /**
         * +ボタン押下時の挙動
         */
        public void onPositiveClick();

        /**
         * -ボタン押下時の挙動
         */
        public void onNegativeClick();
    }
}
