/*
 * Main-thread entry point posted or run by BaseExecutor.execute; it calls
 * BaseInitializer.initialize with the captured Base and executor.
 */
package jp.co.cyberagent.base;

class BaseInitRunnable implements Runnable
{
    final BaseExecutor executor;
    final Base base;

    BaseInitRunnable(BaseExecutor executor, Base base)
    {
        this.executor = executor;
        this.base = base;
    }

    @Override
    public void run()
    {
        BaseInitializer.initialize(base, executor);
    }
}
