package jp.melvoza.game.android.ahg.base.executor;

/**
 * Executes tasks synchronously.<br>
 * The order tasks run in is not guaranteed.<br>
 * You can do something by using {@link SynchronizedAsyncRunnableExecutor.FinishedCallback} as the tasks is end.
 */
public class SplashTaskExecutor extends SynchronizedAsyncRunnableExecutor {

    /**
     * One shared executor, created eagerly. Its tasks and callbacks persist across callers until
     * cleared.
     */
    private final static SplashTaskExecutor instance = new SplashTaskExecutor();

    private SplashTaskExecutor() {}

    public static SplashTaskExecutor getInstance() {
        return instance;
    }
}
