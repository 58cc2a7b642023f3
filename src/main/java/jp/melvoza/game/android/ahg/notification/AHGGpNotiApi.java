/*
 * Wraps the push-notification layer for the game as static calls. initialize sets up GpNotiApi and
 * a SharedPreferences-backed AHGGpNotiUserPreference, but only when a game code is configured;
 * destroy clears both. registerAndSetUserGpNoti reads the logged-in user, then calls
 * registerGpNotiUser and sendGpNotiUser in that order, and each of these pushes the user ID into
 * GpNotiApi before checking the registration that GpNoti has stored. Most senders do nothing until
 * isAHGInitialized is true. The static userPreference is shared by setParrotUserTag, which writes
 * the ID mapping, and getUserPreference, which reads it back.
 */
package jp.melvoza.game.android.ahg.notification;

import android.content.Context;
import android.text.TextUtils;

import jp.melvoza.game.android.ahg.base.notification.GpNotiApi;
import jp.melvoza.game.android.ahg.base.notification.GpNotiSendEvent;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.data.AHGParrotUser;
import jp.melvoza.game.android.ahg.data.AHGUserData;
import jp.melvoza.game.common.gpnoti.GpNoti;

public class AHGGpNotiApi {

    public static final String TAG = AHGGpNotiApi.class.getSimpleName();

    /**
     * Set only by initialize after a non-empty game code, and reset by destroy; on its own it is
     * not enough, because isAHGInitialized also asks GpNotiApi.
     */
    private static boolean initialized = false;

    private static AHGGpNotiUserPreference userPreference;

    // ユーティリティークラスなのでコンストラクタをプライベートにする
    private AHGGpNotiApi() {}

    public static boolean isAHGInitialized() {
        // If GpNotiApi reports that it is not initialized, this returns false even while the local
        // flag is still true.
        if (initialized && GpNotiApi.getInstance().isInitialized()) {
            return true;
        }
        return false;
    }

    /**
     * GPNoti初期化
     *
     * @param context
     */
    public static void initialize(final Context context) {
        LogUtil.d(TAG, "initialize() GameSetting.GP_NOTI_GAME_CODE = " + GameSetting.GP_NOTI_GAME_CODE);

        // With no game code configured, setup is skipped and initialized stays false, so the
        // guarded calls below become no-ops.
        if (TextUtils.isEmpty(GameSetting.GP_NOTI_GAME_CODE)) {
            return;
        }
        // Skipping when both sides already report initialized avoids recreating the preference
        // store; the flag is set to true afterwards either way.
        if (!isAHGInitialized()) {
            GpNotiApi.getInstance().initialize(context);
            userPreference = new AHGGpNotiUserPreference();
            userPreference.initSharedPreferences(context);
        }
        initialized = true;
    }

    /**
     * GPNoti終了処理
     */
    public static void destroy() {
        // The flag is cleared first, so isAHGInitialized is false before GpNotiApi is torn down,
        // and getUserPreference returns an empty string from here on.
        initialized = false;
        userPreference = null;
        GpNotiApi.getInstance().destroy();
    }

    /**
     * ログイン中のユーザーについて、
     * GPNotiへのユーザー登録とプッシュ通知用データの送信を行う
     *
     * @param context
     */
    public static void registerAndSetUserGpNoti(Context context) {
        AHGParrotUser user = AHGUserData.getAHGParrotUser(context);
        LogUtil.d(TAG, "sendGpNotiOnPageFinished() START!!!");
        // Nothing is sent for a logged-out user or when either ID is missing; each of these cases
        // ends the call after a debug log.
        if (!user.isLogin) {
            LogUtil.d(TAG, "sendGpNotiOnPageFinished() : Not Login!!");
            return;
        }
        // ParrotUserId、GameUserIdのいずれかが未取得だった場合のハンドリング
        String parrotUserId = user.parrotUserId;
        String gameUserId = user.gameUserId;
        if (TextUtils.isEmpty(parrotUserId) || TextUtils.isEmpty(gameUserId)) {
            LogUtil.d(TAG, "sendGpNotiOnPageFinished() : ParrotUserId or GameUserId is Empty.");
            return;
        }

        // registerGpNotiUser asks GpNotiApi to register the client when the stored user ID is not
        // this one. sendGpNotiUser then sends tags only if the stored ID already matches, so tags
        // go out once the stored registration carries this user.
        registerGpNotiUser(parrotUserId);
        sendGpNotiUser(context, parrotUserId, gameUserId);
    }

    /**
     * ・GPNotiについて、プッシュ通知をどのユーザーIDに送るか登録する。
     * ・RegistrationIDの登録が必要であれば登録する。
     *
     * @param parrotUserId
     */
    public static void registerGpNotiUser(String parrotUserId) {
        if (TextUtils.isEmpty(parrotUserId)) {
            return;
        }
        // The ID is pushed before the check, so GpNotiApi holds the current user when it
        // registers.
        setGpNotiUserId(parrotUserId);
        //RegistrationIDの登録がまだの場合登録する
        if(isAHGInitialized() && !isSetUserId(parrotUserId)) {
            LogUtil.d(TAG, "registerGpNotiUser()");
            // Re-registers using GpNotiApi's current registration ID whenever the stored client's
            // user ID differs, for example on the first login or after switching to another
            // account.
            GpNotiApi.getInstance().setRegisterClient(GpNotiApi.getInstance().getRegistrationId());
        }
    }

    /**
     * プッシュ通知をどのユーザーIDに送るか登録する。
     * タグ情報をGPNotiに送信する。
     *
     * @param context
     * @param parrotUserId
     * @param gameUserId
     */
    public static void sendGpNotiUser(Context context, String parrotUserId, String gameUserId) {
        LogUtil.d(TAG, "sendGpNotiUser() START!!!");

        // ParrotUserId、GameUserIdのいずれかが未取得だった場合のハンドリング
        if (TextUtils.isEmpty(parrotUserId) || TextUtils.isEmpty(gameUserId)) {
            LogUtil.d(TAG, "sendGpNotiUser() : ParrotUserId or GameUserId is Empty.");
            return;
        }
        // GPNotiにユーザーIDを設定
        setGpNotiUserId(parrotUserId);
        // GPNotiにユーザーIDの登録がされていればタグ送信
        if (isSetUserId(parrotUserId)) {
            LogUtil.d(TAG, "sendGpNotiUser() : Execute!!! " +
                    "'setParrotUserTag()', 'GpNotiSendEvent.lastBoot()', 'GpNotiSendEvent.lastLogin()' ");
            // The boolean from lastBoot decides whether the mapping tag is sent; lastLogin is sent
            // regardless.
            if (GpNotiSendEvent.lastBoot(context)) {
                // parrotUserIdとgameUserIdのマッピング情報を送信する
                setParrotUserTag(parrotUserId, gameUserId);
            }
            GpNotiSendEvent.lastLogin(context);
        }
    }

    /**
     * GPNotiへのユーザーID更新処理
     *
     * @param userId
     */
    public static void setGpNotiUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (isAHGInitialized()) {
            GpNotiApi.getInstance().setUserId(userId);
        }
    }

    /**
     * GPNotiにユーザーIDが登録されているかどうかの確認
     */
    public static boolean isSetUserId(String parrotUserId) {
        // Delegates to GpNoti, which compares the argument with the user ID of the client saved
        // with status 200; the result is false whenever this wrapper is not initialized.
        return (isAHGInitialized() && GpNoti.getInstance().isSetUserId(parrotUserId))? true : false;
    }

    /**
     * 誕生日送信
     * yyyy-MM-ddが渡されるのでMM/dd/yyyyに成型し直して送信する
     */
    public static void sendTagBirthday(String birthday_ymd) {
        if (!isAHGInitialized()) {
            return;
        }
        if (TextUtils.isEmpty(birthday_ymd)) {
            LogUtil.d(TAG, "sendTagBirthday() : birthday is empty!!!!");
            return;
        }
        // For example, "a-b-c" splits into three parts and becomes "b/c/a". Parts beyond the third
        // are ignored, and the parts are never checked as numbers.
        String[] birthdays = birthday_ymd.split("-");
        if (3 > birthdays.length) {
            LogUtil.d(TAG, "sendTagBirthday() : birthday is incorrect!!!!");
            return;
        }
        String birthday = birthdays[1] + "/" + birthdays[2] + "/" + birthdays[0];

        GpNoti.getInstance().setTag("BIRTHDAY", birthday);
    }

    /**
     * parrotUserIdをタグとしてGPNotiに送信し、
     * parrotUserIdとgameUserIdのマッピング情報を保存する
     */
    public static void setParrotUserTag(String parrotUserId, String gameUserId) {
        LogUtil.d(TAG, "setUserTag()");
        // Unlike the other senders, this has no initialization check. The mapping is saved only
        // while userPreference exists, that is, after initialize and before destroy.
        GpNoti.getInstance().setTag("PARROTUSERID", parrotUserId);
        if (userPreference != null) {
            userPreference.saveUserPreference(parrotUserId, gameUserId);
        }
    }

    /**
     * ユーザーデータ取得
     *
     * @param key
     * @return
     */
    public String getUserPreference(String key) {
        // Returns "" before initialize or after destroy, the same result the store gives for an
        // unknown key.
        if (userPreference == null) {
            return "";
        }
        return userPreference.getUserPreference(key);
    }

    /**
     * アプリ初回起動時の処理
     */
    public static void firstBootProcess() {
        // Passes straight through to GpNotiApi without the initialization check.
        GpNotiApi.getInstance().firstBootProcess();
    }

}
