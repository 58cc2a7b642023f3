/*
 * Confirmation dialog shown when a registration page reaches the mail-input-complete URL.
 * showIfMailInputComplete shows it only for activities that implement RegisterCancelListener, and
 * onAttach keeps that activity as the listener. The positive button calls the listener, while the
 * negative button just closes the dialog.
 */
package com.solvoria.android.sdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solvoria.android.sdk.common.dialog.AlertDialogFragment;
import com.solvoria.android.sdk.common.ErrorMessages;

public class RegisterMailDialogFragment extends AlertDialogFragment {

    public static final String LOG_TAG = "d";
    /**
     * Null when the attaching activity does not implement the interface.
     */
    private RegisterCancelListener cancelListener;

    public RegisterMailDialogFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof RegisterCancelListener) {
            this.cancelListener = (RegisterCancelListener) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(AlertDialog.Builder builder) {
        return builder
                .setTitle(ErrorMessages.getRegisterDialogTitle())
                .setMessage(ErrorMessages.getRegisterDialogMessage())
                .setNegativeButton(ErrorMessages.getRegisterCancelText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(ErrorMessages.getRegisterOkText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Covers the case where the fragment was attached to an activity without
                        // the interface.
                        if (cancelListener == null) {
                            return;
                        }

                        cancelListener.onMelvozaRegisterCancelPositiveClicked();
                    }
                })
                .setCancelable(true)
                .create();
    }

    public static RegisterMailDialogFragment newInstance() {
        return new RegisterMailDialogFragment();
    }


    public static boolean showIfMailInputComplete(FragmentActivity activity, String url) {

        // Activities without the listener never get the dialog, since its positive button would
        // have no one to call.
        if (!(activity instanceof RegisterCancelListener)) {
            return false;
        }

        // A prefix match, so a query string after the complete URL still counts; a null URL
        // returns false.
        if (url != null && url.startsWith(Constants.MELVOZA_REGISTER_MAIL_INPUT_COMPLETE_URL)) {
            FragmentManager manager = activity.getSupportFragmentManager();
            RegisterMailDialogFragment dialog = RegisterMailDialogFragment.newInstance();
            // Shown with LOG_TAG as the fragment tag.
            dialog.show(manager, LOG_TAG);
            return true;
        } else {
            return false;
        }
    }

    public interface RegisterCancelListener {
        void onMelvozaRegisterCancelPositiveClicked();
    }
}
