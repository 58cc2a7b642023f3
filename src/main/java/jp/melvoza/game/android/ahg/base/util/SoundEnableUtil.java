/*
 * Keeps on/off switches for sound effects, background music and notification sound in one private
 * preferences file, with the public KEY constants as keys. A switch that was never set reads as
 * on.
 */
package jp.melvoza.game.android.ahg.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SE, BGM, 通知のon/offを保持するクラス
 *
 */

public class SoundEnableUtil {

    public static String KEY_SE = "jp.melvoza.game.android.ahg.util.se";
    public static String KEY_BGM = "jp.melvoza.game.android.ahg.util.bgm";
    public static String KEY_NOTI_SE = "jp.melvoza.game.android.ahg.util.notification";

    private static String PREF_NAME = "jp.melvoza.game.android.ahg.util.soundenable";
    /**
     * Shared by both methods and filled by whichever runs first, so the first Context supplied is
     * the one used.
     */
    private static SharedPreferences soundEnablePref = null;

    public static void setSoundEnable(Context context, boolean isEnable, String key) {
        if(soundEnablePref == null){
            soundEnablePref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        SharedPreferences.Editor editor = soundEnablePref.edit();
        editor.putBoolean(key, isEnable);
        // commit() writes to disk before returning, unlike the apply() calls in PreferenceUtil.
        editor.commit();
    }



    public static boolean getSoundEnable(Context context, String key){
        if(soundEnablePref == null){
            soundEnablePref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }

        //デフォルトはtrue
        return soundEnablePref.getBoolean(key, true);
    }


}
