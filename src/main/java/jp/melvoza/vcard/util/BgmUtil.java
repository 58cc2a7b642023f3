/*
 * Manages three MediaPlayers: an intro track that hands off to a looping main track, and a
 * one-shot opening sound effect. createBGM must run first to build them. startBGM, pauseBGM and
 * startOpeningBGM act on whichever players still exist, and releaseBGM frees them all. Fading runs
 * as a Handler task that reposts itself, lowers a shared volume field and calls a BGMCallback at
 * silence. fadeOut cancels any earlier task through destroy before building a new one.
 */
package jp.melvoza.vcard.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.vcard.R;

/**
 * 	BGM制御用ユーティリティ
 *
 * OPBGM,本編BGMの再生，停止の制御．
 * イントロBGMの終了後にループBGMを再生する．
 *
 */
public class BgmUtil{
	//コンテキスト
	private Context context = null;
	/** BGMの再生時のデフォルト音量 */
	private static final float DEFAULT_BGM_VOLUME = 0.4f;
	/** BGMフェードアウト 1回あたりに音量を下げる割合 */
	private static final float BGM_FADE_OUT_RATE = 0.05f;
	/** BGMフェードアウト 処理の発行間隔[Msec] */
	private static final long BGM_FADE_OUT_MSEC = 100L;
	//フェードアウト用ハンドラー
	private Handler _bgmFadeOutHandler = null;
	/**
	 * The fade step built by createBGMFadeOut. It reposts itself through _bgmFadeOutHandler, so
	 * destroy removes it from that handler before clearing both references.
	 */
	private Runnable _bgmFadeOutTask = null;
	/**
	 * Shared by the fade task and reset to DEFAULT_BGM_VOLUME each time a fade is built.
	 */
	private float _fadeOutVolume = DEFAULT_BGM_VOLUME;
	private MediaPlayer _bgmIntro = null;	/** (本編)イントロBGM */
	private MediaPlayer _bgmMainLoop = null;/** (本編)ループBGM */
	private MediaPlayer _bgmStartPage = null;/** 開始ページSE */

	/**
	 * コンストラクタ
	 * コンテキストをメンバに持って置く
	 *
	 * @param context
	 */
	public BgmUtil(Context context)
	{
		this.context = context;

	}
	/**
	 * BGM再生機構を構築する．
	 */
	public void createBGM()
	{
		// The intro is created only when the loop loaded, because the intro's completion listener
		// starts the loop.
		_bgmMainLoop = MediaPlayer.create(this.context.getApplicationContext(), R.raw.bgm_theme_main);
		if(this._bgmMainLoop != null)
		{
			this._bgmMainLoop.setVolume(DEFAULT_BGM_VOLUME, DEFAULT_BGM_VOLUME);
			this._bgmMainLoop.setLooping(true);
			this._bgmIntro = MediaPlayer.create(this.context.getApplicationContext(), R.raw.bgm_theme_intro);
			if(this._bgmIntro != null)
			{
				this._bgmIntro.setVolume(DEFAULT_BGM_VOLUME, DEFAULT_BGM_VOLUME);
				{//再生終了イベントの設定

					// When the intro ends, the loop starts and the intro is released and set to
					// null. A null _bgmIntro then sends startBGM, pauseBGM and the fade task to
					// the loop instead.
					this._bgmIntro.setOnCompletionListener
					(
					        new MediaPlayer.OnCompletionListener()
						{
							/**
							 * イントロBGM再生終了時に呼び出される
							 *
							 * @param mediaPlayer
							 */
							@Override
							public void onCompletion(MediaPlayer mediaPlayer)
							{
								//終了時処理　イントロBGMを破棄

								/**	イントロBGMの再生停止 */
								BgmUtil.this._bgmIntro.stop();
								/**	ループBgmの再生開始 */
								BgmUtil.this._bgmMainLoop.start();

								//BGMRes解放
								BgmUtil.this._bgmIntro.reset();
								BgmUtil.this._bgmIntro.release();

								BgmUtil.this._bgmIntro = null;

							}
						}
					);

				}
			}
		}
		// Built whether or not the music loaded; it plays once at full volume.
		this._bgmStartPage = MediaPlayer.create(this.context.getApplicationContext(), R.raw.op_se);
		if(this._bgmStartPage != null)
		{
			this._bgmStartPage.setVolume(1.0f, 1.0f);
			this._bgmStartPage.setLooping(false);
		}
	}

	/**
	 * BGMの演奏開始
	 * 曲終了後ループ再生
	 */
	public void startBGM()
	{
		//イントロBGMが残っている場合
		if(this._bgmIntro != null)
		{
			// Only an intro that is not playing is started, which also covers resuming after
			// pauseBGM. Calling this while the intro plays does nothing.
			if(this._bgmIntro.isPlaying() != true)
			{
				_bgmIntro.start();
				if(this._bgmMainLoop != null)
				{
					// Starting and at once pausing the loop leaves it paused, so the intro's
					// completion listener only needs to call start.
					_bgmMainLoop.start();
					_bgmMainLoop.pause();
				}
			}
		}
		//イントロBGMが破棄済みの場合
		else
		{
			if(this._bgmMainLoop != null)
			{
				if(this._bgmMainLoop.isPlaying() != true)
				{
					_bgmMainLoop.start();
				}
			}
		}
	}

	/**
	 * 開始時に再生されるBGMを始める．
	 * 再生後にこのBGMは解放される
	 *
	 * @param listener
	 */
	public void startOpeningBGM(final BGMCallback listener)
	{
		//開始ページSEが生成されている場合
		if(_bgmStartPage != null)
		{
			{//再生終了イベントの設定

				_bgmStartPage.setOnCompletionListener
				(
				        new MediaPlayer.OnCompletionListener()
						{
							/**
							 * BGM再生終了時に呼び出される
							 *
							 * @param mediaPlayer
							 */
							@Override
							public void onCompletion(MediaPlayer mediaPlayer)
							{
								// The effect releases itself after its single play and is set to
								// null, so a later startOpeningBGM does nothing. listener is
								// called without a null check, so it must not be null.
								_bgmStartPage.reset();
								_bgmStartPage.release();

								_bgmStartPage =null;
								listener.onFinish();
							}
						}


				);

			}
			if(this._bgmStartPage.isPlaying()!=true)
			{
				LogUtil.d("BgmUtil","bgmStartPage is not playing!");
				this._bgmStartPage.start();

			}
		}
	}

	/**
	 * 一時停止
	 * イントロのみの場合,イントロを停止
	 * ループ再生中の場合,ループ再生中のBGMを停止
	 * @param shouldSkip 停止しない場合true
	 */
	public void pauseBGM(boolean shouldSkip)
	{
		// Pauses only one player: the intro while it exists, otherwise the loop. The opening sound
		// effect is never paused here.
		if( shouldSkip == false )
		{
			if(this._bgmIntro != null)
			{
				//演奏中なら一時停止
				if(this._bgmIntro.isPlaying() == true)
				{
					_bgmIntro.pause();
				}
			}
			else if(this._bgmMainLoop != null)
			{
				//ループ中なら一時停止
				if(this._bgmMainLoop.isPlaying() == true)
				{
					_bgmMainLoop.pause();
				}
			}
		}
	}

	/**
	 * BGMリソース解放
	 */
	public void releaseBGM()
	{
		// Stops, resets, releases and nulls each player that exists. The fade task is left alone;
		// destroy handles that.
		if(this._bgmMainLoop != null)
		{
			if(this._bgmMainLoop.isPlaying() == true)
			{
				_bgmMainLoop.stop();
			}

			this._bgmMainLoop.reset();
			this._bgmMainLoop.release();
			this._bgmMainLoop = null;
		}
		if(this._bgmIntro != null)
		{
			if(this._bgmIntro.isPlaying() == true)
			{
				_bgmIntro.stop();
			}
			this._bgmIntro.reset();
			this._bgmIntro.release();
			this._bgmIntro = null;
		}
		if(this._bgmStartPage != null)
		{
			if(this._bgmStartPage.isPlaying() == true)
			{
				this._bgmStartPage.stop();
			}
			this._bgmStartPage.reset();
			this._bgmStartPage.release();
			this._bgmStartPage = null;
		}
	}

	/**
	 * BGMのフェードアウト再生の構築
	 * @param callback 完了時に呼び出されるコールバック
	 */
	public void createBGMFadeOut(final BGMCallback callback)
	{
		this._fadeOutVolume = DEFAULT_BGM_VOLUME;
		// new Handler() binds to the calling thread's Looper, so fades must be built on a thread
		// that has one.
		this._bgmFadeOutHandler = new Handler();
		this._bgmFadeOutTask = new Runnable()
		{
			@Override
			public void run()
			{
				//音量の補正
				_fadeOutVolume -= BGM_FADE_OUT_RATE;
				//各BGM再生中ならフェードアウト
				if(BgmUtil.this._bgmIntro != null)
				{
					// Only the intro is faded while it exists. The loop is faded once the intro
					// has been released.
					BgmUtil.this._bgmIntro.setVolume(_fadeOutVolume, _fadeOutVolume);

				}
				else if(BgmUtil.this._bgmMainLoop != null)
				{
					BgmUtil.this._bgmMainLoop.setVolume(_fadeOutVolume, _fadeOutVolume);
				}
				//判定
				if(_fadeOutVolume > 0.0f)
				{
					//一定時間後に音量を下げて再度呼び出し
					if(_bgmFadeOutHandler != null && _bgmFadeOutTask != null)
					{
						// The null checks stop rescheduling once destroy has cleared the handler
						// or the task.
						_bgmFadeOutHandler.postDelayed(_bgmFadeOutTask, BGM_FADE_OUT_MSEC);
					}
				}
				else
				{
					//完了時にリスナー設定されていたら呼び出す
					if(callback != null)
					{
						// Fires once, when the volume reaches zero or below. The players are not
						// stopped here and keep running at that volume.
						callback.onFinish();
					}
				}
			}
		};
	}

	/**
	 * リスナーなしの即時BGMのフェードアウト
	 */
	public void fadeOut()
	{
		this.fadeOut(null);
	}

	/**
	 * 指定のリスナーを使いの即時BGMのフェードアウト
	 * @param callback
	 */
	public void fadeOut(BGMCallback callback)
	{
		// Cancels any pending earlier fade, so its step stops before the new fade starts again
		// from the default volume.
		destroy();
		//フェードアウト処理の生成
		createBGMFadeOut(callback);
		//フェードアウト処理の開始
		this._bgmFadeOutHandler.post(this._bgmFadeOutTask);
	}

	/**
	 * フェードアウト処理を破棄する
	 */
	public void destroy()
	{
		//フェードアウト用Handlerのリソース開放
		if(_bgmFadeOutHandler != null)
		{
			if(_bgmFadeOutTask != null)
			{
				_bgmFadeOutHandler.removeCallbacks(_bgmFadeOutTask);
				_bgmFadeOutTask = null;
			}
			_bgmFadeOutHandler = null;
		}
	}

	/**
	 * 終了時に呼び出されるコールバック
	 */
	public interface BGMCallback {
		void onFinish();
	}
}
