/*
 * Keeps an invitation code in a private SharedPreferences file, where getCode reads it back.
 * onReceive takes the code from the Play Store install-referrer broadcast and accepts only the
 * INSTALL_REFERRER action with a referrer extra starting with "code=". Both onReceive and setCode
 * go through save, which ignores empty codes, so a code saved earlier is kept rather than blanked.
 */
package jp.melvoza.vcard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * 招待成功受信モジュール
 *
 * 招待はAndroid OSのインストールリファラーを使っています。
 *
 */
public class InvitedReceiver extends BroadcastReceiver {
	private static String TAG = "InvitedReceiver";

	// 招待コードを保存するSharedPreferences名
	private static final String SHARED_PREF_NAME = "invitedPref";
	// OSから返されるキー
	private static final String PARAM_NAME_REFERRER = "referrer";
	// インストールリファラーのアクション名
	private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
	// 招待コードのキー名
	private static final String SHARED_PREF_PARAM_NAME_CODE = "code";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(TAG, "GF@ onReceive");
		if (intent == null || !INSTALL_REFERRER.equals(intent.getAction())) {
			LogUtil.d(TAG, "GF@ onReceive null");
			return;
		}
		String referrer = intent.getStringExtra(PARAM_NAME_REFERRER);

		if (TextUtils.isEmpty(referrer) || !referrer.startsWith(SHARED_PREF_PARAM_NAME_CODE + "=")) {
			LogUtil.d(TAG, "GF@ onReceive empty code");
			return;
		}
		// substring(5) drops the five characters of "code=", so the referrer "code=ABC123" stores
		// "ABC123". A bare "code=" gives an empty string, which save ignores.
		save(referrer.substring(5), context);
	}

	public static void setCode(Context context, final String code){
		save(code,context);
	}

	private static SharedPreferences getStorage(Context context) {
		return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getCode(Context context) {
		// An empty string means no code has been saved yet.
		String code = getStorage(context).getString(SHARED_PREF_PARAM_NAME_CODE, "");
		LogUtil.d(TAG, "GF@ getCode " + code);
		return code;
	}

	/**
	 * 招待コードを保存する
	 * @param code
	 * @param context
	 */
	private static void save(String code, Context context) {
		LogUtil.d(TAG, "GF@ save " + code);
		if (TextUtils.isEmpty(code)) {
			return;
		}
		SharedPreferences.Editor editor = getStorage(context).edit();
		editor.putString(SHARED_PREF_PARAM_NAME_CODE, code);
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
	}
}
