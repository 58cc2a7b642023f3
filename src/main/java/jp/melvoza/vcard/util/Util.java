/*
 * Adds two helpers to the base Util class. sendMail calls MailUtil.sendSupportMail with this app's
 * file-provider authority. getPath returns the path part of the web view's current URL, falling
 * back to "unknown".
 */
package jp.melvoza.vcard.util;

import android.app.Activity;
import android.net.Uri;

import jp.melvoza.game.android.ahg.activity.AHGGameWebView;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.util.MailUtil;

public class Util extends jp.melvoza.game.android.ahg.base.util.Util {

	private static final String TAG = Util.class.getName();
	private static final String UNKNOWN_PATH = "unknown";


	/**
	 * sendMail
	 * @param activity
	 * @param mailTo
	 * @param subjectSuffix
	 */
	public static void sendMail(Activity activity, String mailTo, String subjectSuffix) {
		MailUtil.sendSupportMail(activity, mailTo, subjectSuffix, "jp.melvoza.vcard.fileprovider");
	}

	/**
	 * 現在のパスを取得する
	 * @param ahgGameWebView
	 * @return 現在のパス
	 */
	public static String getPath(AHGGameWebView ahgGameWebView) {
		// The result stays "unknown" when the view or its URL is null or parsing throws a
		// NullPointerException. Uri.getPath returns null for an opaque URI such as mailto:x, and
		// that null is passed back.
		String path = UNKNOWN_PATH;
		if (ahgGameWebView == null || ahgGameWebView.getUrl() == null) {
			LogUtil.e(TAG, "GF@ Util getPath() : ahgGameWebView or ahgGameWebView.getUrl is null.");
		} else {
			try {
				Uri uri = Uri.parse(ahgGameWebView.getUrl());
				if (uri != null) {
					path = uri.getPath();
				}
			} catch (NullPointerException e) {
				LogUtil.e(TAG, "GF@ Util getPath() : Uri parse error.");
			}
		}
		LogUtil.d(TAG, "GF@ Util getPath() : path =" + path);
		return path;
	}
}
