/*
 * Launch screen that runs setup, may play an opening sound effect, then after a delay starts
 * either the next activity or an opening movie. onCreate reads the flags, initialises push
 * notifications and a login check whose result it ignores, and posts SplashHandler. That runnable
 * either goes on or starts OpeningMovieActivity, whose RESULT_OK reply in onActivityResult leads
 * on and records that the movie has played. Subclasses steer it through processAfterOnCreate,
 * getNextActivity and getMoviePath.
 */
package jp.melvoza.game.common.foundation.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import jp.melvoza.game.common.foundation.R;
import jp.melvoza.game.common.foundation.gpnoti.GpNotiApi;
import jp.melvoza.game.common.foundation.manager.SoundEffectManager;
import jp.melvoza.game.common.foundation.util.LogUtil;

public class SplashActivity extends BaseActivity {
	/**
	 * Keys inside the PREF_NAME preferences; END_MOVIE and END_SE are set once the movie or sound
	 * has finished, so later launches skip them.
	 */
	private static final String END_MOVIE = "jp.melvoza.game.common.foundation.activity.SplashActivity.endmovie";
	private static final String PREF_NAME = "jp.melvoza.game.common.foundation.activity.SplashActivity.pref";
	public static final String MOVIE_KEY = "jp.melvoza.game.common.foundation.activity.SplashActivity.movie";
	public static final String FIRST_BOOT = "jp.melvoza.game.common.foundation.activity.SplashActivity.firstboot";
	public static final String SE_KEY = "jp.melvoza.game.common.foundation.activity.SplashActivity.se";
	public static final String END_SE = "jp.melvoza.game.common.foundation.activity.SplashActivity.endse";
	/**
	 * Base wait before SplashHandler runs; the opening sound adds 3000, giving 3500 ms.
	 */
	private static final int DELAY_MILLIS = 500;
	private static final int FINISH_MOVIE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// 起動時にバージョンアップしてはじめての起動かどうかを調べる
		SharedPreferences sp = getSharedPreferences("Firest Boot", MODE_PRIVATE);
		boolean isFirstBootVersionUp = sp.getBoolean("isFirstBoot", true);

		// 初期化
		processAfterOnCreate();

		// ゲロプロ通知初期化
		GpNotiApi.getInstance().initialize(this);
		GpNotiApi.getInstance().registDevice();
		GpNotiApi.getInstance().firstBootProcess();

		checkLogin(new LoginCheckCallBack() {
			@Override
			public void endCheckLogin(boolean result) {
				// 何もしない
			}
		});

		int delayTime = DELAY_MILLIS;
		SharedPreferences preferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		boolean isEndSe = preferences.getBoolean(END_SE, false);
		// The sound is considered only when a raw resource named op_se exists and it has not yet
		// played.
		if (isOpeningSe() && !isEndSe) {
			boolean isFirstBoot = preferences.getBoolean(FIRST_BOOT, true);
			SharedPreferences.Editor editor = preferences.edit();
			// When both first-boot flags are still true, FIRST_BOOT is cleared and onCreate
			// returns early, so no sound plays and SplashHandler is not posted on this launch.
			if (isFirstBootVersionUp && isFirstBoot) {
				editor.putBoolean(SplashActivity.FIRST_BOOT, false);
				editor.commit();
				return;
			} else {
				LogUtil.d("devuser@ debug opening sound effect");
				new SoundEffectManager(this).playSe("op_se");
				delayTime += 3000;
				editor.putBoolean(END_SE, true);
				editor.commit();
			}
		}

		Handler handler = new Handler();
		handler.postDelayed(new SplashHandler(), delayTime);
	}

	protected void processAfterOnCreate() {
		// do nothing
	}

	protected Class<? extends Activity> getNextActivity() {
		return MainActivity.class;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and releases the splash image and its background.
		cleanView(this.findViewById(R.id.imageView1));
		LogUtil.d("delete image");
	}

	/**
	 * An empty path, the default, makes SplashHandler skip the movie and go straight to the next
	 * activity.
	 */
	protected String getMoviePath() {
		return "";
	}

	private void goNextActivity() {
		String transitAnimIn = "splash_anim_in";
		String transitAnimOut = "splash_anim_out";
		int inId = this.getResources().getIdentifier(transitAnimIn, "anim", this.getPackageName());
		int outId = this.getResources().getIdentifier(transitAnimOut, "anim", this.getPackageName());

		Intent detailIntent = new Intent(getApplication(), getNextActivity());
		// If the target activity is already in the task, the activities above it are closed
		// instead of stacking another copy.
		detailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(detailIntent);
		// getIdentifier returns 0 for a missing name, so the custom transition is applied only
		// when both splash_anim_in and splash_anim_out exist.
		if (inId != 0 && outId != 0) {
			overridePendingTransition(inId, outId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("devuser@ debug Splash result = " + resultCode);
		LogUtil.d("devuser@ debug Splash requestCode = " + requestCode);
		// Only a successful return from the movie started under FINISH_MOVIE leads on; any other
		// result leaves the splash on screen.
		if (requestCode == FINISH_MOVIE && resultCode == RESULT_OK) {
			LogUtil.d("devuser@ debug Splash onActivityResult");
			goNextActivity();
			finish();
			SharedPreferences sp = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Recording END_MOVIE makes SplashHandler go straight to the next activity on later
			// launches.
			editor.putBoolean(END_MOVIE, true);
			editor.commit();
		}
	}

	private boolean isOpeningSe() {
		return this.getResources().getIdentifier("op_se", "raw", this.getPackageName()) != 0;
	}

	class SplashHandler implements Runnable {
		public void run() {
		    SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		    boolean isEndMovie = sharedPreferences.getBoolean(END_MOVIE, false);
		    boolean isFirstBoot = sharedPreferences.getBoolean(FIRST_BOOT, true);
			SharedPreferences sp =
					SplashActivity.this.getSharedPreferences("Firest Boot", MODE_PRIVATE);
			boolean isFirstBootVersionUp = sp.getBoolean("isFirstBoot", true);
			LogUtil.d("devuser@ debug isEndMovie:" + (isEndMovie ? "true" : "false"));
		    // A movie that has already played, or no movie at all, leads straight on.
		    if (isEndMovie || getMoviePath().equals("")) {
				goNextActivity();
				finish();
		    } else {
				LogUtil.d("devuser@ debug isFirstBootVersionUp:" + (isFirstBootVersionUp ? "true" : "false"));
				LogUtil.d("devuser@ debug isFirstBoot:" + (isFirstBoot ? "true" : "false"));
				// On a first boot after a version change the movie is skipped only by clearing
				// FIRST_BOOT; this branch starts no activity.
				if (isFirstBootVersionUp && isFirstBoot) {
					LogUtil.d("devuser@ debug Splash skip");
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean(FIRST_BOOT, false);
					editor.commit();
				} else {
					Intent omActivity = new Intent(SplashActivity.this, OpeningMovieActivity.class);
					omActivity.putExtra(MOVIE_KEY, getMoviePath());
					LogUtil.d("devuser@ debug Splash start omActivity");
					startActivityForResult(omActivity, FINISH_MOVIE);
				}
		    }
		}
	}
}
