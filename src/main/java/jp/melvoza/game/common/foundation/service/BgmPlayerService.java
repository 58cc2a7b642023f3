/*
 * An Android service that plays background music from raw resources, either a main track alone or
 * an intro that hands over to a main track. Callers start it with intent extras naming the
 * resources, the volume, the loop flag and whether to fade. Bound clients get the instance through
 * LocalBinder to fade the volume or stop playback. Two MediaPlayers plus the PlayStatus field
 * track what is audible. Fades run on a Handler that steps every LOOP_DELAY ms, and isFadeOut
 * keeps a second fade from starting while one is pending.
 */
package jp.melvoza.game.common.foundation.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.EventListener;

import jp.melvoza.game.common.foundation.util.LogUtil;

/**
 * BgmPlayerService
 * BGMを提供するServiceです 
 * 
 */
public class BgmPlayerService extends Service{
    
    public static final String BGM_RES_ID_INTRO = "jp.melvoza.game.common.foundation.service.bgm.res.id.intro";
    public static final String BGM_RES_ID_MAIN = "jp.melvoza.game.common.foundation.service.bgm.res.id.main";
    public static final String BGM_VOLUME = "jp.melvoza.game.common.foundation.service.bgm.volume";
    public static final String BGM_JSON_ID = "jp.melvoza.game.common.foundation.service.bgm.json.id";
    public static final String BGM_FADE = "jp.melvoza.game.common.foundation.service.bgm.fade";
    public static final String BGM_LOOP = "jp.melvoza.game.common.foundation.service.bgm.loop";
    
    /**
     * Milliseconds between fade steps.
     */
    private static int LOOP_DELAY = 150;
    
    private MediaPlayer mIntroBgmPlayer = null;
    private MediaPlayer mMainBgmPlayer = null;
    // 現在どの音を再生しているかを管理
    private PlayStatus mBgmPlayer = PlayStatus.PLAY_NON;
    int currentJsonBgmId = -1;
    /**
     * A value of -1 means there is no intro, so startBGM plays only the main track.
     */
    int resIntroID = 0;
    int resMainID = 0;
    /**
     * Playback volume for both players; startFade stores its end volume here.
     */
    public float mVolume = 0.4F;
    /**
     * Volume reached by the current fade step.
     */
    private float toVolume = 0.4F;
    private Handler mFadeOutHandler;
    /**
     * True while a fade Runnable is pending. It blocks new fades, and fadeOut checks it before
     * starting the next track.
     */
    private Boolean isFadeOut = false;
    private Handler mainPlayHandler = null;
    private boolean isLoop = true;
    
    private enum PlayStatus {
        PLAY_NON,
        PLAY_INTRO,
        PLAY_MAIN
    };
    
    public interface BgmServiceListener extends EventListener {
        public boolean sholdStartBgm();
    }

    public int getCurrentBgmJsonId() {
        return this.currentJsonBgmId;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //再開時等
        if (intent == null) {
            // A null intent comes from a system restart of the service; with no track details to
            // play, the service stops itself.
            stopSelf();
            return START_STICKY_COMPATIBILITY;
        }
        LogUtil.d("dev_b@ debug BgmStart");
        int _currentBgmJsonId = intent.getIntExtra(BGM_JSON_ID, -1);
        int _resIntroID = intent.getIntExtra(BGM_RES_ID_INTRO, -1);
        int _resMainID = intent.getIntExtra(BGM_RES_ID_MAIN, -1);
        float _volume = intent.getFloatExtra(BGM_VOLUME, 0.4F);
        boolean _isLoop = intent.getBooleanExtra(BGM_LOOP, true);
        //フェードするかどうかを決めます
        boolean needsFade = intent.getBooleanExtra(BGM_FADE, true);
        
        LogUtil.d("dev_b@ debug BgmStart volume : " + this.mVolume);
        
        //何の音もない場合IDの比較に
        if (_resIntroID == -1 && _resMainID == -1) {
            // When both resource ids are missing, nothing is stored and whatever is playing keeps
            // going.
            LogUtil.d("dev_b@ debug no bgm");
        } else {
            this.currentJsonBgmId = _currentBgmJsonId;
            this.resIntroID = _resIntroID;
            this.resMainID = _resMainID;
            this.mVolume = _volume;
            this.isLoop = _isLoop;

            // The track plays at once when nothing is playing or fading was declined. Otherwise
            // the old track fades out, and fadeOut calls startBGM with the values just stored. If
            // a fade-out is already running, it picks up these new values when it finishes.
            if (mBgmPlayer == PlayStatus.PLAY_NON || !needsFade) {
                LogUtil.d("dev_b@ debug BgmStart volume : " + this.mVolume);
                startBGM();
            } else {
                LogUtil.d("dev_b@ debug fadeout");
                if (!isFadeOut) {
                    fadeOut();
                }
            }
        }
        return START_STICKY_COMPATIBILITY;
    }
    
    @Override
    public void onDestroy() {
        LogUtil.d("dev_b@ debug Destroy BgmService");
        // Releases both players and drops the handlers before the service goes away.
        if (mIntroBgmPlayer != null) {
            mIntroBgmPlayer.stop();
            mIntroBgmPlayer.release();
        }

        if (mMainBgmPlayer != null) {
            mMainBgmPlayer.stop();
            mMainBgmPlayer.release();
        }

        if (mainPlayHandler != null) {
            mainPlayHandler.removeMessages(0);
            mainPlayHandler = null;
        }

        if (this.mFadeOutHandler != null) {
            isFadeOut = false;
            this.mFadeOutHandler.removeMessages(0);
            this.mFadeOutHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    
    /**
     * Binder
     */
    public class LocalBinder extends Binder {
        public BgmPlayerService getService() {
            return BgmPlayerService.this;
        }
    }
    
    /**
     * bgmをスタートします
     */
    private void startBGM() {
        LogUtil.d("dev_b@ debug BgmStart volume : " + this.mVolume);
        // With no intro, only the main track is played.
        if (resIntroID == -1) {
            startBgmOnlyMain();
        } else {
            if (mIntroBgmPlayer != null) {
                mIntroBgmPlayer.stop();
                mIntroBgmPlayer.release();
            }
            if (mMainBgmPlayer != null && mMainBgmPlayer.isPlaying()) {
                mMainBgmPlayer.stop();
            }
            if (mMainBgmPlayer != null) {
                mMainBgmPlayer.release();
            }

            // Fresh players are created on each call, after the old ones were released above.
            mIntroBgmPlayer = MediaPlayer.create(this, resIntroID);
            mMainBgmPlayer = MediaPlayer.create(this, resMainID);

            mIntroBgmPlayer.seekTo(0);
            mIntroBgmPlayer.setLooping(false);
            mIntroBgmPlayer.setVolume(mVolume, mVolume);
            if (mMainBgmPlayer != null) {
                mMainBgmPlayer.seekTo(0);
                mMainBgmPlayer.setLooping(this.isLoop);
                mMainBgmPlayer.setVolume(mVolume, mVolume);
            }
            mIntroBgmPlayer.start();
            mBgmPlayer = PlayStatus.PLAY_INTRO;
            int duration = mIntroBgmPlayer.getDuration();
            
            // Any earlier handover handler is dropped before a new one is made.
            if (mainPlayHandler != null) {
                mainPlayHandler.removeMessages(0);
                mainPlayHandler = null;

            }
            mainPlayHandler = new Handler();
            // The handover starts the main track 50 ms before the intro's duration ends, so a 4000
            // ms intro hands over at 3950 ms.
            mainPlayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("dev_b@ debug mainPlayHandler BgmStart volume : " + BgmPlayerService.this.mVolume);
                    if (mMainBgmPlayer == null) {
                        return;
                    }
                    mMainBgmPlayer.start();
                    mMainBgmPlayer.setVolume(mVolume, mVolume);
                    mBgmPlayer = PlayStatus.PLAY_MAIN;
                }
            }, duration - 50);
            if (mMainBgmPlayer != null) {
                // The main player is started and paused at once, leaving it ready for the delayed
                // runnable to start it again.
                mMainBgmPlayer.start();
                mMainBgmPlayer.pause();
            }
        }
    }

    private void startBgmOnlyMain() {
        if (mMainBgmPlayer != null) {
            mMainBgmPlayer.stop();
            mMainBgmPlayer.release();
        }
        mMainBgmPlayer = MediaPlayer.create(this, resMainID);
        // create returns null when the resource cannot be loaded. The status then goes back to
        // PLAY_NON, so the next start command plays at once without fading.
        if (mMainBgmPlayer == null) {
            mBgmPlayer = PlayStatus.PLAY_NON;
            return;
        }
        mMainBgmPlayer.seekTo(0);
        mMainBgmPlayer.setLooping(this.isLoop);
        mMainBgmPlayer.setVolume(mVolume, mVolume);
        mMainBgmPlayer.start();
        mBgmPlayer = PlayStatus.PLAY_MAIN;
    }

    /**
     * フェードアウト
     */
    private void fadeOut() {
        if (!isFadeOut) {
            // The fade-out starts from the current volume and steps down 0.1 every LOOP_DELAY ms,
            // so from 0.4 it takes roughly four or five steps.
            toVolume = mVolume;
            if (mFadeOutHandler == null) {
                mFadeOutHandler = new Handler();
            }
            isFadeOut = true;
            mFadeOutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFadeOut = true;
                    toVolume = toVolume - 0.1f;

                    if (mBgmPlayer == PlayStatus.PLAY_INTRO) {
                        mIntroBgmPlayer.setVolume(toVolume, toVolume);
                    } else if (mBgmPlayer == PlayStatus.PLAY_MAIN) {
                        mMainBgmPlayer.setVolume(toVolume, toVolume);
                    }
                    
                    // Once the volume drops below zero the fade ends, and startBGM starts the
                    // stored track at mVolume, which fadeOut never changes.
                    if (toVolume >= 0) {
                        mFadeOutHandler.postDelayed(this, LOOP_DELAY);
                    } else {
                        if (isFadeOut) {
                            startBGM();
                            isFadeOut = false;
                        }
                    }
                }
            }, LOOP_DELAY);
        }
    }
    
    /**
     * Fades from mVolume to vol over about time seconds, using (int)(1000*time/LOOP_DELAY)+1
     * steps. For example, time 1.0 gives 6+1 = 7 steps, and fading from 0.4 to 0.0 subtracts 0.4/7
     * ≈ 0.057 per step; for a fade-in the step is negative, so subtracting it raises the volume.
     * When the target is reached or passed, mVolume takes the last step's value and the callback
     * is posted. While another fade is pending this call does nothing and its callback never runs.
     */
    private void startFade (final float vol, float time, final Runnable callback) {
        if (!isFadeOut) {
            toVolume = mVolume;
            
            // 差分
            float volDiff = this.toVolume - vol;

            // 分割数
            int loop = (int)(1000 * time / LOOP_DELAY) + 1;
            if (loop == 0) loop = 1;
            
            // 分割値
            final float downVol = volDiff / (float)loop;
            
            // 増加方向
            final boolean fadeIn = this.toVolume < vol;

            LogUtil.d("dev_b@ downvol: " + downVol + " loop: " + loop);
            if (mFadeOutHandler == null) {
                mFadeOutHandler = new Handler();
            }
            isFadeOut = true;
            mFadeOutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFadeOut = true;
                    toVolume = toVolume - downVol;

                    LogUtil.d("dev_b@ debug fadeout now volume : " + toVolume);
                    // This is hit when the step is zero, that is when vol already equals mVolume.
                    // The callback then runs after one tick without touching the players.
                    if (toVolume == mVolume) {
                        isFadeOut = false;
                        new Handler().post(callback);
                    } else {
                        if (mBgmPlayer == PlayStatus.PLAY_INTRO) {
                            mIntroBgmPlayer.setVolume(toVolume, toVolume);
                        } else if (mBgmPlayer == PlayStatus.PLAY_MAIN) {
                            mMainBgmPlayer.setVolume(toVolume, toVolume);
                        }

                        // フェードインの場合
                        if (fadeIn) {
                            if (toVolume < vol) {
                                mFadeOutHandler.postDelayed(this, LOOP_DELAY);
                            } else {
                                mVolume = toVolume;
                                if (isFadeOut) {
                                    isFadeOut = false;
                                    new Handler().post(callback);
                                }
                            }
                        } else {
                            if (toVolume > vol) {
                                mFadeOutHandler.postDelayed(this, LOOP_DELAY);
                            } else {
                                mVolume = toVolume;
                                if (isFadeOut) {
                                    isFadeOut = false;
                                    new Handler().post(callback);
                                }
                            }
                        }
                    }
                }
            }, LOOP_DELAY);
        }
    }
    
    /**
     * 音量のコントロール
     * @param vol
     * @param time
     * @param callback
     */
    public void bgmFadeControll(float vol, float time, final Runnable callback) {
        // This is the entry point for bound clients; startFade holds the step arithmetic and the
        // callback rules.
        startFade(vol, time, callback);
    }
    
    /**
     * BGMを停止します
     */
    public void stopBgm() {
        // Clears the fade flag and stops both players without releasing them; startBGM or
        // onDestroy releases them later.
        if (mainPlayHandler != null) {
            mainPlayHandler.removeMessages(0);
        }
        if (this.mFadeOutHandler != null) {
            isFadeOut = false;
            this.mFadeOutHandler.removeMessages(0);
        }

        if (mIntroBgmPlayer != null)
            mIntroBgmPlayer.stop();
        
        if (mMainBgmPlayer != null)
            mMainBgmPlayer.stop();
    }
}
