/*
 * Runs work off the calling thread in two stages. sendMessage queues a message on a dedicated
 * HandlerThread, and BackgroundHandler passes each what and obj pair, in order, to
 * onHandleMessage. That method submits a task to a fixed-size pool, where onExecuteTask from the
 * subclass runs, then gives the Future to onSubmitted. shutdown stops the pool and the looper.
 */
package com.solvoria.android.sdk.common.dispatcher;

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

public abstract class AbstractDispatcher {

	private static final int DEFAULT_THREAD_COUNT = 3;

	private static final String DEFAULT_THREAD_NAME = "DispatcherThread";

	final BackgroundService mService;

	final BackgroundThread mBackgroundThread;

	final BackgroundHandler mHandler;

	static class BackgroundThread extends HandlerThread {

		BackgroundThread(String name) {
			super(name, Process.THREAD_PRIORITY_BACKGROUND);
		}

	}

	static class BackgroundService extends ThreadPoolExecutor {

		BackgroundService(int thread) {
			// Core and maximum size are equal and the queue is unbounded, so at most thread tasks
			// run at once; with the default 3, a fourth waits in the queue.
			super(thread, thread, 0L, TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue<Runnable>(),
					new BackgroundThreadFactory());
		}

		private static class BackgroundThread extends Thread {

			public BackgroundThread(Runnable runnable) {
				super(runnable);
			}

			@Override
			public void run() {
				// The priority is set inside run because setThreadPriority changes the calling
				// thread, and the factory creates the thread before it starts.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				super.run();
			}

		}

		private static class BackgroundThreadFactory implements ThreadFactory {

			@Override
			public Thread newThread(Runnable runnable) {
				return new BackgroundThread(runnable);
			}

		}

	}

	static class BackgroundHandler extends Handler {

		private final AbstractDispatcher mDispatcher;

		BackgroundHandler(Looper looper, AbstractDispatcher dispatcher) {
			super(looper);
			this.mDispatcher = dispatcher;
		}

		@Override
		public void handleMessage(Message message) {
			// Only what and obj are passed on; arg1 and arg2 are dropped.
			this.mDispatcher.onHandleMessage(message.what, message.obj);
		}

	}

	protected AbstractDispatcher() {
		this(DEFAULT_THREAD_COUNT, DEFAULT_THREAD_NAME);
	}

	protected boolean isShutdown() {
		return this.mService.isShutdown();
	}

	protected void onHandleMessage(final int what, final Object obj) {
		// Messages handled after shutdown are dropped; submitting them would be rejected by the
		// pool's default abort policy.
		if (this.isShutdown()) {
			return;
		}
		Future<?> future = this.submit(new Runnable() {
			@Override
			public void run() {
				onExecuteTask(what, obj);
			}
		});
		this.onSubmitted(future, what, obj);
	}

	/**
	 * Package-private, so only subclasses in this package can implement it; it runs on a pool
	 * thread.
	 */
	abstract void onExecuteTask(int what, Object obj);

	/**
	 * Runs on the handler thread right after submission, with the Future that can cancel the task.
	 */
	protected void onSubmitted(Future<?> future, int what, Object obj) {
		// To override.
	}

	protected <T> void sendMessage(int what, Object obj) {
		this.mHandler.sendMessage(this.mHandler.obtainMessage(what, obj));
	}

	public void shutdown() {
		this.mService.shutdown();
		// quit discards messages that have not been handled yet.
		this.mBackgroundThread.quit();
	}

	protected Future<?> submit(Runnable task) {
		return this.mService.submit(task);
	}

	protected AbstractDispatcher(int thread) {
		this(thread, DEFAULT_THREAD_NAME);
	}

	protected AbstractDispatcher(int thread, String name) {
		this.mService = new BackgroundService(thread);
		this.mBackgroundThread = new BackgroundThread(name);
		// The thread is started first, because getLooper waits for a started thread to prepare its
		// looper.
		this.mBackgroundThread.start();
		this.mHandler = new BackgroundHandler(this.mBackgroundThread.getLooper(), this);
	}

}
