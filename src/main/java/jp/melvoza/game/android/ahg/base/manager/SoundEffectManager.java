/*
 * Plays short sound effects through a single SoundPool. Each name is resolved first to an
 * encrypted "_enc" raw resource, which is loaded from a file that BgmSeUtil supplies, and
 * otherwise to a plain raw resource of the same name. playSe checks the name and the SE on/off
 * setting, drops the oldest tracked sample once ten are held, then starts the load; playback and
 * the record in seIds happen later in the load-complete listener. The pool, context and seIds are
 * created in the constructor and shared by every call until destroy() releases the pool and nulls
 * all three. Failures are logged and sent as non-fatal crash reports instead of being thrown.
 */
package jp.melvoza.game.android.ahg.base.manager;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.util.BgmSeUtil;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.SoundEnableUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * SE再生管理クラス。
 */
public class SoundEffectManager
{
    private static final String TAG = SoundEffectManager.class.getSimpleName();

    /**
     * Serves as both the pool's stream limit and the cap on how many loaded sample IDs seIds keeps
     * before the oldest is unloaded.
     */
    private final int MAX_STREAMS = 10;

    /** SE再生用のSoundPool */
    private SoundPool soundPool;

    private Context context;
    private ArrayList<Integer> seIds;

    /**
     * コンストラクタ。
     *
     * @param context アプリケーションコンテキスト
     */
    @SuppressWarnings("deprecation")
    public SoundEffectManager(Context context)
    {
        this.context = context;
        soundPool = buildSoundPool(MAX_STREAMS);
        seIds = new ArrayList<Integer>(MAX_STREAMS);
    }

    /**
     * Below API 21 the deprecated constructor on STREAM_MUSIC is used; from API 21 the Builder
     * with media/music attributes gives the same routing, so sound effects follow the media volume
     * either way.
     */
    private SoundPool buildSoundPool(int maxStreams) {
        SoundPool soundPool = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // API21未満のときの処理(旧処理）
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);

        } else {
            // API21以上のときの処理
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();

            SoundPool.Builder builder = new SoundPool.Builder();

            soundPool = builder
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(maxStreams)
                    .build();
        }

        return soundPool;
    }

    /**
     * SEの再生を行う。
     *
     * @param fileName 再生する音声ファイルのファイル名(拡張子無し)
     */
    public void playSe(final String fileName)
    {
    	playSe(fileName, 1.0f);
    }

    /**
     * SEの再生を行う。
     *
     * @param fileName 再生する音声ファイルのファイル名(拡張子無し)
     * @param volume 音声ボリューム
     */
    public void playSe(final String fileName, final float volume)
	{
		LogUtil.d(TAG, "playSe(\"" + fileName + ", " + volume + "\")");

		// 音声ファイル名が無効の場合は何もしない
		if (StringUtils.isBlank(fileName)) {
			showErrorLog("playSe()", "Can't load SE, flleName is blank!");
			return;
		}
		// 設定からＳＥの再生がOFFになっている場合は何もしない
		if (!SoundEnableUtil.getSoundEnable(context, SoundEnableUtil.KEY_SE)) {
			LogUtil.w(TAG, "playSe() SoundEnableUtil.getSoundEnable is false!");
			return;
		}

		// Any exception from unload, resource lookup or load ends in the catch below, which
		// reports it and returns without playing.
		try {
			// １０個以上の場合、先頭から１つを削除する
			if (seIds.size() >= MAX_STREAMS) {
				// seIds only receives IDs whose load completed, in completion order, so the
				// removal is first-in-first-out: with 10 entries, the eleventh call unloads the
				// earliest sample before loading a new one.
				int firstSoundId = 0;
				firstSoundId = seIds.remove(0);
				soundPool.unload(firstSoundId);
			}

			// raw配下に暗号化データが存在しているかでロード方法を選択
			int seId = -1;
			// The encrypted variant wins when both exist: for "Jump", "jump_enc" is looked up
			// before "jump", and both names are lower-cased.
			if (isExistEncSe(context, fileName)) {
				// 暗号化されたSEがraw配下に存在している場合は復号化してロードする
                seId = loadEncSe(context, fileName, soundPool);
            } else {
            	// 暗号化されていないSEの場合はそのままロードする
                int resourceId = context.getResources().getIdentifier(
                        fileName.toLowerCase(), "raw", context.getPackageName());
                // getIdentifier returns 0 when no raw resource of that name exists.
                if (resourceId == 0) {
                	// 存在しない音声ファイルの場合は何もしない
					showErrorLog("playSe()", "Can't load SE, Because " + fileName + "\" is not Found!!");
					return;
                }
                // load() is asynchronous; the returned ID is only logged here, and playback waits
                // for the listener set below.
                seId = soundPool.load(context, resourceId, 1);
            }

			LogUtil.d(TAG, "playSe() : seId = " + seId);

			// ロードの完了を待って再生する
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// seIds is null after destroy(), so a load that completes after release is
					// ignored.
					if (seIds != null && soundPool != null) {
						seIds.add(sampleId);
						// Plays once at the same volume left and right, with priority 0, loop
						// count 0 (no repeat) and normal rate 1.0.
						soundPool.play(sampleId, volume, volume, 0, 0, 1.0f);
					}
				}
			});

		} catch (Exception e) {
			showErrorLog("playSe()", "Unknown exception occurred. message = " + e.getMessage());
			return;
		}
	}

    /**
     * 暗号化されたSEがrawリソースに存在しているかチェックする。
     *
     * @param fileName ファイル名
     * @return true:存在する、false:存在しない
     */
    private boolean isExistEncSe(Context context, final String fileName) {

        // True only when the "_enc" resource ID is non-zero.
        return getResourceIdEncSe(context, fileName) == 0 ? false : true;
    }

    /**
     * 暗号化されたSEのresourceIdを取得する。
     *
     * @param context コンテキスト
     * @param fileName ファイル名
     * @return リソースID
     */
    private int getResourceIdEncSe(Context context, final String fileName) {
        // 暗号化データのファイル名には"_enc"を付与する
        final String encFileName = fileName + "_enc";
        // The suffix is added before lower-casing, e.g. "Coin" becomes "coin_enc".
        int resourceId = context.getResources().getIdentifier(
                encFileName.toLowerCase(), "raw", context.getPackageName());

        return resourceId;
    }

    /**
     * 暗号化されたSEをSoundPoolにloadする。
     *
     * @param context コンテキスト
     * @param fileName ファイル名
     * @param soundPool SoundPool
     * @return ロードしたSEのID
     */
    private int loadEncSe(Context context, final String fileName, SoundPool soundPool) {
        // rawリソースのrawIdを取得
        int encResourceId = getResourceIdEncSe(context, fileName);
        // -1 marks a failed load to the caller, which then only logs it.
        if (encResourceId == 0) {
            showErrorLog("loadEncSe()", "Can't get enc data from resource. : " + fileName + "\" is not Found!!");
            return -1;
        }

        // 復号化したファイルがキャッシュに存在しているかチェックしてファイル取得
        File encSeFile = null;
        // The file comes from BgmSeUtil's cache lookup when it reports data for this resource ID,
        // otherwise from setExistDataInDir; a null from either path ends in -1 below.
        if (BgmSeUtil.isExistResourceDataInDir(context, encResourceId)) {
            // ファイルが存在している場合はキャッシュのファイルを取得
            encSeFile = BgmSeUtil.getResourceFileInCache(context, encResourceId);
        } else {
            // ファイルが存在していない場合は復号化してファイルを取得
            encSeFile = BgmSeUtil.setExistDataInDir(context, encResourceId);
        }

        // 取得したファイルをロードする
        int seId = -1;
        // The pool is loaded from the file's absolute path instead of a resource ID.
        if (encSeFile != null) {
            // ファイルが存在しているのでロード
            seId = soundPool.load(encSeFile.getAbsolutePath(), 1);
        } else {
            // 暗号化ファイル(raw/***_enc）に紐づくSEファイルが見つからない場合はロードしない
            showErrorLog("loadEncSe()", "Can't load enc data. : " + fileName + "\" is not Found!!");
            return -1;
        }

        return seId;
    }

    /**
     * 音声ファイルの読み込みエラーログの表示とクラッシュレポートに送信する。
     *
     * @param methodName メソッド名
     * @param message 追加メッセージ
     */
    private void showErrorLog(String methodName, String message) {
        // Messages are prefixed with the method name, e.g. "playSe() : Can't load SE, flleName is
        // blank!", and go both to the log and to the crash report as non-fatal.
        String msg = methodName + " : " + message;
        LogUtil.e(TAG, msg);
        CrashReportManager.sendLogNonFatalException(msg);
    }

    /**
     * 開放。
     */
    public void destroy(){
        // After this every field is null, so the manager cannot be reused; a new instance is
        // needed.
        context = null;
        seIds = null;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
