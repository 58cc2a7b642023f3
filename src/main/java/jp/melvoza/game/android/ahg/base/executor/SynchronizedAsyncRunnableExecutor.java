package jp.melvoza.game.android.ahg.base.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 * Executes tasks synchronously.<br>
 * The order tasks run in is not guaranteed.<br>
 * You can do something by using {@link SynchronizedAsyncRunnableExecutor.FinishedCallback} as the tasks is end.
 */
public class SynchronizedAsyncRunnableExecutor {

    // Tasks
    private List<Runnable> tasks = null;
    private List<FinishedCallback> callbacks = null;

    /**
     * CountDownLatch
     * When this counter is 0, {@link FinishedCallback#onSuccess()} or {@link FinishedCallback#onFailure()} is called.
     */
    private CountDownLatch latch = null;

    private boolean tasksIsFail = false;

    private static final String TAG = "SynchronizedAsyncRunnableExecutor";


    public SynchronizedAsyncRunnableExecutor() {
        tasks = new ArrayList<Runnable>();
        callbacks = new ArrayList<FinishedCallback>();
    }


    public void clearTasks() {
        tasks.clear();
        callbacks.clear();
    }

    public void addRunnable(Runnable runner) {
        if (runner == null) return;
        tasks.add(runner);
    }

    public void addFinishedCallback(FinishedCallback callback) {
        if (callback == null) return;
        callbacks.add(callback);
    }

    public void runTasks(FinishedCallback callback) {

        LogUtil.d(TAG, "runTasks() START. tasks.size()=" + tasks.size());

        if (callback != null) {
            callbacks.add(callback);
        }

        tasksIsFail = false;

		// Counts only the tasks added so far. Each task must call countDownWithSuccess or
		// countDownWithFail exactly once, or the callbacks never fire. With no tasks, the
		// callbacks are posted immediately.
		latch = new CountDownLatch(tasks.size());

        // Binds to the calling thread's Looper, so runTasks needs a Looper thread, and the
        // callbacks run on that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {

                LogUtil.d(TAG, "runTasks() new Thread() run() START");

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // The lists are cleared, so no callback is notified after an interrupt.
                    tasksIsFail = true; // for run callback.onFailure()
                    clearTasks(); // for not run callback
                    e.printStackTrace();
                    LogUtil.e(TAG, "runTasks() : latch.await(). InterruptedException occurred. You need to be confirmed as" +
                            " countDownWithSuccess()/countDownWithFailure() is called. ", e);
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        LogUtil.d(TAG, "runTasks() new Thread() run() handler.post() START");

                        // A single countDownWithFail anywhere makes every callback receive
                        // onFailure.
                        for (FinishedCallback callback : callbacks) {
                            if (tasksIsFail) {
                                callback.onFailure();
                            } else {
                                callback.onSuccess();
                            }
                        }
                        // Clears both lists after notifying, so tasks and callbacks must be added
                        // again before the next run.
                        clearTasks();
                    }
                });
            }
        }).start();

        for (final Runnable task : tasks) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each task runs on its own thread with a prepared Looper, so the task may
                    // create a Handler.
                    Looper.prepare();
                    task.run();
                }
            }).start();
        }
    }

    public void runTasks() {
        runTasks(null);
    }

    /***
     * This method should call at the end of tasks' runnable.
     */
    public void countDownWithSuccess() {
        // latch is null until runTasks has been called. Extra count-downs beyond zero have no
        // effect.
        latch.countDown();
    }

    /***
     * This method should call the tasks are failed.
     * Other tasks continue to operate, but FinishedCallback.onFailure() will be called
     * instead of onSuccess() if this method is called once, even if the others are successfully executed.
     */
    public void countDownWithFail() {
        // The flag is set before counting down, so the waiting thread sees it once the count
        // reaches zero.
        tasksIsFail = true;
        latch.countDown();
    }

    /**
     * When the tasks is done, call a method
     */
    public interface FinishedCallback {
        public void onFailure();
        public void onSuccess();
    }

}
