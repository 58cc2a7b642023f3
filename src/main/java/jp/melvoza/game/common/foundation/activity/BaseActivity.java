/*
 * Shared activity base that releases view images, asks the SDK for the current user, and copies a
 * successful result into the static MelvozaUserData before telling the caller. checkLogin returns
 * at once; endCheckLoginSuccessProccess runs inside the success listener ahead of the callback, so
 * a subclass that overrides it changes what is stored before the callback fires.
 */
package jp.melvoza.game.common.foundation.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solvoria.android.sdk.common.http.AsyncResponseListener;
import com.solvoria.android.sdk.common.http.HttpRequestException;
import com.solvoria.android.sdk.graph.Graph;
import com.solvoria.android.sdk.graph.dto.User;

import java.util.EventListener;

import jp.melvoza.game.common.foundation.data.MelvozaUserData;
import jp.melvoza.game.common.foundation.util.LogUtil;

/**
 * Base activity: clears view drawables, checks the Solvoria login, and stores the logged-in user.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Receives the login outcome: true once the user has been fetched and stored, false on any
	 * HTTP failure.
	 */
	public interface LoginCheckCallBack extends EventListener {
		public void endCheckLogin(boolean result);
	}

	/**
	 * Viewとその子Viewの画像・背景を再帰的に解放する
	 */
	protected static final void cleanView(View view) {
		if (view instanceof ImageView) {
			final ImageView iv = (ImageView) view;
			iv.setImageDrawable(null);
		} else if (view instanceof ImageButton) {
			final ImageButton ib = (ImageButton) view;
			ib.setImageDrawable(null);
		}
		// The background is cleared for whatever view is passed, not only image views, before the
		// recursion into children.
		view.setBackgroundDrawable(null);

		if (view instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) view;
			final int size = vg.getChildCount();
			// The child count is read once, so the loop relies on the hierarchy not changing while
			// it walks.
			for (int ii = 0; ii < size; ii++) {
				cleanView(vg.getChildAt(ii));
			}
		}
	}

	public void checkLogin(final LoginCheckCallBack callback) {
		Graph.api().user().getMe().executeAsync(new AsyncResponseListener<User>() {
			@Override
			public void onSuccess(User user) {
				LogUtil.d("devuser@ debug checkLogin(callback) onSuccess");
				LogUtil.d("devuser@ debug id:" + user.id);
				LogUtil.d("devuser@ debug name:" + user.name);
				// The user is stored before the callback runs, so the callback can read
				// MelvozaUserData.
				endCheckLoginSuccessProccess(user);
				callback.endCheckLogin(true);
			}

			@Override
			public void onFailure(HttpRequestException exception) {
				LogUtil.e("devuser@ debug onFailure", exception);
				callback.endCheckLogin(false);
			}
		});
	}

	/**
	 * Overwrites id and name, marks the user as logged in, then calls setMelvozaUserDataPreference
	 * with the application context rather than the activity.
	 */
	protected void endCheckLoginSuccessProccess(User user) {
		MelvozaUserData.id = user.id;
		MelvozaUserData.name = user.name;
		MelvozaUserData.isLogin = true;
		MelvozaUserData.setMelvozaUserDataPreference(getApplicationContext());
	}

	/**
	 * 指定時間まで処理を待機させる
	 * @param msec タイムアウト時間
	 */
	public synchronized void watingLoad(long msec) {
		try {
			// Blocks the calling thread on this activity's monitor for up to msec milliseconds, or
			// less if notify is called; an interrupt is printed and swallowed, so the caller
			// cannot tell it from a timeout.
			wait(msec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
