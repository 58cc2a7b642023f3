/*
 * Trampoline activity opened from an FCM notification tap. It takes the jump URL out of its
 * intent, starts the app's launcher activity in a new task with that URL attached when present,
 * and finishes at once so it stays out of the back stack.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 通知をタップした時に起動するActivity。
 */
public class OpenNotificationActivity extends Activity {
	private static final String TAG = OpenNotificationActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String urljump = null;
		if (intent != null) {
			// サービスから受け取ったURLをIntent経由で解析
			LogUtil.d(TAG, "onCreate() getUrlExtra() START");
			// getUrlExtra also removes the extra from this intent.
			urljump = FcmListenerService.getUrlExtra(intent);
		}

		PackageManager packageManager = getPackageManager();
		// setFlags replaces every flag on the launch intent with NEW_TASK alone.
		Intent launchIntent = packageManager.getLaunchIntentForPackage(getPackageName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (StringUtils.isNotEmpty(urljump)) {
			// urljumpがある場合は、メイン画面にURLの情報を渡す
			LogUtil.d(TAG, "onCreate() putUrlExtra() START");
			// The URL is passed on under the same extra key, so the launcher activity can read it
			// with FcmListenerService.getUrlExtra.
			FcmListenerService.putUrlExtra(urljump, launchIntent);
		}
		startActivity(launchIntent);

		finish();
	}
}
