/*
 * Shows one indeterminate progress dialog under a fixed fragment tag and removes it by that tag.
 * The message is passed through fragment arguments so it survives the fragment being recreated.
 */
package com.solvoria.android.sdk.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ProgressDialogFragment extends DialogFragment {

	protected static final String BUNDLE_KEY_MESSAGE = "message";

	public static final String TAG = ProgressDialogFragment.class
			.getSimpleName();

	/**
	 * Removes the fragment found under TAG, if there is one. The commit allows state loss and runs
	 * asynchronously, so it also works after state has been saved.
	 */
	public static void dismissLoadingProgress(FragmentManager fm) {
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag(TAG);
		if (prev != null) {
			transaction.remove(prev);
		}
		transaction.commitAllowingStateLoss();
	}

	public static ProgressDialogFragment newInstance(String message) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The dismiss comes first, so only one dialog is meant to sit under TAG.
	 * commitNowAllowingStateLoss then adds the new fragment at once instead of waiting for a later
	 * pass.
	 */
	public static void showLoadingProgress(FragmentManager fm, String message, boolean cancelable) {
		dismissLoadingProgress(fm);
		DialogFragment newFragment = newInstance(message);
		newFragment.setCancelable(cancelable);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.add(newFragment, TAG);
		transaction.commitNowAllowingStateLoss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		// The fragment must have been made by newInstance, because getArguments is null otherwise
		// and this call would throw.
		String message = getArguments().getString(BUNDLE_KEY_MESSAGE);
		ProgressDialog dialog = null;
		// The themed ProgressDialog constructor needs Honeycomb or later.
		if (sdk < Build.VERSION_CODES.HONEYCOMB) {
			dialog = new ProgressDialog(getActivity());
		} else {
			dialog = new ProgressDialog(getActivity(),
					AlertDialog.THEME_HOLO_DARK);
		}
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		return dialog;
	}
}
