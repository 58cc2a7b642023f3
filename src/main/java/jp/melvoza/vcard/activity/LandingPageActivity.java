/*
 * Shows a landing screen with a background and four image buttons, all scaled from a 320-unit-wide
 * design to the screen width, plus background music (an intro followed by a loop) and three voice
 * clips. Pressing one of the three lower buttons pauses the music and plays its voice, and that
 * voice's completion listener resumes the music. The top button sets _finish, which from then on
 * blocks clicks, touch feedback and music pausing. It then starts a stepwise music fade-out,
 * records in preferences that the page was shown, and opens MainActivity. onPause and onResume
 * carry an interrupted voice, or the music, across the activity leaving the foreground.
 */
package jp.melvoza.vcard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.melvoza.vcard.R;

public class LandingPageActivity  extends Activity
{	private static final long	RETURN_BUTTON_MSEC					= 300;
	/**
	 * Design width that all pixel positions below are given in; on a 720-px-wide screen every
	 * position is multiplied by 720 / 320 = 2.25.
	 */
	private static final float	BASE_BACK_GROUND_IMAGE_WIDTH		= 320.0f;
	private static final float	IMAGE_BUTTON_1_TOP_PIX				= 210.0f;
	private static final float	IMAGE_BUTTON_2_LEFT_PIX				= 127.0f;
	private static final float	IMAGE_BUTTON_2_TOP_PIX				= 350.0f;
	private static final float	IMAGE_BUTTON_3_TOP_PIX				= 450.0f;
	private static final float	IMAGE_BUTTON_4_TOP_PIX				= 558.0f;
	private static final float	DEFAULT_BGM_VOLUME					= 0.4f;
	/**
	 * The fade task subtracts this from the volume, starting at 0.4, every 100 ms until the volume
	 * reaches zero or below, then releases the music players.
	 */
	private static final float	BGM_FADE_OUT_RATE					= 0.05f;
	private static final long	BGM_FADE_OUT_MSEC					= 100;
	private static final int	MP									= LayoutParams.MATCH_PARENT;
	private static final int	WC									= LayoutParams.WRAP_CONTENT;
	/**
	 * Set once the start button is pressed and never cleared; it also keeps PauseBGM from stopping
	 * the fade-out.
	 */
	private boolean				_finish								= false;
	/**
	 * Set only while decoding the background bitmap, then applied to every bitmap decoded after
	 * it.
	 */
	private boolean				_bitmapResize						= false;
	private float				_imageRatio							= 1.0f;
	/**
	 * Screen width over design width, used to place the buttons.
	 */
	private float				_positionRatio						= 1.0f;
	private OnTouchListener		_onTouchListener					= null;
	private Handler				_onTouchHandler						= null;
	private MediaPlayer			_voice1								= null;
	private MediaPlayer			_voice2								= null;
	private MediaPlayer			_voice3								= null;
	/**
	 * The voice that onPause interrupted, held so onResume can continue it instead of restarting
	 * the music.
	 */
	private MediaPlayer			_pausedVoice						= null;
	private MediaPlayer			_bgmIntro							= null;
	private MediaPlayer			_bgmMainLoop						= null;
	private Handler				_bgmFadeOutHandler					= null;
	private Runnable			_bgmFadeOutTask						= null;
	private float				_fadeOutVolume						= DEFAULT_BGM_VOLUME;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{	super.onCreate(savedInstanceState);

		CreateBGM();
		CreateBGMFadeOut();		
		setContentView(R.layout.landing_page);

		CreateVoice();
		CreateTouchListener();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// A voice that onPause cut off plays on, and its completion listener starts the BGM.
		if (_pausedVoice != null)
		{	_pausedVoice.start();
			_pausedVoice = null;
		}
		else
		{	StartBGM();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		PauseBGM();
		// At most one voice can be playing, because every voice start in onClickButton waits until
		// IsVoice reports none, so at most one is remembered.
		for (MediaPlayer voice : new MediaPlayer[] { _voice1, _voice2, _voice3 })
		{	if ((voice != null) && (voice.isPlaying() == true))
			{	voice.pause();
				_pausedVoice = voice;
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Pending fade steps are removed first, so a queued step cannot touch players that
		// ReleaseBGM is about to free.
		if (_bgmFadeOutHandler != null)
		{
			if (_bgmFadeOutTask != null)
			{
				_bgmFadeOutHandler.removeCallbacks(_bgmFadeOutTask);
				_bgmFadeOutTask = null;
			}
			_bgmFadeOutHandler = null;
		}
		
		ReleaseVoice();
		ReleaseBGM();
		// Dropping the drawables releases the views' references to the scaled bitmaps.
		int[] idlist = new int[] { R.id.imageButton4, R.id.imageButton3, R.id.imageButton2, R.id.imageButton1 };
		for (int id : idlist)
		{
			ImageButton imageButton = (ImageButton) findViewById(id);
			if (imageButton != null)
			{
				imageButton.setImageDrawable(null);
			}
		}
		ImageView imageView = (ImageView) findViewById(R.id.imageView1);
		if (imageView != null)
		{
			imageView.setImageDrawable(null);
		}
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		ImageView imageView = (ImageView) findViewById(R.id.imageView1);
		// The background must be decoded before the buttons, because decoding it sets
		// _positionRatio and the resize ratio that the button bitmaps and margins use. This runs
		// on every focus change, gained or lost, and decodes all bitmaps again each time.
		imageView.setImageBitmap(CreateBitmap(R.drawable.oa_back));
		
		initButton(R.id.imageButton1, R.drawable.oa_start_btn,	MP, WC, 0.0f,							IMAGE_BUTTON_1_TOP_PIX);
		initButton(R.id.imageButton2, R.drawable.oachara_button,	WC, WC, IMAGE_BUTTON_2_LEFT_PIX,			IMAGE_BUTTON_2_TOP_PIX);
		initButton(R.id.imageButton3, R.drawable.oachara_button,	WC, WC, IMAGE_BUTTON_2_LEFT_PIX,			IMAGE_BUTTON_3_TOP_PIX);
		initButton(R.id.imageButton4, R.drawable.oachara_button,	WC, WC, IMAGE_BUTTON_2_LEFT_PIX,			IMAGE_BUTTON_4_TOP_PIX);
	}
	
	private void initButton(int viewId, int drawbleId, int paramW, int paramH, float marginLeft, float marginTop)
	{
		ImageButton imageButton = (ImageButton) findViewById(viewId);
		if (imageButton != null)
		{
			imageButton.setImageBitmap(CreateBitmap(drawbleId));
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(paramW, paramH);
			if (param != null)
			{
				int	left = 0;
				int	top = 0;
				// A zero margin is skipped and stays 0; other margins are scaled and rounded, e.g.
				// top 350 at ratio 2.25 gives 787.5 + 0.5, truncated to 788.
				if (marginLeft != 0.0f)
				{
					left = (int) ((_positionRatio * marginLeft) + 0.5f);
				}
				if (marginTop != 0.0f)
				{
					top = (int) ((_positionRatio * marginTop) + 0.5f);
				}
				// Left/top gravity makes the margins absolute offsets from the frame's top-left
				// corner.
				param.gravity = Gravity.LEFT | Gravity.TOP;
				param.setMargins(left, top, 0, 0);
				imageButton.setLayoutParams(param);
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setOnTouchListener(_onTouchListener);
			}
		}
	}
	
	public void onClickButton(View view)
	{
		if (_finish == false)
		{	
			switch (view.getId())
			{
			case R.id.imageButton1:
				// Set before the fade starts so the PauseBGM call made by the later guards is
				// ignored and cannot halt the fading music.
				_finish = true;
		
				// BGM のフェードアウトを開始する
				if ((_bgmFadeOutHandler != null) && (_bgmFadeOutTask != null))
				{
					// Posting runs the first fade step on the main thread as soon as possible;
					// each step then schedules the next.
					_bgmFadeOutHandler.post(_bgmFadeOutTask);
				}
				DisplayedLangingPage();
				
				Intent i = new Intent(getApplication(), MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.splash_anim_in, R.anim.splash_anim_out);
				finish();
				break;
			case R.id.imageButton2:
				// Only one voice may play at a time; the music pauses and the voice's completion
				// listener restarts it through StartBGM.
				if (IsVoice() == false)
				{
					PauseBGM();
					_voice1.start();
				}
				break;
			case R.id.imageButton3:
				if (IsVoice() == false)
				{
					PauseBGM();
					_voice2.start();
				}
				break;
			case R.id.imageButton4:
				if (IsVoice() == false)
				{
					PauseBGM();
					_voice3.start();
				}
				break;
			default:
				break;	
			}
		}
	}
	
	private boolean IsVoice()
	{
		return (((_voice1 != null) && (_voice1.isPlaying() == true))
				|| ((_voice2 != null) && (_voice2.isPlaying() == true))
				|| ((_voice3 != null) && (_voice3.isPlaying() == true)));
	}
	
	/**
	 * Each voice player that is created gets a completion listener that calls StartBGM, so the
	 * music resumes after any voice ends.
	 */
	private void CreateVoice()
	{	_voice1 = MediaPlayer.create(getApplication(), R.raw.voice_001);
		if (_voice1 != null)
		{	_voice1.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion (MediaPlayer arg0)
				{	StartBGM();
				}
			});
		}
		_voice2 = MediaPlayer.create(getApplication(), R.raw.voice_002);
		if (_voice2 != null)
		{	_voice2.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion (MediaPlayer arg0)
				{	StartBGM();
				}
			});
		}
		_voice3 = MediaPlayer.create(getApplication(), R.raw.voice_003);
		if (_voice3 != null)
		{	_voice3.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion (MediaPlayer arg0)
				{	StartBGM();
				}
			});
		}
	}
	
	private void ReleaseVoice()
	{	if (_voice3 != null)
		{	_voice3.stop();
			_voice3.reset();
			_voice3.release();
			_voice3 = null;
		}
		if (_voice2 != null)
		{	_voice2.stop();
			_voice2.reset();
			_voice2.release();
			_voice2 = null;
		}
		if (_voice1 != null)
		{	_voice1.stop();
			_voice1.reset();
			_voice1.release();
			_voice1 = null;
		}
	}
	
	private void CreateBGM()
	{	_bgmMainLoop = MediaPlayer.create(getApplication(), R.raw.bgm_theme_main);
		if(_bgmMainLoop != null)
		{	_bgmMainLoop.setVolume(DEFAULT_BGM_VOLUME, DEFAULT_BGM_VOLUME);
			_bgmMainLoop.setLooping(true);
			// The intro player is created only when the main loop exists, so while _bgmIntro is
			// non-null the loop is there to hand off to.
			_bgmIntro = MediaPlayer.create(getApplication(), R.raw.bgm_theme_intro);
			if(_bgmIntro != null)
			{	_bgmIntro.setVolume(DEFAULT_BGM_VOLUME, DEFAULT_BGM_VOLUME);
				_bgmIntro.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					public void onCompletion (MediaPlayer arg0)
					{
						// When the intro ends, the loop starts and the intro is freed and nulled;
						// from then on StartBGM, PauseBGM and the fade task act on the main loop
						// only.
						_bgmIntro.stop();
						_bgmMainLoop.start();
						_bgmIntro.reset();
						_bgmIntro.release();
						_bgmIntro = null;
					}
				});
			}
		}
	}
	
	private void StartBGM()
	{	if(_bgmIntro != null)
		{	if(_bgmIntro.isPlaying() == false)
			{	_bgmIntro.start();
				// While the intro plays, the main loop is started and paused at once, leaving it
				// in the paused state that the intro's completion listener resumes.
				if(_bgmMainLoop != null)
				{	_bgmMainLoop.start();
					_bgmMainLoop.pause();
				}
			}
		}
		else if((_bgmMainLoop != null) && (_bgmMainLoop.isPlaying() == false))
		{	_bgmMainLoop.start();
		}
	}

	private void PauseBGM()
	{	// 中断するとフェードアウト処理が動かなくなるので中断しない
		if (_finish == false)
		{	if(_bgmIntro != null)
			{	if(_bgmIntro.isPlaying() == true)
				{	_bgmIntro.pause();
				}
			}
			else if((_bgmMainLoop != null) && (_bgmMainLoop.isPlaying() == true))
			{	_bgmMainLoop.pause();
			}
		}
	}

	/**
	 * Used both by onDestroy and by the last fade step; nulling each field makes a second call do
	 * nothing.
	 */
	private void ReleaseBGM()
	{	if (_bgmMainLoop != null)
		{	_bgmMainLoop.stop();
			_bgmMainLoop.reset();
			_bgmMainLoop.release();
			_bgmMainLoop = null;
		}
		if (_bgmIntro != null)
		{	_bgmIntro.stop();
			_bgmIntro.reset();
			_bgmIntro.release();
			_bgmIntro = null;
		}
	}
	
	private void CreateBGMFadeOut()
	{	_fadeOutVolume = DEFAULT_BGM_VOLUME;
		_bgmFadeOutHandler = new Handler();
		_bgmFadeOutTask = new Runnable()
		{	public void run()
			{	_fadeOutVolume -= BGM_FADE_OUT_RATE;
				if (_bgmIntro != null)
				{	_bgmIntro.setVolume(_fadeOutVolume, _fadeOutVolume);
				}
				else if (_bgmMainLoop != null)
				{	_bgmMainLoop.setVolume(_fadeOutVolume, _fadeOutVolume);
				}
				// The task reposts itself only while the handler and task fields are still set, so
				// clearing them in onDestroy ends the chain.
				if (_fadeOutVolume > 0.0f)
				{	if ((_bgmFadeOutHandler != null) && (_bgmFadeOutTask != null))
					{	_bgmFadeOutHandler.postDelayed(_bgmFadeOutTask, BGM_FADE_OUT_MSEC);
					}
				}
				else
				{	ReleaseBGM();
				}
			}
		};
	}
	
	private void CreateTouchListener()
	{	_onTouchHandler = new Handler();
		_onTouchListener = new OnTouchListener()
		{
			// On press, a listed button is darkened with a light-gray multiply filter, and a white
			// multiply filter is applied 300 ms later to restore it.
			public boolean onTouch(View v, MotionEvent event)
			{
				if ((_onTouchHandler != null) && (_finish == false))
				{	if (event.getAction() == MotionEvent.ACTION_DOWN)
					{	int id = v.getId();
						if (((id == R.id.imageButton1) || (id == R.id.imageButton2) || (id == R.id.imageButton3) || (id == R.id.imageButton4)) && (v instanceof ImageButton))
						{	final ImageButton ib = (ImageButton) v;
							Runnable returnButtonTask = new Runnable()
							{	public void run()
								{	ib.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
								}
							};
							if (returnButtonTask != null)
							{	ib.setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
								_onTouchHandler.postDelayed(returnButtonTask, RETURN_BUTTON_MSEC);
							}
						}
					}
				}
				// Returning false leaves the event unconsumed, so the button's normal press and
				// click handling still runs.
				return false;
			}
		};
	}

	private Bitmap CreateBitmap(int id)
	{	Bitmap bitmap = BitmapFactory.decodeResource(getApplication().getResources(), id);
		if (bitmap != null)
		{	if (id == R.drawable.oa_back)
			{	// 画面幅の計算
				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int screenWidth = windowManager.getDefaultDisplay().getWidth();
				// e.g. a 720-px screen gives 720 / 320 = 2.25, which initButton uses for margins.
				_positionRatio = (float) screenWidth / LandingPageActivity.BASE_BACK_GROUND_IMAGE_WIDTH;
				int bmpWidth = bitmap.getWidth();
				// If the background bitmap already matches the screen width, nothing is rescaled.
				// Otherwise, e.g. a 640-px bitmap on a 720-px screen gives 1.125, and that scale
				// also applies to every button bitmap decoded later.
				if (screenWidth != bmpWidth)
				{	_bitmapResize = true;
					_imageRatio = (float) screenWidth / (float) bmpWidth;
				}
			}
			if (_bitmapResize == true)
			{	Matrix matrix = new Matrix();
				matrix.postScale(_imageRatio, _imageRatio);
				// The filter flag smooths the scaled bitmap.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		}
		return bitmap;
	}
	
	private void DisplayedLangingPage()
	{	// ランディングページを表示済みとして記録する
		final String str = "lp_page_info";
		SharedPreferences preference = getSharedPreferences(str, MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("lp_on", true);
		// commit writes synchronously and returns a success flag, which is ignored here, before
		// MainActivity is started.
		editor.commit();
	}
}
