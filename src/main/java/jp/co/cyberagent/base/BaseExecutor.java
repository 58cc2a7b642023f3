/*
 * Background dispatcher that drives Base startup and runs plugin tasks. execute runs
 * BaseInitRunnable on the main thread, which creates plugins and then calls shutdown. shutdown
 * posts message -2, whose handler starts all plugins on the background side. enqueue posts message
 * 1 carrying a plugin and its parameter, and finish schedules teardown on the main thread and
 * releases the dispatcher.
 */
package jp.co.cyberagent.base;

class BaseExecutor extends BackgroundDispatcher
{
    BaseExecutor()
    {
        super("BaseExecutor", 1);
    }

    @Override
    void onMessage(int what, Object obj)
    {
        switch(what) {
            case -2:
                startPlugins((Base) obj);
                break;

            case 1:
                runTask((PluginTask) obj);
                break;

            default:
                break;
        }
    }

    public void execute(Base base) {
        Runnable runnable = new BaseInitRunnable(this, base);
        // Initialization builds a WebView, which must happen on the main looper; running inline
        // avoids a needless post when the caller is already there.
        if (Base.MAIN_HANDLER.getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        }
        else {
            Base.MAIN_HANDLER.post(runnable);
        }
    }

    public void shutdown(Base base)
    {
        // Posts message -2, which onMessage handles by starting every plugin through
        // BaseInitializer.startAll.
        postMessage(-2, base);
    }

    public void finish(Base base)
    {
        // Address monitoring is stopped on the main thread; the post is queued before release() is
        // called.
        Base.MAIN_HANDLER.post(new ExecutorFinishRunnable(this));
        release();
    }

    private void startPlugins(Base base) {
        BaseInitializer.startAll(base);
    }

    public void enqueue(Plugin plugin, Object param)
    {
        postMessage(1, new PluginTask(plugin, param));
    }

    private void runTask(PluginTask task)
    {
        // Null tasks or plugins are dropped silently instead of throwing inside the message
        // handler.
        if (task == null || task.plugin == null) {
            return;
        }
        task.plugin.onExecuteTask(task.param);
    }

    private static class PluginTask
    {
        final Plugin plugin;
        final Object param;

        PluginTask(Plugin plugin, Object param)
        {
            this.plugin = plugin;
            this.param = param;
        }
    }
}
