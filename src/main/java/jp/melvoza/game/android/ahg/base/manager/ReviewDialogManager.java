/*
 * Counts app launches in private SharedPreferences and shows a rating dialog once the count
 * reaches BOOT_TRIGGER_COUNT. checkBoot is meant to run once per launch, and it does nothing while
 * the review dialog is disabled or the close check is enabled. The stored value is either a launch
 * count or -1, which suppresses the dialog for good. The dialog's buttons write the next state:
 * rate opens the store page and stores -1, later resets the count to 0, and ignore stores -1.
 */
package jp.melvoza.game.android.ahg.base.manager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import jp.melvoza.game.android.ahg.base.R;
import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;

/**
 * レビューダイアログの表示を管理するクラスです。
 */
public class ReviewDialogManager {

	// *********************************************************
	// 定数宣言
	// *********************************************************
	private static final String BOOT_PREF_NAME = "jp.melvoza.game.android.ahg.manager.ReviewDialogManager.BOOT_PREF";
	/**
	 * The same key is written by checkBoot and by each of the three dialog buttons.
	 */
	private static final String BOOT_PREF_KEY = "jp.melvoza.game.android.ahg.manager.ReviewDialogManager.BOOT_COUNT";

	// 今後ダイアログを表示しないことを表す値です。
	private static final int IGNORE_COUNT = -1;

	private static final boolean ENABLE_REVIEW_DIALOG = GameSetting.ENABLE_REVIEW_DIALOG;
	/**
	 * With a value of 5, the stored count climbs from 1 to 5 over five calls, and the sixth call
	 * shows the dialog.
	 */
	private static final int BOOT_TRIGGER_COUNT = GameSetting.BOOT_TRIGGER_COUNT;


	/**
	 * 起動時に呼び出します
	 * 起動回数に応じてレビューダイアログ表示を行います
	 * @param context			コンテキスト
	 */
	public static void checkBoot(final Context context) {

			// レビューダイアログを表示するかを判定
			if (!ENABLE_REVIEW_DIALOG) {
				// レビューアラート非表示設定なので、カウントアップせず、表示しない
				return;
			}

			// Checked before preferences are read, so the count does not advance while the close
			// check is on.
			if (GameSetting.ENABLE_CLOSE_CHECK) {
			    // 終了確認ダイアログの表示有効時は表示しない。
                return;
            }

            // プリファレンスに保持されている値を取り出す
            SharedPreferences prefs = context.getSharedPreferences(
                    BOOT_PREF_NAME,
                    Context.MODE_PRIVATE);
            // 0 is used when nothing has been stored yet, as on the first launch.
            int bootCount = prefs.getInt(BOOT_PREF_KEY, 0);

            // IGNORE_COUNT is tested first because -1 is below any trigger and would otherwise be
            // counted up.
            if (bootCount == IGNORE_COUNT) {
                // 表示しない設定なので、カウントアップせず、表示しない
                return;
            } else if (bootCount >= BOOT_TRIGGER_COUNT) {
                // ダイアログを表示
                showReviewDialog(context);
            } else {
                // ダイアログ表示しないのでカウントアップ
                bootCount ++;
            }


            // カウントを保存
            SharedPreferences.Editor prefsEdit = prefs.edit();
            // Runs right after show() returns, before any button is tapped, so a button's later
            // write replaces this value; while no button is chosen the count stays at the trigger,
            // and the dialog shows again on the next launch.
            prefsEdit.putInt(BOOT_PREF_KEY, bootCount);
            prefsEdit.apply();
    }


	/**
	 * レビューダイアログを表示します
	 */
	private static void showReviewDialog(final Context context) {
		// ダイアログ表示
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.reviewDialogTitle);

		builder.setMessage(
				R.string.reviewDialogMessage);
		builder.setPositiveButton(
				R.string.reviewGoRateButtonTitle,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// ストア遷移
						StringBuilder urlSb = new StringBuilder()
								.append("market://details?id=")
								.append(BaseConfig.getPackageName(context));
						// BaseConfig.getPackageName supplies the id for the store's details URI.
						Uri uri = Uri.parse(urlSb.toString());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// If no app can handle the store URI, the exception is printed and -1 is
						// still saved below.
						try {
							context.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}

						// プリファレンスから、ダイアログを表示しないように次回以降は処理されるように保存する
						SharedPreferences prefs = context.getSharedPreferences(
                                BOOT_PREF_NAME,
                                Context.MODE_PRIVATE);
						SharedPreferences.Editor prefsEdit = prefs.edit();
						prefsEdit.putInt(BOOT_PREF_KEY, IGNORE_COUNT);
						prefsEdit.apply();
					}
				});
		builder.setNeutralButton(
				R.string.reviewAfterButtonTitle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    // 呼び出しカウントをリセット
						SharedPreferences prefs = context.getSharedPreferences(
                                BOOT_PREF_NAME,
                                Context.MODE_PRIVATE);
						SharedPreferences.Editor prefsEdit = prefs.edit();
						// Resetting to 0 restarts the full count, so the dialog comes back after
						// another BOOT_TRIGGER_COUNT + 1 calls.
						prefsEdit.putInt(BOOT_PREF_KEY, 0);
						prefsEdit.apply();
					}
				});
		builder.setNegativeButton(
				R.string.reviewIgnoreButtonTitle,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// プリファレンスから、ダイアログを表示しないように次回以降は処理されるように保存する
						SharedPreferences prefs = context.getSharedPreferences(
                                BOOT_PREF_NAME,
                                Context.MODE_PRIVATE);
						SharedPreferences.Editor prefsEdit = prefs.edit();
						prefsEdit.putInt(BOOT_PREF_KEY, IGNORE_COUNT);
						prefsEdit.apply();
					}
				});
		// Not cancelable, so the back key and outside taps do not dismiss it; one of the three
		// buttons must be chosen.
		builder.setCancelable(false);

		builder.create().show();
	}


}
