/*
 * Holds the single process-wide Base, built from a BaseBuilderImpl. The constructor registers each
 * plugin by its runtime class, wires auth and device plugins into BaseSettings, and creates the
 * BaseExecutor. create() stores the instance and starts the executor, which later reports through
 * completeInitialize. Callbacks added before that point are queued and run then; callbacks added
 * afterwards run at once with the stored result. to() throws until create() has run, and destroy()
 * finishes the executor and clears the instance so that with() builds anew.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.plugin.AmebaAuthInterface;
import jp.co.cyberagent.base.plugin.DekaAuthInterface;
import jp.co.cyberagent.base.plugin.ParrotInterface;
import jp.co.cyberagent.base.util.BLog;

/**
 * Baseは最も基本的な機能を提供するクラスです。 {@link #with(Context)}
 * が返すBaseBuilderでインスタンスを作成し、 {@link Base#to()} で取得します。
 * Baseは、各種モジュールの取得をサポートしています（Baseに登録されていないモジュールを取得しようとすると例外が発生します）。
 */
public class Base {
    private final static String TAG = Base.class.getSimpleName();

    static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Assigned only by create() and cleared by destroy(). isSetup(), to() and with() all depend on
     * it.
     */
    private static Base sBase;

    private final Context mContext;

    public static enum Environment {
        PRODUCT, STAGING
    }

    final BaseSettings mSettings;

    final BaseExecutor mBaseExecutor;
    private List<Callback<Void, AsyncException>> mBaseCreationCallbacks;
    private boolean mInitialized;
    private AsyncException mInitializeError;

    /**
     * Keyed by exact runtime class, so a lookup by a superclass does not find a subclass instance.
     * The concurrent map lets other threads read plugins.
     */
    final Map<Class<? extends Plugin>, Plugin> mPlugins = new ConcurrentHashMap<>();

    Base(BaseBuilderImpl builder) {
        mContext = builder.context;
        mSettings = new BaseSettings(builder.debug, builder.environment);
        mSettings.mAppUserAgent = builder.appUserAgent;

        // A plugin implementing several interfaces fills several settings slots. If two plugins
        // implement the same interface, the later one in builder.plugins wins.
        for (Plugin plugin : builder.plugins) {
            mPlugins.put(plugin.getClass(), plugin);
            if (plugin instanceof DekaAuthInterface) {
                mSettings.mDekaAuth = (DekaAuthInterface) plugin;
            }
            if (plugin instanceof AmebaAuthInterface) {
                mSettings.mMelvozaAuth = (AmebaAuthInterface) plugin;
            }
            if (plugin instanceof ParrotInterface) {
                mSettings.mParrot = (ParrotInterface) plugin;
            }
        }

        mBaseExecutor = new BaseExecutor();

        mBaseCreationCallbacks = new ArrayList<>();
        // The builder's callback is queued first. It may be null, which completeInitialize skips.
        mBaseCreationCallbacks.add(builder.initCallback);

        // デバッグ設定に応じてBLogを有効化
        BLog.setLoggable(mSettings.mIsDebug);
    }

    /**
     * Baseインスタンスを構築するBaseBuilderを返します。
     * 既にBaseが作成されている場合は、何もしないBaseBuilderを返します。
     * 初期化が完了したかどうかを知るには、
     * {@link #addInitializeCallback(Callback)}を使ってcallbackを登録してください。
     *
     * @param context
     *            アプリのContext
     * @return BaseBuilderインスタンス
     */
    @NonNull
    public static BaseBuilder with(Context context) {
        // A second setup attempt gets a builder that does nothing, so the existing instance and
        // its plugins stay as they are.
        if (Base.isSetup()) {
            return new NoOpBaseBuilder();
        }
        return new BaseBuilderImpl(context);
    }

    /**
     * Baseが作られたかどうか チェックします。
     * Baseが作成されていなかったときに{@link Base#to()}を呼び出すと例外が発生します。
     * 
     * @return Base が作られたかどうか
     */
    public static boolean isSetup() {
        return (null != sBase);
    }

    static Base create(@NonNull BaseBuilderImpl builder) {
        // sBase is assigned only after executeInitialize returns, so isSetup() is still false
        // while execute() runs.
        sBase = new Base(builder).executeInitialize();
        return sBase;
    }

    /**
     * 基本機能インターフェースのBaseインスタンスを取得します。
     * 
     * @return Base基本機能インターフェース。
     * @throws IllegalArgumentException Baseが作成されていない状態で呼び出すと発生します。
     */
    @NonNull
    public static Base to() {
        if (!isSetup()) {
            throw new IllegalArgumentException("Base is not created.");
        }
        return sBase;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(300);
        builder.append(TAG).append(":{");
        builder.append("settings=").append(mSettings);
        builder.append(", plugins=");
        // With no plugins, the text after "plugins=" stays empty. Otherwise every class name,
        // including the last one, is followed by ", ", as in "[a.B, c.D, ]".
        if (!mPlugins.isEmpty()) {
            builder.append("[");
            for (Map.Entry<Class<? extends Plugin>, Plugin> entry : mPlugins.entrySet()) {
                builder.append(entry.getKey().getCanonicalName()).append(", ");
            }
            builder.append("]");
        }
        builder.append("}");
        return builder.toString();
    }

    private Base executeInitialize() {
        mBaseExecutor.execute(this);
        return this;
    }

    /**
     * Base及び各種モジュールの初期化完了を待つ為のcallbackを登録します。 すでに初期化処理が完了している場合は、
     * このメソッドが呼び出された時点ですぐにcallbackを実行します。
     * 初期化中または初期化前の場合、初期化が完了したときにcallbackを実行します。
     * 
     * @param callback
     *            Async形式の初期化完了を待つcallback
     */
    public synchronized void addInitializeCallback(Callback<Void, AsyncException> callback) {
        // Synchronized with completeInitialize, so a callback cannot slip in after the list has
        // been run and cleared but before mInitialized is set.
        if (mInitialized) {
            // Success delivers Async.VOID with a null error. Failure delivers a null result with
            // the stored exception.
            callback.onResult(mInitializeError == null ? Async.VOID : null, mInitializeError);
        } else {
            mBaseCreationCallbacks.add(callback);
        }
    }

    synchronized void completeInitialize(AsyncException exception) {
        for (Callback<Void, AsyncException> callback : mBaseCreationCallbacks) {
            if (callback != null) {
                callback.onResult(exception == null ? Async.VOID : null, exception);
            }
        }
        // The list is cleared once it has run, so each queued callback fires exactly once.
        mBaseCreationCallbacks.clear();
        mInitializeError = exception;
        mInitialized = true;
    }

    Context getContext() {
        return mContext;
    }

    BaseSettings getSettings() {
        return mSettings;
    }

    BaseExecutor getExecutor() {
        return mBaseExecutor;
    }

    String getAdvertisingId() {
        return mSettings.mAdvertisingId;
    }

    public static void destroy() {
        // A local copy ensures the null check and finish() act on the same instance.
        Base base = sBase;
        if (null != base) {
            base.mBaseExecutor.finish(base);
            sBase = null;
        }
    }

    @NonNull
    public Environment getEnvironment() {
        return mSettings.mEnvironment;
    }

    /**
     * Throws PluginException for a null class, or when no plugin of exactly that class is
     * registered.
     */
    @NonNull <T extends Plugin> T getPlugin(Class<T> pluginClass) {
        if (pluginClass == null) {
            throw new PluginException();
        }
        Plugin plugin = mPlugins.get(pluginClass);
        if (!pluginClass.isInstance(plugin)) {
            throw new PluginException();
        }
        return pluginClass.cast(plugin);
    }

    <T extends Plugin> boolean hasPlugin(Class<T> pluginClass) {
        return mPlugins.containsKey(pluginClass);
    }
}
