/*
 * Shows one purchase message as a non-cancelable alert dialog hosted in a fragment, with an error
 * title when the error flag is set. showPurchaseDialog runs internalShow directly when called on
 * the main thread; from any other thread it posts internalShow to the main looper and returns
 * null. internalShow first removes the fragment found under TAG through dismissPurchaseDialog,
 * then adds a fresh instance from newInstance and commits at once. The message and flag travel in
 * the argument Bundle, and onCreateDialog reads them back from there, including when the framework
 * recreates the fragment.
 */
package jp.melvoza.game.android.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.melvoza.game.android.purchase.res.RString;

/**
 * ダイアログ表示を制御するフラグメントクラス
 */
public class AHGPurchaseDialogFragment extends DialogFragment {
	/**
	 * The one tag used both to add the dialog and to find it again, so each show replaces the
	 * fragment found under this tag.
	 */
	public static final String TAG = AHGPurchaseDialogFragment.class.getSimpleName();
	
	/** ダイアログメッセージ */
	private static final String BUNDLE_KEY_DIALOG_MESSAGE = "dialog_message";
	/** エラーフラグ */
	private static final String BUNDLE_KEY_DIALOG_ERROR   = "dialog_error";

	/**
	 * ダイアログを生成します。
	 * 
	 * @param message 表示メッセージ
	 * @param isError エラーダイアログの場合はtrue
	 * @return ダイアログ
	 */
	public static AHGPurchaseDialogFragment newInstance(String message, boolean isError) {
		// Values go into the arguments Bundle rather than fields because the framework keeps
		// arguments when it recreates the fragment, and onCreateDialog reads only from there.
		AHGPurchaseDialogFragment helper = new AHGPurchaseDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_KEY_DIALOG_MESSAGE, message);
		bundle.putBoolean(BUNDLE_KEY_DIALOG_ERROR, isError);
		helper.setArguments(bundle);
		return helper;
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
	public void onDismiss(DialogInterface di) {
		super.onDismiss(di);
	}

	@SuppressWarnings("deprecation")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Precondition: the fragment was built by newInstance; otherwise getArguments returns null
		// and the next line throws.
		Bundle param = getArguments();
		String message = param.getString(BUNDLE_KEY_DIALOG_MESSAGE);
		boolean isError = param.getBoolean(BUNDLE_KEY_DIALOG_ERROR, false);
		// Below API level 11 the two-argument Builder constructor does not exist, so the default
		// theme is used; from 11 up the holo dark theme is applied.
		AlertDialog.Builder builder = (Build.VERSION.SDK_INT < 11) ?
				new AlertDialog.Builder(getActivity()) :
				new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
		// The back key and outside touches do not dismiss the dialog, so the positive button is
		// the only way for the user to close it.
		setCancelable(false);
		return builder
				.setTitle(isError ? RString.dialogTitleError() : "")
				.setMessage(message)
				.setPositiveButton(RString.purchaseDialogCloseButton(), new DialogInterface.OnClickListener() {
					// An AlertDialog button dismisses the dialog by itself after the click, so the
					// listener needs no body.
					@Override
					public void onClick(DialogInterface dialog, int which) { }
				})
				.create();
	}

	/**
	 * ダイアログ表示を行います。
	 * 
	 * @param manager フラグメントマネージャ
	 * @param message 表示テキスト
	 * @param isError エラーダイアログの場合はtrue, 通常はfalse
	 * @return フラグメント
	 */
	public static AHGPurchaseDialogFragment showPurchaseDialog(
			final FragmentManager manager, final String message, final boolean isError) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return AHGPurchaseDialogFragment.internalShow(manager, message, isError);
		}
		Handler handler = new Handler(Looper.getMainLooper());
		// From a background thread the dialog is shown later on the main thread, so the caller
		// gets null and cannot hold the created fragment.
		handler.post(() -> AHGPurchaseDialogFragment.internalShow(manager, message, isError));
		return null;
	}

	private static AHGPurchaseDialogFragment internalShow(FragmentManager manager, String message, boolean isError) {
		AHGPurchaseDialogFragment.dismissPurchaseDialog(manager);
		AHGPurchaseDialogFragment client = AHGPurchaseDialogFragment.newInstance(message, isError);
		FragmentTransaction trans = manager.beginTransaction();
		trans.add(client, AHGPurchaseDialogFragment.TAG);
		// Runs the transaction synchronously so the fragment is attached before it is returned,
		// and does not throw if the activity has already saved its state.
		trans.commitNowAllowingStateLoss();
		return client;
	}

	/**
	 * ダイアログを閉じるメソッドです。
	 */
	public static void dismissPurchaseDialog(FragmentManager manager) {
		FragmentTransaction trans = manager.beginTransaction();
		Fragment fragment = manager.findFragmentByTag(TAG);
		if (fragment != null)
			trans.remove(fragment);
		// Committed even when nothing was found; the commit runs later and, allowing state loss,
		// it does not throw after onSaveInstanceState.
		trans.commitAllowingStateLoss();
	}
}
