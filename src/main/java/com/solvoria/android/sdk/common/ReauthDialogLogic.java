/*
 * Opens the reauthentication web dialog on the UI thread, unless another authorization dialog
 * blocks it. It also asks the server whether the reauth session is still valid and reports the
 * answer as a Boolean through a callback.
 */
package com.solvoria.android.sdk.common;

import androidx.fragment.app.FragmentManager;

import com.solvoria.android.sdk.common.dto.ReauthSessionStatus;
import com.solvoria.android.sdk.common.exception.SolvoriaException;
import com.solvoria.android.sdk.common.exception.ConflictAuthorizationException;
import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.common.http.Response;
import com.solvoria.android.sdk.common.util.AmLog;

final class ReauthDialogLogic extends AbstractDialogLogic {

	private static final String TAG = "y";

	void showDialog(final FragmentManager fragmentManager, final long callbackId) {
		// When canOpenDialog is false, the caller is failed at once through its callback id with a
		// ConflictAuthorizationException, and no fragment is shown.
		if (!canOpenDialog()) {
			Solvoria.getInstance().notifyCallbackFailure(callbackId,
					new ConflictAuthorizationException("Authorization dialog conflicts."));
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OAuthWebDialogFragment2 fragment = OAuthWebDialogFragment2.newInstance(callbackId);
				fragment.show(fragmentManager, "dialog_tag");
			}
		});
	}

	void checkReauthSession(final Solvoria.Callback<Boolean> resultCallback) {
		Solvoria.internalApi().checkReauth(new AsyncResponseListener<ReauthSessionStatus>() {

			@Override
			public void onSuccess(ReauthSessionStatus status, Response response) {
				// A null status body is treated as an invalid session and reported as false rather
				// than as a failure.
				Boolean result = status == null ? false : status.isValid.booleanValue();
				// A null callback makes both outcomes silent; the request is still sent.
				if (resultCallback != null) {
					resultCallback.onSuccess(result);
				}
			}

			@Override
			public void onFailure(HttpRequestException e) {
				AmLog.d(TAG, e);
				if (resultCallback != null) {
					resultCallback.onFailure(new SolvoriaException(e));
				}
			}
		});
	}
}
