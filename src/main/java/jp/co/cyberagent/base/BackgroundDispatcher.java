/*
 * Runs subclass work on a fixed pool of background-priority threads, with a looper thread that
 * relays messages. dispatch wraps the code and payload in a DispatchTask and submits it to the
 * pool, where it calls onMessage. postMessage instead queues an Android Message on the looper
 * thread, whose handler turns it back into dispatch, so both routes end in onMessage on a pool
 * thread. The constructor creates the pool, the looper thread and the handler together, and
 * release tears them down together; after release, dispatch drops work silently.
 */
package jp.co.cyberagent.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * バックグランドタスクのスケジューリングを行います。<br/>
 * 具象クラスを提供してください。
 */
abstract class BackgroundDispatcher {
    private static final String TAG = "y";

    private final PoolExecutor pool;
    private final LooperThread thread;
    private final MessageHandler handler;

    /**
     * インスタンスを生成します。
     *
     * @param threadName backgroundスレッド名
     * @param poolSize   スレッドプールの数。Dispatchのスレッド数になります。
     */
    protected BackgroundDispatcher(final String threadName, final int poolSize) {
        // ThreadPoolExecutor rejects a maximum size below one, so poolSize must be at least 1.
        pool = new PoolExecutor(poolSize);

        thread = new LooperThread(threadName);
        // The thread must be started before getLooper, which returns null for an unstarted
        // HandlerThread and otherwise waits until the looper exists.
        thread.start();
        handler = new MessageHandler(thread.getLooper(), this);
    }

    /**
     * 初期化で保持しているものを解放します。
     */
    public void release() {
        // shutdown lets queued tasks finish but refuses new ones, and quit stops the relay thread,
        // after which messages sent through the handler are not delivered.
        pool.shutdown();
        thread.quit();
    }

    /**
     * handlerからmessageを元にdispatchを行います。<br/>
     * このメソッドをオーバーライドして実装してください。
     *
     * @param what 識別用int
     * @param obj  object
     */
    abstract void onMessage(int what, final Object obj);

    /**
     * backgroundスレッドで処理実行をさせます。
     *
     * @param what 識別用int
     * @param obj  object
     */
    protected void dispatch(int what, final Object obj) {
        // After release, work is dropped here instead of being rejected with an exception by the
        // shut-down pool.
        if (isShutdown()) {
            return;
        }
        submit(new DispatchTask(this, what, obj));
    }

    /**
     * messageを送信します
     * {@link BackgroundDispatcher#onMessage(int, Object)} の中で処理されます。
     *
     * @param what 識別用int
     * @param obj  object
     */
    protected void postMessage(int what, final Object obj) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    /**
     * Executorにpost
     *
     * @param command {@link Runnable}
     */
    protected Future<?> submit(final Runnable command) {
        return pool.submit(command);
    }

    /**
     * Executorが終了しているかを検査します。
     *
     * @return 終了している場合trueを返します。
     */
    protected boolean isShutdown() {
        return pool.isShutdown();
    }

    static class PoolExecutor extends ThreadPoolExecutor {
        PoolExecutor(int poolSize) {
            // Core and maximum size are equal and the queue is unbounded, so the pool keeps
            // poolSize threads and extra tasks wait in the queue instead of being rejected.
            super(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory());
        }

        private static class PriorityThread extends Thread {
            public PriorityThread(Runnable runnable) {
                super(runnable);
            }

            @Override
            public void run() {
                // Thread priority applies to the calling thread, so it is set inside run, which
                // executes on the new pool thread itself.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                super.run();
            }
        }

        private static class PriorityThreadFactory implements ThreadFactory {
            @Override
            public Thread newThread(Runnable runnable) {
                return new PriorityThread(runnable);
            }
        }
    }

    static class LooperThread extends HandlerThread {
        LooperThread(final String name) {
            super(name, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }
    }

    static class MessageHandler extends Handler {
        private final BackgroundDispatcher owner;

        MessageHandler(Looper looper, final BackgroundDispatcher owner) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message message) {
            // Sends the relayed message through dispatch, so it gets the same shutdown check and
            // still runs onMessage on a pool thread, not on the looper thread.
            owner.dispatch(message.what, message.obj);
        }
    }
}
