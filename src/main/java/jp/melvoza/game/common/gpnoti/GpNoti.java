/*
 * Holds one process-wide client for a push-notification server. initialize stores the context and
 * game credentials once. register fetches a Firebase token on a background thread and hands it to
 * registerClient, which creates or updates the server-side client and saves it through Preference.
 * trackEvent and setTag each run on their own thread; trackEvent always checks, and setTag checks
 * after its cache test, whether the saved client carries the current userId, and if not they block
 * on the shared latch until the first registration attempt finishes. isRegistedDevice and
 * isSetUserId reread the saved client on every call, so the stored copy, not the client field,
 * decides what is skipped.
 */
package jp.melvoza.game.common.gpnoti;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import jp.melvoza.game.common.gpnoti.handler.DefaultReceiveHandler;
import jp.melvoza.game.common.gpnoti.handler.ReceiveHandler;
import jp.melvoza.game.common.gpnoti.model.Client;
import jp.melvoza.game.common.gpnoti.model.DeviceTag;
import jp.melvoza.game.common.gpnoti.model.Environment;
import jp.melvoza.game.common.gpnoti.model.Event;
import jp.melvoza.game.common.gpnoti.model.Tag;
import jp.melvoza.game.common.gpnoti.utils.DeviceUtils;

/**
 * GP通知連携用のクラス
 *
 */
public class GpNoti {
    /** GP通知サーバと通信するためのURL */
    private String apiUrl;

    /** ゲームコード */
    private String gameCode;
    /** ゲームキー */
    private String gameKey;
    /** ゲームシークレット */
    private String gameSecret;
    /** ユーザID */
    private String userId;

    /** ロガー */
    private Logger logger;
    /** クライアント情報 */
    private Client client;
    /** クライアント情報登録の際のセマフォ */
    private Semaphore semaphore;
    /** クライアント登録完了待ち */
    private CountDownLatch latch;
    /** 受信時の処理 */
    private ReceiveHandler receiveHandler;
    /** Context */
    private Context context;
    /** インスタンス */
    private static final GpNoti instance = new GpNoti();
    /** 環境 */
    private Environment environment;
    /** User-Agentヘッダ */
    private String userAgent = "";

    /**
     * デフォルトコンストラクタ
     *
     */
    private GpNoti() {
        // The latch has a count of 1. The first registration or user update, whether it succeeds or
        // fails, releases every waiter, and the latch is never reset.
        logger = new Logger();
        client = null;
        // A single permit, so concurrent registerClient threads read and rewrite the stored client
        // one at a time.
        semaphore = new Semaphore(1);
        latch = new CountDownLatch(1);
        receiveHandler = new DefaultReceiveHandler();
        context = null;
        environment = null;
    }

    /**
     * インスタンス取得
     *
     * @return インスタンス
     */
    public static GpNoti getInstance() {
        return instance;
    }

    /**
     * 初期化
     *
     * @param context コンテキスト
     * @param apiUrl GP通知サーバ接続用URL
     * @param gameCode ゲームコード
     * @param gameKey ゲームキー
     * @param gameSecret ゲームシークレット
     * @return インスタンス
     */
    public GpNoti initialize(Context context, String apiUrl, String gameCode, String gameKey, String gameSecret)
    {
        // Uses the production environment with debug logging off.
        return this.initialize(context, apiUrl, gameCode, gameKey, gameSecret, Environment.production, false);
    }

    /**
     * 初期化（環境指定）
     *
     * @param context コンテキスト
     * @param apiUrl GP通知サーバ接続用URL
     * @param gameCode ゲームコード
     * @param gameKey ゲームキー
     * @param gameSecret ゲームシークレット
     * @param environment 環境
     * @return インスタンス
     */
    public GpNoti initialize(Context context, String apiUrl, String gameCode, String gameKey, String gameSecret, Environment environment)
    {
        return this.initialize(context, apiUrl, gameCode, gameKey, gameSecret, environment, false);
    }

    /**
     * 初期化（デバッグモード）
     *
     * @param context コンテキスト
     * @param apiUrl GP通知サーバ接続用URL
     * @param gameCode ゲームコード
     * @param gameKey ゲームキー
     * @param gameSecret ゲームシークレット
     * @param environment 環境
     * @param isDebug デバッグ実行するかどうか
     * @return インスタンス
     */
    public GpNoti initialize(Context context, String apiUrl, String gameCode, String gameKey, String gameSecret, Environment environment, boolean isDebug)
    {
        // Only the first call takes effect. Once a context is stored, later calls return without
        // changing the URL, credentials or environment, even if those differ.
        if (this.context != null) {
            return this;
        }

        this.context = context;
        this.apiUrl = apiUrl;
        this.gameCode = gameCode;
        this.gameKey = gameKey;
        this.gameSecret = gameSecret;
        this.environment = environment;

        // デバッグ実行するかどうかのフラグを設定
        this.logger.setDebug(isDebug);
        // Preference needs the context before any fetchClient or fetchTag call made by the methods
        // below.
        Preference.getInstance().setContext(context);

        return this;
    }

    /**
     * 端末登録を行う
     *
     * @param senderId プッシュ通知で利用するID
     * @return インスタンス
     */
    public GpNoti register(final String senderId) {
        // The checks and errors below run on the new thread, so the caller gets this instance back
        // at once and never receives the exception.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    throw new IllegalStateException("GpNoti is not initialized.");
                }

                String token = null;

                try {
                    FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
                    token = instanceID.getToken(senderId, "FCM");
                    if (token == null) {
                        // Clearing context lets a later initialize call store new settings, and
                        // until then it makes trackEvent and setTag throw on their worker threads.
                        context = null;
                        return;
                    }
                } catch (IOException e) {
                    // On this path no client is registered and the latch is not counted down here,
                    // so any waiters stay blocked until another registration attempt ends.
                    e.printStackTrace();
                    return;
                }

                // Reached only with a non-null token; registerClient then starts a second thread
                // of its own.
                registerClient(token);
            }
        });
        thread.start();
        return this;
    }

    /**
     * FCMへのデバイス登録が完了したら、
     * GPNotiサーバーにクライアント登録を行う。
     *
     * @param registrationId FCMへのデバイス登録で得られたユニークID
     */
    public void registerClient(final String registrationId) {
        // Checked on the caller's thread, so a null ID throws to the caller rather than inside the
        // worker.
        if (registrationId == null) {
            throw new IllegalStateException("registerClient() registrationId is null.");
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holding the permit while reading and possibly rewriting the stored client
                    // stops two threads from both acting on the same stale copy.
                    semaphore.acquire();
                    // Refreshes the field from storage so that updateUserId edits the saved
                    // client.
                    client = Preference.getInstance().fetchClient();
                    // 登録済みのregistrationIdと異なる場合は端末登録
                    if (!isRegistedDevice(registrationId)) {
                        createClient(registrationId);
                    } else {
                        // UserIDが設定済みで登録内容と異なる場合はユーザ紐づけ処理実施
                        if (!TextUtils.isEmpty(userId) && !isSetUserId(userId)) {
                            updateUserId(registrationId);
                        } else {
                            // Nothing needs changing: the device matches and userId is either
                            // unset or already stored, so only the waiters are released.
                            latch.countDown();
                        }
                    }
                } catch (InterruptedException e) {
                } finally {
                    // Released in finally, so a failed or interrupted attempt does not block later
                    // registerClient threads.
                    semaphore.release();
                }
            }
        });
        thread.start();
    }

    /**
     * 端末登録処理
     *
     * @param registrationId FCMへのデバイス登録で得られたユニークID
     */
    private void createClient(String registrationId) {
        try {
            logger.info(String.format("Registering client... (gameCode: %s, environment: %s)", gameCode, environment));
            client = new Client(userId, registrationId, environment);
            // The server's returned client replaces the local object, and only that copy is saved,
            // which is the one isRegistedDevice and isSetUserId later read.
            client = client.registDevice(this);
            logger.info(String.format("Registering client success (registrationId: %s)", client.getRegistrationId()));
            Preference.getInstance().saveClient(client);
            latch.countDown();
        } catch (GpNotiException e) {
            logger.error(String.format("Registering client fail. %s", e.getMessage()));
            latch.countDown();
        }
    }

    /**
     * ユーザID紐づけ処理
     *
     * @param registrationId FCMへのデバイス登録で得られたユニークID
     */
    private void updateUserId(String registrationId) {
        try {
            logger.info(String.format("Updating userId... (gameCode: %s, environment: %s)", gameCode, environment));
            logger.debug(String.format("Updating userId... (userId: %s)", this.userId));
            // With no saved client a new one is built; otherwise the saved one keeps its other
            // fields and only its registration and user IDs are replaced before the update.
            if (client == null) {
                client = new Client(this.userId, registrationId, environment);
            }
            else {
                client.setRegistrationId(registrationId);
                client.setUserId(this.userId);
            }
            client = client.updateUserId(this);

            logger.info(String.format("Update userId success (userId: %s)", client.getUserId()));
            Preference.getInstance().saveClient(client);
            latch.countDown();
        } catch (GpNotiException e) {
            logger.error(String.format("Updating userId fail. %s", e.getMessage()));
            latch.countDown();
        }
    }

    /**
     * イベントトラッキング。
     *
     * @param eventName 送信するイベント名
     */
    public void trackEvent(final String eventName) {
        GpNoti.this.trackEvent(eventName, "");
    }

    /**
     * イベントトラッキング。
     *
     * @param eventName 送信するイベント名
     * @param eventValue 送信する値
     */
    public void trackEvent(final String eventName, final String eventValue) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    throw new IllegalStateException("GpNoti is not initialized.");
                }

                // Blocks this worker thread, not the caller, until the saved client carries userId
                // or the first registration attempt ends.
                waitClientRegistration();

                // Checked on the worker, so a missing userId throws there and the event never
                // reaches the server.
                if (TextUtils.isEmpty(userId)) {
                    throw new IllegalArgumentException("GpNoti trackEvent is required userId. Event name : " + eventName);
                }

                logger.info(String.format("Sending event ... (name: %s)", eventName));
                try {
                    Event event = new Event(userId, eventName, eventValue);
                    event = event.save(GpNoti.this);
                    logger.info(String.format("Sending event success. (value: %s)", event.getEventValue()));
                } catch (GpNotiException e) {
                    logger.error(String.format("Sending event fail. %s", e.getMessage()));
                }
            }
        });
        thread.start();
    }

    /**
     * タグ登録
     *
     * @param key キー
     */
    public void setTag(String key)
    {
        this.setTag(key, "");
    }

    /**
     * タグ登録
     *
     * @param key キー
     * @param value 値
     */
    public void setTag(final String key, final String value) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    throw new IllegalStateException("GpNoti is not initialized.");
                }

                if (TextUtils.isEmpty(userId)) {
                    throw new IllegalArgumentException("GpNoti setTag is required userId. Tag name : " + key);
                }
                // The cache holds the tag saved after the last successful send for this key.
                Tag tag = Preference.getInstance().fetchTag(key);
                // This cache check runs before waiting, so an unchanged tag neither blocks nor
                // contacts the server. Values are compared case-sensitively.
                if (tag != null && value.equals(tag.getTagValue())) {
                    return;
                }

                waitClientRegistration();

                logger.info(String.format("Sending tag... (key: %s, value: %s)", key, value));

                try {
                    Tag userTag = new Tag(userId, key, value);
                    userTag = userTag.save(GpNoti.this);
                    logger.info(String.format("Sending tag success"));
                    // Only a successful send updates the cache, so after a failed send the same
                    // value is tried again on the next setTag call.
                    Preference.getInstance().saveTag(userTag);
                } catch (GpNotiException e) {
                    logger.error(String.format("Sending tag fail. %s", e.getMessage()));
                }
            }
        });
        thread.start();
    }

    private static boolean isSendDeviceTag = false;
    private void sendDeviceTag(String registrationId) {
        logger.info("Sending DeviceTag... ");

        // Device details are sent only when the saved client matches registrationId;
        // isSendDeviceTag is set only after a successful save.
        boolean isRegistered = isRegistedDevice(registrationId);

        if (isRegistered) {

            try {
                DeviceTag deviceTag
                        = new DeviceTag(registrationId
                        , DeviceUtils.getDevice()
                        , DeviceUtils.getOs()
                        , DeviceUtils.getLanguage()
                        , DeviceUtils.getTimeZone()
                        , DeviceUtils.getVersion(context)
                        , DeviceUtils.getBuild(context)
                );
                deviceTag.save(this);
                logger.info(String.format("Sending DeviceTag success"));
                isSendDeviceTag = true;
            } catch (GpNotiException e) {
                logger.error(String.format("Sending DeviceTag fail. %s", e.getMessage()));
            }
        } else {
            logger.error("Sending DeviceTag is Failed. Because RegistrationID is not Registered.");
        }
    }

    /**
     * 受信イベント登録
     *
     * @param receiveHandler ハンドラ
     */
    public void setReceiveHandler(ReceiveHandler receiveHandler) {
        // Replaces the DefaultReceiveHandler set in the constructor.
        this.receiveHandler = receiveHandler;
    }

    /**
     * 受信イベント取得
     *
     * @return ハンドラ
     */
    public ReceiveHandler getReceiveHandler() {
        return this.receiveHandler;
    }

    /**
     * ログ取得
     *
     * @return ロガー
     */
    public Logger getLogger() {
        return this.logger;
    }

    /**
     * クライアント情報取得
     *
     * @return クライアント情報
     */
    public Client getClient() {
        return client;
    }

    /**
     * クライアント状態確認。
     * ユーザIDが未登録の場合はクライアント登録完了まで待機する。
     */
    private void waitClientRegistration()
    {
        // Returns at once when the saved client already carries the current userId. Otherwise it
        // waits on the latch, which stops blocking for good once the first registration attempt
        // has ended.
        if (!this.isSetUserId(this.userId)) {
            try {
                latch.await();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * ゲームコード取得
     *
     * @return ゲームコード
     */
    public String getGameCode() {
        return gameCode;
    }

    /**
     * ゲームコード登録
     *
     * @param gameCode ゲームコード
     */
    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    /**
     * ゲームキー
     *
     * @return gameKey
     */
    public String getGameKey() {
        return gameKey;
    }

    /**
     * ゲームキー登録
     *
     * @param gameKey ゲームキー
     */
    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    /**
     * ゲームシークレット取得
     *
     * @return ゲームシークレット
     */
    public String getGameSecret() {
        return gameSecret;
    }

    /**
     * ゲームシークレット登録
     *
     * @param gameSecret ゲームシークレット
     */
    public void setGameSecret(String gameSecret) {
        this.gameSecret = gameSecret;
    }

    /**
     * ユーザID取得
     * @return ユーザID
     */
    public String getUserId() {
        return userId;
    }

    /**
     * ユーザID登録
     *
     * @param userId ユーザID
     */
    public void setUserId(String userId) {
        // Stored only in memory; it reaches the server on the next registerClient, which compares
        // it with the saved client.
        this.userId = userId;
    }

    /**
     * APIのURL
     *
     * @return URL
     */
    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * 端末の登録情報と引数の情報が一致するか
     * @param registrationId FCMへのデバイス登録で得られたユニークID
     * @return true：一致 false：不一致
     */
    public boolean isRegistedDevice(String registrationId) {
        Client client = Preference.getInstance().fetchClient();

        // Requires a saved client with status 200, the same game code and key given to initialize,
        // and a non-empty registration ID equal to the argument. For example, after a new token
        // arrives the IDs differ and registerClient creates a new client.
        if (client != null
                && "200".equals(client.getStatusCode())
                && gameCode.equals(client.getGameCode())
                && gameKey.equals(client.getGameKey())
                && ( client.getRegistrationId() != null && !TextUtils.isEmpty(client.getRegistrationId()) )
                && client.getRegistrationId().equals(registrationId)
            ) {
            return true;
        }
        return false;
    }

    /**
     * ユーザIDが登録されたものと一致するかどうか
     *
     * @param userId
     * @return true：一致 false：未登録 or 不一致
     */
    public boolean isSetUserId(String userId) {
        Client client = Preference.getInstance().fetchClient();

        // Only a non-empty saved user ID from a 200 response can match, so a null argument, or a
        // saved client with no user ID, gives false.
        if (client != null
                && "200".equals(client.getStatusCode())
                && ( !TextUtils.isEmpty(client.getUserId()) )
                && client.getUserId().equals(userId)
            ) {
            return true;
        }
        return false;
    }

    /**
     * User-Agent登録
     * @param userAgent User-Agent
     */
    public void setUserAgent(String userAgent) {
        logger.debug("GpNoti setUserAgent() userAgent=" + userAgent);
        // Null or empty input keeps the previous value, so the field stays "" until a non-empty
        // agent is given.
        if(!TextUtils.isEmpty(userAgent)) {
            this.userAgent = userAgent;
        }
    }

    /**
     * User-Agent取得
     * @return User-Agent
     */
    public String getUserAgent() {
        return userAgent;
    }

}
