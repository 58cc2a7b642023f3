/*
 * Process-wide singleton that sets up GpNoti for push delivery and user targeting. initialize must
 * run first: it opens GpNotiUserPreference, and it configures GpNoti only when a game code is set.
 * registDevice copies the saved ASUSERID into GpNoti when GpNoti has none, then registers for GCM;
 * setUserId sets the id and runs that registration again. delaySetFirstTag polls on the caller's
 * thread until GpNoti reports the user id as set. It then sends the daily boot and login tags, the
 * launch event and the user tags, and setUserTag also saves those user values locally.
 */
package jp.melvoza.game.common.foundation.gpnoti;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.solvoria.android.sdk.common.Config;

import jp.melvoza.game.common.foundation.setting.GamePlatformSetting;
import jp.melvoza.game.common.foundation.setting.GameSetting;
import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.model.Environment;

public class GpNotiApi {
    private static final GpNotiApi instance = new GpNotiApi();

    /**
     * Chooses both the GpNoti environment and its debug flag in initialize: development for debug
     * builds, production otherwise.
     */
    private static final boolean isDebug = Config.IS_DEBUG;
    
    private boolean initialized = false;

    private GpNotiUserPreference userPreference;
    
    private GpNotiApi() {
    };

    public static GpNotiApi getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        LogUtil.d("mori@ debug GpNotiApi initialize()");

        //user preference
        userPreference = new GpNotiUserPreference();
        userPreference.initSharedPreferences(context);

        //GpNoti server config setting
        if(!"".equals(GameSetting.GP_NOTI_GAME_CODE)){
            // With an empty game code GpNoti is left unconfigured, yet initialized is still set to
            // true below, so isInitialized only reports that this method ran.
            GpNoti.getInstance().initialize(
                    context,
                    GamePlatformSetting.GP_NOTI_API_URL,
                    GameSetting.GP_NOTI_GAME_CODE,
                    GameSetting.GP_NOTI_GAME_KEY,
                    GameSetting.GP_NOTI_GAME_SECRET,
                    isDebug ? Environment.development : Environment.production,
                    isDebug
            );
        }else{
            LogUtil.d("GpNotiApi : GameCode is not set.");
        }
        
        initialized = true;
    }
    
    public boolean isInitialized(){
    	return initialized;
    }
    
    public void registDevice() {
        LogUtil.d("mori@ debug GpNotiApi registDevice()");

        // The user id is restored from preferences only when GpNoti has none; if the saved
        // ASUSERID is empty, this just logs and registration below still goes ahead.
        if(TextUtils.isEmpty(GpNoti.getInstance().getUserId())){
            if("".equals(getUserPreference(GpNotiUserPreference.PREF_KEY_ASUSERID))){
                LogUtil.d("GpNotiApi registDevice() : UserID is not set.");
            }else{
                //setUserId
                GpNotiApi.getInstance().setUserId(GpNotiApi.getInstance().getUserPreference(GpNotiUserPreference.PREF_KEY_ASUSERID));
            }
        }

        GpNoti.getInstance().register(GameSetting.GOOGLE_SENDER_ID);
    }
    
    public void setUserId(final String userId) {
        LogUtil.d("mori@ debug GpNotiApi setUserId()");
        // registDevice runs after the id is set, so every id change triggers a fresh GCM
        // registration.
        GpNoti.getInstance().setUserId(userId);
        registDevice();
    }

    public void firstBootProcess() {
        LogUtil.d("mori@ debug GpNotiApi firstBootProcess()");

        //send first launch event
        GpNoti.getInstance().trackEvent("Launch Android");
        //set device tags
        GpNoti.getInstance().setDeviceTags();
    }

    /**
     * Sends the four values as GpNoti tags, then saves them when initialize has run; the saved
     * ASUSERID is what registDevice and OpenNotificationActivity later restore.
     */
    public void setUserTag(final String asUserId, final String birthday, final String gender, final String locale) {
        LogUtil.d("mori@ debug GpNotiApi setUserInfo()");

        GpNoti.getInstance().setTag("ASUSERID"      ,asUserId);
        GpNoti.getInstance().setTag("BIRTHDAY"      ,birthday);
        GpNoti.getInstance().setTag("GENDER"        ,gender);
        GpNoti.getInstance().setTag("LOCALE"        ,locale);

        //user info save
        if(userPreference != null){
            userPreference.saveUserPreference(asUserId, birthday, gender, locale);
        }
    }


    /**
     * Arguments of the latest delaySetFirstTag call; the polling Runnable reads them when it
     * fires, not when it is posted.
     */
    private String dl_asUserId;
    private String dl_birthday;
    private String dl_gender;
    private String dl_locale;

    /**
     * Context for the boot and login tag events, which read preferences through it;
     * setContextForSendEvent must be called before delaySetFirstTag's poll succeeds.
     */
    private Context sendEventContext;

    Handler mHandler;
    int counter = 0;
    /**
     * counter and isExecuted are reset when each delaySetFirstTag call starts its checks.
     */
    boolean isExecuted = false;

    public void delaySetFirstTag(final String asUserId, final String birthday, final String gender, final String locale)
    {
        LogUtil.d("mori@ debug GpNotiApi delaySetFirstTag()");

        dl_asUserId = asUserId;
        dl_birthday = birthday;
        dl_gender = gender;
        dl_locale = locale;
        counter = 0;
        isExecuted = false;

        // The Handler binds to the calling thread, so that thread needs a Looper, and the Runnable
        // runs on it.
        mHandler = new Handler();
        // Poll every 500ms (up to 5 retries) until GpNoti has the user ID set
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // If the id is never set, checks run at 0.5, 1.0, 1.5, 2.0 and 2.5 s; the run at
                // 3.0 s sees counter 5 and stops without posting again.
                if(!isExecuted && counter < 5) {
                    // On success the order is: daily boot and login tags, launch event and device
                    // tags, then user tags; isExecuted keeps any later run from repeating this.
                    if (GpNoti.getInstance().isSetUserId(dl_asUserId)) {
                        //send last LoginBoot
                        GpNotiSendEvent.lastBoot(sendEventContext);
                        GpNotiSendEvent.lastLogin(sendEventContext);

                        //TagSetting
                        firstBootProcess();
                        setUserTag(
                                dl_asUserId,
                                dl_birthday,
                                dl_gender,
                                dl_locale
                        );
                        isExecuted = true;
                    } else {
                        mHandler.postDelayed(this, 500);
                        counter++;
                    }
                }
            }
        }, 500);
    }

    /**
     * Returns "" before initialize has run, so callers must initialize first.
     */
    public String getUserPreference(final String prefKey) {
        return userPreference == null ? "" : userPreference.getUserPreference(prefKey);
    }

    public void setContextForSendEvent(Context context){
        sendEventContext = context;
    }
}
