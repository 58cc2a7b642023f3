/*
 * Builds an AlertDialog.Builder, dark-themed on Honeycomb and later, and hands it to the subclass
 * to create the dialog.
 */
package com.solvoria.android.sdk.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public abstract class AlertDialogFragment extends DialogFragment {

	public static final String TAG = AlertDialogFragment.class.getSimpleName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The constructor that takes a theme needs Honeycomb or later.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return onCreateDialog(new AlertDialog.Builder(getActivity()));
		} else {
			return onCreateDialog(new AlertDialog.Builder(getActivity(),
					AlertDialog.THEME_HOLO_DARK));
		}
	}

	public abstract Dialog onCreateDialog(AlertDialog.Builder builder);
}
