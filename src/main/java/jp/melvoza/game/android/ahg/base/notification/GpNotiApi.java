/*
 * Wraps the GpNoti push-notification client for the game: it sets the client up with the game's
 * code, key and secret, forwards user id, tags and events, and keeps the push registration token.
 * initialize must run first, because it binds the two preference stores that the tag, token and
 * user-setting methods read. A registration token is looked up in GpNotiGCMPreference and is only
 * valid for the current app version code. When the stored token is missing or stale, one is
 * fetched from FirebaseInstanceId on a background task, sent to GpNoti and stored again.
 */
package jp.melvoza.game.android.ahg.base.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import jp.melvoza.game.android.ahg.base.analytics.CrashReportManager;
import jp.melvoza.game.android.ahg.base.config.BaseConfig;
import jp.melvoza.game.android.ahg.base.setting.GamePlatformSetting;
import jp.melvoza.game.android.ahg.base.setting.GameSetting;
import jp.melvoza.game.android.ahg.base.util.LogUtil;
import jp.melvoza.game.android.ahg.base.util.Util;
import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.model.Environment;

public class GpNotiApi {
    private static final String TAG = GpNotiApi.class.getSimpleName();

    /**
     * Eager singleton; the constructor is protected, so callers reach the shared state through
     * getInstance.
     */
    private final static GpNotiApi instance = new GpNotiApi();

    /**
     * Read once when the class loads; when true, GpNoti gets Environment.development and its debug
     * flag, otherwise Environment.production.
     */
    private final static boolean isDebug = BaseConfig.isDebug();

    private boolean initialized = false;

    private Context mContext;

    private GpNotiUserPreference userPreference;

    private GpNotiGCMPreference gcmPreference;

    // For first tag set
    Handler mHandler;

    /**
     * counter, startHandler and isExecuted are state for the delaySetFirstTag re-post chain and
     * are reset each time a new chain starts.
     */
    int counter = 0;

    boolean startHandler = false;

    boolean isExecuted = false;

    private String dl_birthday;

    private String dl_gender;

    private String dl_locale;

    protected GpNotiApi() {
    }

    public static GpNotiApi getInstance() {
        return instance;
    }

    /**
     * Initialize push-notification API
     *
     * @param context Current Context
     */
    public void initialize(Context context) {
        LogUtil.d(TAG, "initialize()");
        // mContext is kept so that getRegistrationId and checkRegistrationId can read the app
        // version code later.
        mContext = context;

        // The preference stores are bound even when the game code is empty, so saved user settings
        // and tokens stay readable without GpNoti.
        userPreference = new GpNotiUserPreference();
        userPreference.initSharedPreferences(context);
        gcmPreference = new GpNotiGCMPreference();
        gcmPreference.initSharedPreferences(context);

        // With an empty game code, GpNoti is never initialized and isInitialized stays false.
        if (!"".equals(GameSetting.GP_NOTI_GAME_CODE)) {
            GpNoti.getInstance().initialize(
                    context,
                    GamePlatformSetting.GP_NOTI_API_URL,
                    GameSetting.GP_NOTI_GAME_CODE,
                    GameSetting.GP_NOTI_GAME_KEY,
                    GameSetting.GP_NOTI_GAME_SECRET,
                    isDebug ? Environment.development : Environment.production,
                    isDebug
            );

            String ua = Util.getUserAgent();
            setUserAgent(ua);

            initialized = true;
        } else {
            LogUtil.e(TAG, "initialize(): GameCode is not set.");
        }
    }

    public void destroy() {
        LogUtil.d(TAG, "destroy() Executed!!!");
        // Only this object's references are cleared; the SharedPreferences held in static fields
        // of the preference classes stay bound, so the static storeRegistrationId can still write.
        initialized = false;
        userPreference = null;
        gcmPreference = null;
        mContext = null;
    }

    /**
     * Check process is initialized
     *
     * @return If initialize process is done, return true.
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Set user-agent for push-notification API.
     *
     * @param ua User User-Agent
     */
    public void setUserAgent(String ua) {
        GpNoti.getInstance().setUserAgent(ua);
    }

    public void setUserId(String uuid) {
        LogUtil.d(TAG, "setUserId() : userId = " + uuid);
        GpNoti.getInstance().setUserId(uuid);
    }

    /**
     * 端末立ち上げイベント（First boot)
     */
    public void firstBootProcess() {
        LogUtil.d(TAG, "firstBootProcess()");

        // 1st Send event ( First boot )
        GpNoti.getInstance().trackEvent("Launch Android");
    }

    /**
     * 設定値タグ送信
     *
     * @param birthday String
     * @param gender String
     * @param locale String
     */
    public void setUserTag(String birthday, String gender, String locale) {
        LogUtil.d(TAG, "setUserTag()");
        //GC対策
        System.gc();

        try {
            GpNoti.getInstance().setTag("BIRTHDAY", birthday);
            GpNoti.getInstance().setTag("GENDER", gender);
            GpNoti.getInstance().setTag("LOCALE", locale);
        } catch (OutOfMemoryError e) {
            // If setting tags runs out of memory, the error is reported as non-fatal, and the
            // values are still saved locally below.
            CrashReportManager.sendLogNonFatalException(e);
        }

        // Null before initialize or after destroy, in which case the values are sent as tags but
        // not persisted.
        if (userPreference != null) {
            userPreference.saveUserPreference(birthday, gender, locale);
        }
    }

    public void delaySetFirstTag(String birthday, String gender, String locale) {
        // Guard: while a chain is pending, further calls are ignored, including their arguments.
        if (startHandler == true) return;
        startHandler = true;
        isExecuted = false;
        counter = 0;

        LogUtil.d(TAG, "delaySetFirstTag()");

        dl_birthday = birthday;
        dl_gender = gender;
        dl_locale = locale;

        // A no-argument Handler binds to the calling thread's Looper, so this must be called from
        // a thread that has one, such as the main thread.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                LogUtil.d(TAG, "mHandler.postDelayed() run()");

                // The first run is at 1000 ms, then up to 3 re-posts 500 ms apart (about 2500 ms
                // in total). counter is reset when each chain starts, so every chain gets its own
                // three re-posts.
                if(isExecuted == false && counter < 3) {
                    mHandler.postDelayed(this, 500);
                    counter++;
                } else {
                    // Clearing startHandler here lets the next delaySetFirstTag call start a fresh
                    // chain.
                    if(mHandler != null) {
                        mHandler.removeCallbacks(this);
                        mHandler = null;
                        startHandler = false;
                    }
                }
            }
        }, 1000);
    }

    /**
     * ユーザ設定値を取得(Birthday, Gender, locale)
     *
     * @param key  GpNotiUserPreference#PREF_KEY_~
     * @return Set up user data
     */
    public String getUserPreference(final String key) {
        // Returns "" rather than null before initialize, the same as a key that was never saved.
        if (userPreference == null) {
            return "";
        }
        return userPreference.getUserPreference(key);
    }

    /**
     * 登録したregistration IDを取得する
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    public String getRegistrationId() {
        if (gcmPreference == null) {
            LogUtil.e(TAG, "AHG@ debug GpNotiApi getRegistrationId gcmPreference is null");
            return "";
        }
        // The stored token is only returned if it was saved under this exact version code, for
        // example stored under 12 and asked for with 13 gives "".
        return gcmPreference.getRegistrationId(BaseConfig.getVersionCode(mContext));
    }

    /**
     * Register to GCM using AsyncTask
     */
    public void registerInBackground(final Context context) {
        LogUtil.d(TAG, "registerInBackground() START");
        if (gcmPreference == null || context == null) {
            return;
        }

        // getToken blocks on the network, so the lookup runs on an AsyncTask worker thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
                    String token = instanceID.getToken(GameSetting.GOOGLE_SENDER_ID, "FCM");
                    // The token goes to GpNoti only when a game code is configured and a token
                    // came back; the store call below skips empty tokens on its own.
                    if (!TextUtils.isEmpty(GameSetting.GP_NOTI_GAME_CODE) && !TextUtils.isEmpty(token)) {
                        GpNoti.getInstance().registerClient(token);
                    }

                    // Persist the regID - no need to register again.
                    GpNotiGCMPreference.storeRegistrationId(token, BaseConfig.getVersionCode(context));

                } catch (IOException | SecurityException e) {
                    // storeRegistrationId skips an empty id or a version of 0 or less, so this
                    // call leaves any previously stored token untouched.
                    GpNotiGCMPreference.storeRegistrationId("", 0);
                    e.printStackTrace();
                    LogUtil.e(TAG, "AHG@ GpNotiApi registerInBackground : failed to regist id. message = " + e.getMessage());
                    CrashReportManager.sendLogNonFatalException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            }
        }.execute(null, null, null);
    }

    protected void checkRegistrationId() {
        LogUtil.d(TAG, "checkRegistrationId() START");

        String registrationId = getRegistrationId();
        // An empty result covers no stored token, a version change, or an unbound store, and each
        // of these triggers a new background registration.
        if (TextUtils.isEmpty(registrationId)) {
            registerInBackground(mContext);
        } else {
            GpNoti.getInstance().registerClient(registrationId);
        }
    }

    /**
     * GCMのregistration Id を送信する。
     */
    public void setRegisterClient(final String registrationId) {
        // An empty id falls back to the stored token, or to a fresh registration if none is valid.
        if (TextUtils.isEmpty(registrationId)) {
            checkRegistrationId();
        } else {
            GpNoti.getInstance().registerClient(registrationId);
        }
    }
}
