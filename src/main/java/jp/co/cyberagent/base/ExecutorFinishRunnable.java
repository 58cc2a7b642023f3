/*
 * Posted to the main thread by BaseExecutor.finish; it only calls BaseInitializer.finish and never
 * uses the stored executor.
 */
package jp.co.cyberagent.base;

class ExecutorFinishRunnable implements Runnable
{
    final BaseExecutor executor;

    ExecutorFinishRunnable(BaseExecutor executor)
    {
        this.executor = executor;
    }

    @Override
    public void run()
    {
        BaseInitializer.finish();
    }
}
