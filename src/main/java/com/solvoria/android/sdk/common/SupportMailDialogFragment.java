/*
 * Dialog that offers to email support, with a message that includes the app version name. Its
 * positive button builds an email intent to a hard-coded support address, fills in a subject and a
 * body containing the version name and package name, and starts it.
 */
package com.solvoria.android.sdk.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.solvoria.android.sdk.common.dialog.AlertDialogFragment;
import com.solvoria.android.sdk.common.ErrorMessages;
import com.solvoria.android.sdk.common.util.PackageUtils;
import com.solvoria.android.sdk.common.util.IntentHelper;

public class SupportMailDialogFragment extends AlertDialogFragment {

    public static final String TAG = "a0";

    public SupportMailDialogFragment() {
    }

    public static SupportMailDialogFragment newInstance() {
        return new SupportMailDialogFragment();
    }

    /**
     * Needs the fragment to be attached, since getActivity supplies the context, the version name
     * and the package name.
     */
    void sendSupportEmail(){
        Intent i = IntentHelper.createEmailIntent(getActivity(), "support@mail.example");
        i.putExtra(Intent.EXTRA_SUBJECT, ErrorMessages.getSupportMailSubject());
        // The body format receives two arguments in this order: the version name, then the package
        // name.
        String body = String.format(ErrorMessages.getSupportMailBody(),
                PackageUtils.getVersionName(getActivity()),
                getActivity().getPackageName());
        i.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(i);
    }

    @Override
    public Dialog onCreateDialog(AlertDialog.Builder builder) {
        String message =
                String.format(ErrorMessages.getSupportMailMessageFormat(),
                        PackageUtils.getVersionName(getActivity()));

        return builder
                .setTitle(ErrorMessages.getSupportDialogTitle())
                .setMessage(message)
                .setNegativeButton(ErrorMessages.getSupportCancelText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(ErrorMessages.getSupportSendText(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendSupportEmail();
                    }
                })
                .setCancelable(true)
                .create();
    }


}
