/*
 * Runs tasks on a fixed-size pool of background-priority threads, with an optional timeout per
 * task. Messages go to a handler thread, whose handler calls onHandleMessage. That method wraps
 * the payload in a BackgroundTask, submits it to the pool and, for timeout messages, also posts
 * the same task back to the handler after the delay. Subclasses do the work in onExecuteTask and
 * the late check in onTimeoutTask. After shutdown, messages are dropped and resizing is ignored.
 */
package com.solvoria.android.sdk.common.http;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * バックグランドにタスクを送るディスパッチャー
 */
abstract class AbstractDispatcher {

	private static final int DEFAULT_THREAD_COUNT = 3;

	private static final int MESSAGE_TASK = 0x00;
	private static final int MESSAGE_TIMEOUT = 0x01;

	final BackgroundService mService;
	final BackgroundHandler mHandler;
	final BackgroundThread mBackgroundThread;

	protected boolean isShutdown() {
		return mService.isShutdown();
	}

	abstract void onExecuteTask(Object param, int arg2);

	abstract void onTimeoutTask(Future<?> future, Object param, int timeout);

	protected void onHandleMessage(int what, int timeout, int arg2, Object param) {
		//シャットダウン済みの場合中断する
		if (isShutdown()) {
			return;
		}
		final Object obj = param;
		final int arg = arg2;
		final BackgroundTask task = new BackgroundTask() {

			@Override
			public void run() {
				// The first call of run, from the pool or from the delayed post, flips mIsStart
				// under the task's lock and does the work; a later call finds it set and runs
				// onTimeoutTask with the stored future.
				final boolean started;
				synchronized (this) {
					started = mIsStart;
					mIsStart = true;
				}
				if (started) {
					onTimeoutTask(mFuture, obj, arg);
				} else {
					onExecuteTask(obj, arg);
				}
			}

		};
		task.mFuture = submit(task);
		//タイムアウトの設定がある場合タスクを登録しておく
		if (what == MESSAGE_TIMEOUT) {
			mHandler.postDelayed(task, timeout);
		}
	}

	protected <T> void sendMessage(Object param) {
		sendMessage(param, 0);
	}

	protected <T> void sendMessage(Object param, int timeout) {
		// arg1 is 0 and the timeout goes in arg2, so no delayed check is posted and the value only
		// reaches onExecuteTask as arg2.
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TASK, 0, timeout, param));
	}

	protected <T> void sendMessageWithTimeout(Object param, int timeout) {
		sendMessageWithTimeout(param, timeout, 0);
	}

	protected <T> void sendMessageWithTimeout(Object param, int timeoutWhat, int timeout) {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_TIMEOUT, timeoutWhat, timeout, param));
	}
	
	public void setThreadPoolSize(int size) {
		if (isShutdown()) {
			return;
		}
		mService.setThreadPoolSize(size);
	}

	public void shutdown() {
		mService.shutdown();
		mBackgroundThread.quit();
	}

	protected Future<?> submit(Runnable task) {
		return mService.submit(task);
	}

	protected AbstractDispatcher() {
		this(DEFAULT_THREAD_COUNT);
	}

	protected AbstractDispatcher(int poolSize) {
		mService = new BackgroundService(poolSize);
		mBackgroundThread = new BackgroundThread();
		// The thread is started before getLooper, which waits for the running thread to prepare
		// its looper; the handler is then bound to that looper.
		mBackgroundThread.start();
		mHandler = new BackgroundHandler(mBackgroundThread.getLooper(), this);
	}

	/**
	 * バックグランドを実行する
	 */
	static class BackgroundService extends ThreadPoolExecutor {

		BackgroundService(int poolSize) {
			super(poolSize, poolSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new BackgroundThreadFactory());
		}

		void setThreadPoolSize(int size) {
			// ThreadPoolExecutor rejects a maximum below the core size, so growing raises the
			// maximum first and shrinking lowers the core first; for example, going from 3 to 4
			// sets the maximum to 4, then the core to 4.
			if (size > getMaximumPoolSize()) {
				setMaximumPoolSize(size);
				setCorePoolSize(size);
			} else {
				setCorePoolSize(size);
				setMaximumPoolSize(size);
			}
		}
	}

	/**
	 * バックグラウンドタスクのスレッドファクトリ
	 */
	private static class BackgroundThreadFactory implements ThreadFactory {

		@Override
		public Thread newThread(Runnable r) {
			return new PriorityBackgroundThread(r);
		}
	}

	/**
	 * バックグラウンドのスレッドプライオリティで動作するスレッド
	 */
	private static class PriorityBackgroundThread extends Thread {

		public PriorityBackgroundThread(Runnable target) {
			super(target);
		}

		@Override
		public void run() {
			// Process.setThreadPriority acts on the calling thread, so it has to run here, on the
			// pool thread itself.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			super.run();
		}
	}

	/**
	 * バックグラウンドスレッドを実行する
	 */
	static class BackgroundThread extends HandlerThread {

		BackgroundThread() {
			super("LogExecutorThread", Process.THREAD_PRIORITY_BACKGROUND);
		}

	}

	/**
	 * バックグラウンドタスクを管理するハンドラー
	 */
	static class BackgroundHandler extends Handler {

		private final AbstractDispatcher mDispatcher;

		BackgroundHandler(Looper looper, AbstractDispatcher dispatcher) {
			super(looper);
			this.mDispatcher = dispatcher;
		}

		@Override
		public void handleMessage(Message msg) {
			mDispatcher.onHandleMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	}

	/**
	 * バックグラウンドで動作させる
	 */
	static abstract class BackgroundTask implements Runnable {
		Future<?> mFuture;
		boolean mIsStart;
	}

}
