/*
 * Plays background music through two MediaPlayer subclasses, an intro player and a looping main
 * player, choosing tracks either by a JSON-driven ID from BgmJsonManager or by a raw resource file
 * name. start(int), start(String) and startBgmFromURLString record what to play, then
 * prepareForStart checks the URL blacklist and startBGM resolves resource IDs. initializeBGM
 * prepares the players asynchronously, and the prepared callback starts the main player directly
 * or starts the intro and chains to the main player when the intro completes. The three ID fields
 * track a request from asking (next), through preparing (accepted), to sounding (current). Fades
 * step currentVolume every 100 ms through a Handler on the calling thread.
 */
package jp.melvoza.game.android.ahg.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.application.MyLifecycleHandler;
import jp.melvoza.game.android.ahg.base.manager.BgmJsonManager;
import jp.melvoza.game.android.ahg.base.manager.BgmVolumeManager;
import jp.melvoza.game.android.ahg.base.util.BgmSeUtil;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;

import org.json.JSONException;

/**
 * Lazily created singleton that owns all playback state; fadeBGM builds its Handler on the calling
 * thread, so fade needs a thread with a Looper.
 */
public class BgmController {

    /**
     * Used both for internal chaining and for fade completion; only the prepare listener passes a
     * meaningful argument (a Boolean isOnlyMain), other callers pass a bare Object.
     */
    public interface BGMCallback {
        public void onFinish(Object... params);
    }

    private static final String TAG = "BgmController";

    /**
     * Interval between fade steps, and also the divisor that turns a fade duration into a step
     * count.
     */
    private static final int FADE_LOOP_MILLS = 100;
    private static BgmController instance = null;

    private BgmJsonManager bgmJsonManager = null;

    //再生中のBGMに対応したBGM情報ID
    private int currentBgmJsonId = -1;  //現在再生中
    /**
     * Set from nextBgmJsonId in prepareBgmPlayer and copied into currentBgmJsonId only when
     * startIntroBGM or startMainBGM runs, so current lags until a player has actually been
     * started.
     */
    private int acceptedBgmJsonId = -1; //再生バッファ中(prepareAsync後)
    private int nextBgmJsonId = -1;     //次に再生しようとしているもの(prepareを実行する直前)

    private Context context;
    /**
     * Set lowercased by start(String); cleared by start(int), and by stopBGM unless isBGMKeepFile
     * is true.
     */
    private String currentBgmSoundFileName = null;

    // フェード処理用ハンドラー
    private Handler mFadeOutHandler;
    private AHGMediaPlayer mIntroBgmPlayer;
    private AHGMediaPlayer mMainBgmPlayer;
    /**
     * The volume a fade starts from; updated by setBgmVolume only when a player exists and by
     * every fade step.
     */
    private float currentVolume;
    /**
     * Only written here and shown in logs; set during fade ticks and cleared when a fade finishes
     * or playback stops.
     */
    private Boolean onFade = false;

    private Handler mainPlayHandler = null;
    /**
     * Last URL given to startBgmFromURLString; prepareForStart checks it against the blacklist,
     * and it stays null until the first URL arrives.
     */
    private String currentUrl;

    /**
     * Guards only the setup in fadeBGM; the posted fade runnable runs later, outside the lock.
     */
    private static final Object lockObject = new Object();

    private BgmController() {

    }

    /**
     * Only the first call's context is used and it is reduced to the application context; later
     * calls ignore the argument. BgmVolumeManager is seeded once with the volume read from the
     * JSON.
     */
    public static BgmController getInstance(Context context) {
        if (instance == null) {
            instance = new BgmController();
            instance.context = context.getApplicationContext();
            instance.bgmJsonManager = new BgmJsonManager(context);
            BgmVolumeManager.getInstance().initialize(context, instance.bgmJsonManager.getVolume());
        }

        return instance;
    }

    public void setBgmVolume(float volume) {
        // Both players get the same volume. It is saved even before a player exists, so the next start plays at it.
        saveSoundVolume(volume);
        // currentVolume changes here only when a player exists, so with no players a later fade
        // still starts from the old currentVolume.
        if (mIntroBgmPlayer != null) {
            LogUtil.d(TAG, "setBgmVolume(intro) : volume = " + volume);
            currentVolume = volume;
            setSoundVolume(mIntroBgmPlayer, currentVolume);
            saveSoundVolume(volume);
        }

        if (mMainBgmPlayer != null) {
            LogUtil.d(TAG, "setBgmVolume(main) : volume = " + volume);
            currentVolume = volume;
            setSoundVolume(mMainBgmPlayer, currentVolume);
            saveSoundVolume(volume);
        }
    }

    /**
     * サウンドの音量を端末に格納する。
     * @param volume 音量。
     */
    private void saveSoundVolume(float volume) {
        // Exact float comparison, so the stored volume is written only when the value really
        // differs; repeated calls with the same value do nothing.
        if (volume != BgmVolumeManager.getInstance().getVolume()) {
            BgmVolumeManager.getInstance().setVolume(volume);
        }
    }

    /**
     * サウンドの音量を設定する。
     *
     * @param mediaPlayer サウンドプレイヤー。
     * @param volume ボリューム。
     */
    private void setSoundVolume(MediaPlayer mediaPlayer, float volume) {
        mediaPlayer.setVolume(volume, volume);
    }

    /**
     * {@link BgmController#currentBgmJsonId}のgetterメソッド。
     *
     * @return currentBgmJsonId。
     */
    public int getCurrentBgmJsonId() {
        return currentBgmJsonId;
    }

    /**
     * カレントのサウンドファイル名を取得する。
     *
     * @return 現在再生中のBGMのサウンドファイル名。
     */
    public String getCurrentSoundFileName() {
        return currentBgmSoundFileName;
    }

    private boolean hasBgmJson() {
        // A missing manager and a disabled BGM JSON are treated alike, so loop lookup falls back
        // to false.
        if (bgmJsonManager == null || bgmJsonManager.getBgmEnable() == false) {
            return false;
        }
        return true;
    }

    /**
     * An ID of -1 means the JSON default. Returns early when BGM sound is disabled, leaving
     * nextBgmJsonId untouched. Starting ID 3 while 3 is current, requested and audible is a no-op;
     * if 3 is stopped the same call prepares it again.
     */
    public void start(int bgmJsonId) {

        LogUtil.d(TAG, "start() : bgmJsonId : " + bgmJsonId + ", currentBgmJsonId : " + currentBgmJsonId + ", acceptedBgmJsonId : " + acceptedBgmJsonId + ", nextBgmJsonId : " + nextBgmJsonId);

        if (bgmJsonId == -1) {
            bgmJsonId = bgmJsonManager.getDefaultId();
        }

        // BGMの音声設定の最後の状況を取得する。
        if (!SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_BGM)) {
            LogUtil.d(TAG, "start() : RETURN : SoundEnable is false)");
            return;
        }

        // 同じjsonIdでの再生だったらリターンする
        if (currentBgmJsonId == bgmJsonId && nextBgmJsonId == bgmJsonId
                && (isEnableAndPlaying(mIntroBgmPlayer) || isEnableAndPlaying(mMainBgmPlayer))) {
            LogUtil.d(TAG, "start() : RETURN : bgmJsonId : " + bgmJsonId + ", currentBgmJsonId : " + currentBgmJsonId + ", nextBgmJsonId : " + nextBgmJsonId);
            return;
        }

        nextBgmJsonId = bgmJsonId;
        // Clearing the name makes getCurrentSoundFileName return null while JSON-driven music
        // plays.
        currentBgmSoundFileName = null;

        prepareForStart();
    }

    /**
     * Reads nextBgmJsonId, so it must run after start(int) has set it; a JSON parse failure
     * quietly yields no looping.
     */
    private boolean isNeedsLoopFromJsonId() {
        boolean isNeedsLoop = false;
        try {
            if (hasBgmJson()) {
                // ループ情報を取得する。設定されていなければfalse。
                isNeedsLoop = bgmJsonManager.getLoop(nextBgmJsonId);
            }
        } catch (JSONException e) {
        }
        return isNeedsLoop;
    }

    /**
     * The stored name is lowercased, but equals compares it with the raw argument, so this early
     * return can only match an argument that is already lowercase.
     */
    public void start(String soundFileName) {

        LogUtil.d(TAG, "-> start() currentBgmSoundFileName = " + currentBgmSoundFileName + ", soundFileName = " + soundFileName);

        if (TextUtils.isEmpty(soundFileName)) {
            return;
        }

        //同じファイルを再生中ならリターンする
        if (currentBgmSoundFileName != null) {
            if (currentBgmSoundFileName.equals(soundFileName)) {
                if (isEnableAndPlaying(mIntroBgmPlayer) || isEnableAndPlaying(mMainBgmPlayer)) {
                    return;
                }
            }
        }
        // The name is stored before the sound-enable check, so enableBGM can replay it later even
        // if this call plays nothing.
        currentBgmSoundFileName = soundFileName.toLowerCase();
        // Clearing the json IDs makes startBGM and restartBGM take their file-name branches.
        currentBgmJsonId = -1;
        nextBgmJsonId = -1;

        // BGMの音声設定の最後の状況を取得する。
        if (!SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_BGM)) {
            return;
        }

        prepareForStart();
    }

    /**
     * With saveVolume the final volume is persisted through setBgmVolume; without it the next
     * startIntroBGM or startMainBGM reapplies the stored volume and undoes the fade.
     */
    public void fade(long fadeTime, float toVolume, boolean saveVolume, BGMCallback callback) {
        LogUtil.d(TAG, "fade() toVolume = " + toVolume + ", duration = " + fadeTime + ", onFade = " + onFade + ", currentVolume = " + currentVolume + ", saveVolume = " + saveVolume);
        fadeBGM(fadeTime, toVolume, saveVolume, callback);
    }

    public void stop() {
        LogUtil.d(TAG, "-> stop()");
        stopBGM();
    }

    public void resume() {
        LogUtil.d(TAG, "-> resume()");
        // restart ignores its flag apart from logging it, so passing true here changes nothing.
        restart(true);
    }

    public void restart(boolean canSeekToTop) {
        LogUtil.d(TAG, "-> restart() needsSeekToTop = " + canSeekToTop);
        restartBGM();
    }

    /**
     * currentUrl is whatever startBgmFromURLString last stored, possibly null. A JSON error while
     * checking the blacklist is reported and aborts the start.
     */
    private void prepareForStart()
    {
        LogUtil.d(TAG, "prepareForStart() volume : " + BgmVolumeManager.getInstance().getVolume());

        boolean isBgmStop = false;
        try {
            isBgmStop = bgmJsonManager.isBgmStop(currentUrl);
        } catch (JSONException e) {
            String logMessage = "prepareForStart() Failed to check bgm blacklist. message = " + e.getMessage();
            sendErrorLog(e,logMessage);
            return;
        }
        if (isBgmStop) {
            return;
        }

        startBGM();
    }

    public boolean isPlaying() {

        if (mIntroBgmPlayer != null && mIntroBgmPlayer.isPlaying()) return true;

        if (mMainBgmPlayer != null && mMainBgmPlayer.isPlaying()) return true;

        return false;
    }

    private boolean isEnableAndPlaying(AHGMediaPlayer player) {
        if (player != null && player.isPlaying()) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the intro and main resources from nextBgmJsonId when set; otherwise it looks up the
     * file name as a raw resource, which always loops and never has an intro.
     */
    private void startBGM() {

        LogUtil.d(TAG, "startBGM() nextBgmJsonId = " + nextBgmJsonId + ", volume : " + BgmVolumeManager.getInstance().getVolume());

        //再生用のBGMを決定
        int startIntroBgmResId = -1;
        int startMainBgmResId = -1;
        boolean isNeedsLoop = false;
        if (nextBgmJsonId != -1) {
            try {
                //ResourceIdを取得
                startIntroBgmResId = bgmJsonManager.getIntroFileId(nextBgmJsonId);
                // If parsing fails partway, the remaining IDs stay -1; when both are -1 the check
                // below returns without playing.
                startMainBgmResId = bgmJsonManager.getMainFileId(nextBgmJsonId);

                isNeedsLoop = isNeedsLoopFromJsonId();
            } catch (JSONException e) {
                LogUtil.w(TAG, "startBGM() : Can't parse bgmJSON!! message = " + e.getMessage());
            }
        } else if (currentBgmSoundFileName != null) {
            Resources resources = context.getResources();
            String packageName = context.getPackageName();
            startMainBgmResId = resources.getIdentifier(currentBgmSoundFileName, "raw", packageName);
            // getIdentifier returns 0 for an unknown name, which is why 0 and not -1 is tested
            // here.
            if (startMainBgmResId == 0) {
                LogUtil.w(TAG, "startBGM() : Can't Start BGM, Because \"" + currentBgmSoundFileName + "\" is not Found!!");
                return;
            }
            isNeedsLoop = true;
        }

        //再生すべきものが何もリソースIDを取得できなかった場合はその場でReturn
        if ((startIntroBgmResId == -1) && (startMainBgmResId == -1)) {
            return;
        }

        // params[0] is the Boolean passed by the prepared listener: true means only the main
        // player, false means both players have finished preparing.
        initializeBGM(startIntroBgmResId, startMainBgmResId, isNeedsLoop, new BGMCallback() {
            @Override
            public void onFinish(Object... params) {
                LogUtil.d(TAG, "startBGM() : initializeBGM() : onFinish()");
                boolean isOnlyMain = (Boolean) params[0];
                if (isOnlyMain) {
                    startMainBGM();
                } else {
                    // Intro BGM再生開始
                    startIntroBGM(new BGMCallback() {
                        @Override
                        public void onFinish(Object... params) {
                            // Main BGM再生開始
                            startMainBGM();
                        }
                    });
                }
            }
        });
    }

    // 再生可能状態にする
    private void prepareBgmPlayer(AHGMediaPlayer prepareMediaPlayer, AHGMediaPlayer existingMediaPlayer, Boolean isOnlyMain, boolean isNeedsLoop, BGMCallback callback) {
        //再生対象となった場合は再生対象のJsonIdをAcceptedIdに設定
        acceptedBgmJsonId = nextBgmJsonId;

        // Final copies so the anonymous listener can capture the arguments.
        final boolean needsLoop = isNeedsLoop;
        final BGMCallback tmpCallback = callback;
        final boolean isOnlyMainBgm = isOnlyMain;
        final AHGMediaPlayer tmpPrepareMediaPlayer = prepareMediaPlayer;
        final AHGMediaPlayer tmpExistingMediaPlayer = existingMediaPlayer;

        //prepareが完了(非同期)され次第 callback を呼び出す
        prepareMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Seeking to 0 and setting looping happen after preparation, before anything is
                // started.
                if (tmpPrepareMediaPlayer != null) {
                    //preapreしたのでフラグを立てる
                    tmpPrepareMediaPlayer.isPrepared = true;
                    //seekToをここで0msに持っていく
                    tmpPrepareMediaPlayer.seekTo(0);
                    //ループ情報をセット
                    tmpPrepareMediaPlayer.setLooping(needsLoop);

                    //MainのBGMのみを再生する場合(introが見つからない場合)のみここでonFinish()を実行。
                    if (isOnlyMainBgm) {
                        if (tmpCallback != null) {
                            tmpCallback.onFinish(true);
                        }
                    } else {
                        //Intro,Mainのどちらも存在する場合の再生
                        //同じ処理をIntroの時にも書いているが、タイミング次第では必ずどちらもPREPAREDになるとは限らないので
                        //要確認処理になっている。
                        if (tmpExistingMediaPlayer != null && tmpExistingMediaPlayer.isPrepared) {
                            if (tmpCallback != null) {
                                tmpCallback.onFinish(isOnlyMainBgm);
                            }
                        }
                    }
                }
            }
        });

        // If prepareAsync throws, the listener is never called, so this player never reaches the
        // start chain.
        try {
            prepareMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            String logMessage = "prepareBgmPlayer() Failed to prepare : message = " + e.getMessage();
            sendErrorLog(e, logMessage);
        }
    }

    //Intro, Mainのいずれの準備時にも呼ばれる。
    private AHGMediaPlayer prepareBgmLogic(AHGMediaPlayer mediaPlayer, boolean isIntro, int resourceId, Boolean isOnlyMain, boolean isNeedsLoop, BGMCallback callback) {
        if (mediaPlayer == null) {
            mediaPlayer = new AHGMediaPlayer();
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }

        // Encryption is looked up with nextBgmJsonId, which is -1 for file-name playback.
        if (bgmJsonManager.isEncrypt(nextBgmJsonId)) {
            File resourceFile = null;
            // A decrypted copy already in the cache is reused; otherwise setExistDataInDir
            // produces one.
            if (BgmSeUtil.isExistResourceDataInDir(context, resourceId)) {
                resourceFile = BgmSeUtil.getResourceFileInCache(context, resourceId);
            } else {
                resourceFile = BgmSeUtil.setExistDataInDir(context, resourceId);
            }

            if (resourceFile == null) {
                String location = "prepareBgmLogic()";
                String detail = "resourceId = " + resourceId + ", isIntro = " + isIntro;
                showErrorLog(location, "音源ファイルの取得に失敗しました.", detail, null);
                mediaPlayer.release();
                return null;
            }

            if (mediaPlayer.setDataSource(resourceFile) == false) {
                mediaPlayer.release();
                return null;
            }
        } else {
            // Plain resources are addressed by an android.resource URI built from the package name
            // and numeric ID.
            String pathString = "android.resource://" + context.getPackageName() + "/" + resourceId;
            Uri filePath = Uri.parse(pathString);
            try {
                mediaPlayer.setDataSource(context, filePath);
            } catch (IOException e) {
                // リソースIDキャストミス or (無いはず) 存在しないリソースID を指定すると発生
                String location = "prepareBgmLogic()";
                String detail = "resourceId = " + resourceId + ", isIntro = " + isIntro;
                // The failure is only logged; execution continues into preparation with no data
                // source set.
                showErrorLog(location, "リソースIDからデータソースを設定することに失敗しました.", detail, e);
            }
        }

        //ここでpreparePlayer
        if (isIntro) {
            // The main player is created here if missing, so the intro listener sees the same
            // instance that initializeBGM prepares next.
            if (mMainBgmPlayer == null) {
                mMainBgmPlayer = new AHGMediaPlayer();
            }
            // The intro never loops, since its completion is what starts the main player.
            prepareBgmPlayer(mediaPlayer, mMainBgmPlayer, isOnlyMain, false, callback);
        } else {
            //ループ情報をセット
            prepareBgmPlayer(mediaPlayer, mIntroBgmPlayer, isOnlyMain, isNeedsLoop, callback);
        }

        return mediaPlayer;
    }

    private void initializeBGM(final int resourceIntroId, final int resourceMainId, final boolean isNeedsLoop, final BGMCallback callback) {
        LogUtil.d(TAG, "-> initializeBGM() resourceIntroId = " + resourceIntroId + ", resourceMainId = " + resourceMainId);

        if (resourceIntroId == -1 && resourceMainId == -1) {
            callback.onFinish(new Object());
            return;
        }

        // Only a missing intro selects main-only playback.
        Boolean isOnlyMainBgm = resourceIntroId != -1 ? false : true;

        // The intro is prepared first so that the main player's prepare call receives the intro
        // player that is actually in use as its partner.
        if (!isOnlyMainBgm) {
            mIntroBgmPlayer = prepareBgmLogic(mIntroBgmPlayer, true, resourceIntroId, false, isNeedsLoop, callback);
        }

        mMainBgmPlayer = prepareBgmLogic(mMainBgmPlayer, false, resourceMainId, isOnlyMainBgm, isNeedsLoop, callback);
    }

    /**
     * Volume is reapplied from the stored value before starting, so an unsaved fade level is
     * replaced.
     */
    private void startIntroBGM(final BGMCallback callback) {

        LogUtil.d(TAG, "startIntroBGM()");

        if (mIntroBgmPlayer == null) {
            return;
        }

        final float volume = BgmVolumeManager.getInstance().getVolume();
        setBgmVolume(volume);

        // AHGMediaPlayer.start may silently not play in the background or with the screen off; the
        // completion listener then never fires and the main player is never started.
        mIntroBgmPlayer.start();

        mIntroBgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtil.d(TAG, "startIntroBGM() onCompletion() START");
                if (callback != null) {
                    callback.onFinish(new Object());
                }
            }
        });

        // Marks the accepted request as the one now playing.
        currentBgmJsonId = acceptedBgmJsonId;
    }

    private void startMainBGM() {

        if (mMainBgmPlayer == null) {
            return;
        }

        LogUtil.d(TAG, "startMainBGM()");

        final float volume = BgmVolumeManager.getInstance().getVolume();
        setBgmVolume(volume);

        mMainBgmPlayer.start();

        // Only after this does start(int) treat the accepted ID as the current one for its
        // duplicate check.
        currentBgmJsonId = acceptedBgmJsonId;

        // 再生系を止める
        if (mIntroBgmPlayer != null) {
            if (mIntroBgmPlayer.isPlaying())
                mIntroBgmPlayer.stop();
            // Resetting the intro also deletes its decrypted file and clears isPrepared.
            mIntroBgmPlayer.reset();
        }
    }

    private void fadeBGM(final long fadeTime, final float toVolume, final boolean saveVolume, final BGMCallback callback) {
        synchronized (lockObject) {
            // For example, 500 ms gives 5 frames; a zero or negative time gives 0 frames, so the
            // whole change happens in a single step.
            final int frame = fadeTime > 0 ? (int) (fadeTime / FADE_LOOP_MILLS) : 0; // 全体のフレーム数（ループ回数）
            // Dividing by frame + 1 means a fade of 1.0 to 0.0 over 500 ms steps by about 0.167,
            // reaching the target after six or seven 100 ms ticks.
            final Float volumePerLoop = (currentVolume - toVolume) / (frame + 1);
            final boolean isFadeOutLoop = volumePerLoop > 0.0f;
            LogUtil.d(TAG, "fadeBGM() with " + fadeTime + " [ms] : Volume " + currentVolume + " -> " + toVolume + ", volumePerLoop : " + volumePerLoop + ", FadeOut : " + isFadeOutLoop);

            // A zero step means there is nothing to fade, and the callback runs synchronously
            // before returning.
            if (volumePerLoop != 0.0f) {
                if (mFadeOutHandler != null) {
                    // Cancels any running fade so two runnables never step currentVolume at once.
                    mFadeOutHandler.removeCallbacksAndMessages(null);
                }
                mFadeOutHandler = new Handler();
                mFadeOutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onFade = true;

                        // 音量を変える.
                        currentVolume -= volumePerLoop;

                        // 音量チェックを行い、変更中でない場合音量変更を終了する
                        if (!(isFadeOutLoop && currentVolume >= toVolume || !isFadeOutLoop && currentVolume <= toVolume)) {
                            currentVolume = toVolume;
                            if (saveVolume) {
                                setBgmVolume(toVolume);
                            }
                            // Only one player is adjusted, the intro if it is playing and
                            // otherwise the main player.
                            if (isEnableAndPlaying(mIntroBgmPlayer)) {
                                setSoundVolume(mIntroBgmPlayer, currentVolume);
                            } else if (isEnableAndPlaying(mMainBgmPlayer)) {
                                setSoundVolume(mMainBgmPlayer, currentVolume);
                            }
                            clearFadeOutHandler();
                            if (callback != null) {
                                callback.onFinish(new Object());
                            }
                        } else {
                            // 音量変更中の場合、音量変更を行う
                            if (isEnableAndPlaying(mIntroBgmPlayer)) {
                                setSoundVolume(mIntroBgmPlayer, currentVolume);
                            } else if (isEnableAndPlaying(mMainBgmPlayer)) {
                                setSoundVolume(mMainBgmPlayer, currentVolume);
                            }

                            // stopBGM or clearFadeOutHandler nulls this field, so a tick that
                            // finds it null stops reposting.
                            if (mFadeOutHandler != null) {
                                mFadeOutHandler.postDelayed(this, FADE_LOOP_MILLS);
                            }
                        }
                    }
                }, FADE_LOOP_MILLS);
            } else {
                LogUtil.d(TAG, "fadeBGM() volumePerLoop is 0. Return!!");
                if (callback != null) {
                    callback.onFinish(new Object());
                }
            }
        }
    }

    private void clearFadeOutHandler() {
        mFadeOutHandler = null;
        onFade = false;
    }

    /**
     * Players are reset but not released, so they can be reused; the ID fields are kept so restart
     * can replay the same track.
     */
    private void stopBGM() {
        LogUtil.d(TAG, "stopBGM()");
        // フェード中を解除し、ハンドラーを停止する
        onFade = false;
        if (mIntroBgmPlayer != null) {
            if (isEnableAndPlaying(mIntroBgmPlayer)) {
                mIntroBgmPlayer.stop();
            }
            mIntroBgmPlayer.reset();
        }
        if (mMainBgmPlayer != null) {
            if (isEnableAndPlaying(mMainBgmPlayer)) {
                mMainBgmPlayer.stop();
            }
            mMainBgmPlayer.reset();
        }

        if (mFadeOutHandler != null) {
            mFadeOutHandler.removeMessages(0);
            mFadeOutHandler = null;
        }

        if (mainPlayHandler != null) {
            mainPlayHandler.removeMessages(0);
            mainPlayHandler = null;
        }

        // With isBGMKeepFile the file name survives the stop, which lets restartBGM and enableBGM
        // replay it.
        if (bgmJsonManager.isBGMKeepFile() == false) {
            currentBgmSoundFileName = null;
        }
    }

    /**
     * Both branches do the same thing; startBGM itself reads nextBgmJsonId, which is still -1
     * after a file-name start and selects the file branch.
     */
    private void restartBGM() {
        if (currentBgmJsonId != -1) {
            LogUtil.d(TAG, "restartBGM() : currentBgmJsonId : " + currentBgmJsonId);
            prepareForStart();
        } else if (currentBgmSoundFileName != null) {
            LogUtil.d(TAG, "restartBGM() : currentBgmSoundFileName : " + currentBgmSoundFileName);
            prepareForStart();
        } else {
            LogUtil.d(TAG, "restartBGM() : Current SoundFile is not setted!!");
        }
    }

    public void startBgmFromURLString(String urlString) {

        LogUtil.d(TAG, "startBgmFromURLString : url = " + urlString);

        // Stored before the enable check, so prepareForStart can still consult the blacklist
        // later.
        currentUrl = urlString;

        if (!bgmJsonManager.getBgmEnable()) {
            return;
        }

        // bgm.jsonの除外リストに存在するか確認
        boolean isBgmStop = false;
        try {
            isBgmStop = bgmJsonManager.isBgmStop(urlString);
        } catch (JSONException e) {
            String logMessage = "startBgmFromURLString() Failed to get bgm.json blacklist. message = " + e.getMessage();
            sendErrorLog(e, logMessage);
        }
        if (isBgmStop) {
            LogUtil.d(TAG, "Stop BGM by bgm.json blacklist.");
            stop();
            return;
        }

        // 設定されているBGMを制御する
        try {
            // UrlからBGM IDを取得
            int id = bgmJsonManager.getIdFromUrl(urlString);

            // 見つからなかった場合
            if (id < 0) {
                // 引き継ぎ設定があり現在のBGMがあれば、現在のBGMを引き継ぐ
                if (bgmJsonManager.isBGMTakeOver() && getCurrentBgmJsonId() >= 0) {
                    id = getCurrentBgmJsonId();
                } else {
                    // bgm.jsonになければデフォルトのBGMをかける
                    id = bgmJsonManager.getDefaultId();
                }
            }

            // start(int) returns early if this ID is already current and audible, so navigation
            // within the same BGM does not restart it.
            start(id);
        } catch (JSONException e) {
            String logMessage = "startBgmFromURLString() Failed to get bgm.json id. message = " + e.getMessage();
            sendErrorLog(e, logMessage);
        }
    }

    /**
     * Reports the message only as a non-fatal event; the exception itself is printed locally.
     */
    private void sendErrorLog(final Exception e, final String logMessage) {
        LogUtil.e(TAG, logMessage);
        e.printStackTrace();
        CrashReportManager.sendLogNonFatalException(logMessage);
    }

    /**
     * 消音した音声ファイルを再生できるようにする。<br>
     * サウンドチェックの設定がONのときだけ音声を再生できる。
     */
    public void enableBGM() {
        // bgm.jsonが無効の場合はファイル名から再生
        if (bgmJsonManager.getBgmEnable()) {
            start(currentBgmJsonId);
        } else {
            start(currentBgmSoundFileName);
        }
    }

    /**
     * 再生中の音声ファイルを消音して再生できないようにする。
     */
    public void disableBGM() {
        stop();
    }

    /**
     * エラーログの表示
     * @param location ログ出力場所
     * @param message ログメッセージ
     * @param detail 詳細なエラーログ
     * @param throwable 例外
     */
    private void showErrorLog(String location, String message, String detail, Throwable throwable) {
        message = location + " " + message;
        if (throwable == null) {
            CrashReportManager.sendLogNonFatalException(message);
        } else {
            CrashReportManager.sendLogNonFatalException(throwable);
            throwable.printStackTrace();
        }
        message += " " + detail;
        LogUtil.e(TAG, message);
    }

    /**
     * BGMの再生に使用するAndroidMediaPlayerクラスの拡張。
     *
     */
    private class AHGMediaPlayer extends MediaPlayer {

        /**
         * Set by the prepared listener and cleared by reset; the partner player reads it to decide
         * who fires the start callback.
         */
        public boolean isPrepared = false;

        /**
         * The decrypted file last handed to setDataSource(File); reset deletes it from disk.
         */
        private File encryptFile = null;

        /**
         * 再生状態に設定する。
         *
         * @see MediaPlayer#start()
         */
        @Override
        public void start() {

            // Activity終了時など
            if (context == null) {
                return;
            }

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm == null) {
                return;
            }

            boolean isScreenOn = false;
            // Uses isScreenOn before KITKAT_WATCH and isInteractive from then on, through the
            // annotated helper.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                isScreenOn = pm.isScreenOn();
            } else {
                isScreenOn = isScreenOn(pm);
            }

            if (MyLifecycleHandler.isApplicationInForeground() && isScreenOn) {
                super.start();
            }
        }

        /**
         * スクリーンのON/OFF状態を取得する。KITKAT_WATCH以上の場合。
         *
         * @param pm PowerManager。
         * @return スクリーンのオンオフ(ON: <code>true</code>, OFF: <code>false</code>)。
         */
        @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
        private boolean isScreenOn(PowerManager pm) {
            return pm.isInteractive();
        }

        /**
         * 再生を止める。
         *
         * @see MediaPlayer#stop()
         */
        @Override
        public void stop() {

            try {
                super.stop();

            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        /**
         * 復号済みの音源ファイルを再生データソースに設定する。
         * 暗号化された音源データを再生する場合のみ使用する.
         * @param extractedFile 復号済みの音源ファイル
         * @return 設定できた場合は<code>true</code>
         */
        public boolean setDataSource(File extractedFile) {
            if (extractedFile != null) {
                encryptFile = extractedFile;

                FileInputStream mediafileInputStream = null;

                try {
                    mediafileInputStream = new FileInputStream(extractedFile);
                } catch (FileNotFoundException e) {
                    String location = "prepareBgmLogic()";
                    String detail = "path = " + extractedFile.getAbsolutePath();
                    showErrorLog(location, "データソースを設定するファイルが見つかりませんでした.", detail, e);
                    return false;
                }

                try {
                    this.setDataSource(mediafileInputStream.getFD());
                } catch (IOException e) {
                    String location = "prepareBgmLogic()";
                    String detail = "path = " + extractedFile.getAbsolutePath();
                    showErrorLog(location, "データソースの設定中にエラーが発生しました.", detail, e);
                    // The stream is closed on this failure path too, before returning false.
                    try {
                        mediafileInputStream.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                    return false;
                }

                try {
                    mediafileInputStream.close();
                } catch (IOException e) {
                    String location = "prepareBgmLogic()";
                    String detail = "path = " + extractedFile.getAbsolutePath();
                    showErrorLog(location, "データソースを設定するFileInputStreamのクローズに失敗しました.", detail, e);
                }
                return true;
            }
            return false;
        }

        /**
         * プレイヤーをリセットする。
         *
         * @see MediaPlayer#reset()
         */
        @Override
        public void reset() {
            // super.reset runs first, so the player no longer refers to the file when it is
            // deleted.
            super.reset();
            isPrepared = false;
            // 復号化した音声データが存在していれば削除する
            if (encryptFile != null) {
                encryptFile.delete();
            }
        }
    }
}
