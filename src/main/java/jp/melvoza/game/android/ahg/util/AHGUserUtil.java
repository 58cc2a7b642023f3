/*
 * Reports whether an OAuth id is stored by testing the value from PreferenceUtil; both null and ""
 * count as absent.
 */
package jp.melvoza.game.android.ahg.util;

import android.content.Context;

import jp.melvoza.game.android.ahg.base.util.PreferenceUtil;

import org.apache.commons.lang3.StringUtils;

public final class AHGUserUtil {

    private final static String TAG = AHGUserUtil.class.getSimpleName();

    public static boolean isHaveOAuthId(Context context) {
        // OAuthIdが保存されているか確認する
        return StringUtils.isNotEmpty(PreferenceUtil.getOAuthId(context));
    }
}
