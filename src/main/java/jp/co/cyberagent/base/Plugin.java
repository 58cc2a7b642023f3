package jp.co.cyberagent.base;

import android.content.Context;

import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;

/**
 * A module registered with {@link BaseBuilder#plugin}. Base calls create on the main thread, then
 * start on its executor thread; tasks queued through {@link BaseExecutor#enqueue} reach
 * onExecuteTask.
 */
public abstract class Plugin {
    private Context mContext;
    private Base mBase;

    protected Plugin() {
    }

    final void create(Context context, Base base) {
        mContext = context;
        mBase = base;
        onCreate(context, base);
    }

    final Async<Void, AsyncException> start(Context context, Base base) {
        return onStart(context, base);
    }

    protected void onCreate(Context context, Base base) {
    }

    /**
     * The plugin counts as started when the returned Async resolves.
     */
    protected Async<Void, AsyncException> onStart(Context context, Base base) {
        return Async.resolveVoid();
    }

    protected void onExecuteTask(Object task) {
    }

    protected Context getContext() {
        return mContext;
    }

    protected Base getBase() {
        return mBase;
    }

    protected BaseSettings getSettings() {
        return mBase.getSettings();
    }

    protected static <T extends Plugin> T getPlugin(Class<T> pluginClass) {
        return Base.to().getPlugin(pluginClass);
    }

    /**
     * Delivers the result on the main thread, as Async does by default.
     */
    static <T, E extends Exception> void callback(final Callback<T, E> callback, final Either<T, E> result) {
        Base.MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result.right(), result.left());
            }
        });
    }
}
