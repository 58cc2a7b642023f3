/*
 * Lets a thread block until another thread supplies an Either, using a one-count latch. complete
 * stores the result and releases the latch, while awaitResult waits up to timeoutMillis and then
 * reads it. On interrupt or timeout, awaitResult returns an AsyncException failure instead.
 */
package jp.co.cyberagent.base.async.internal;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.util.BLog;

/**
 * 
 * {@link java.util.concurrent.Future} のように使われる。
 * 
 * {@link java.util.concurrent.Future#get()} より、成功した値と失敗した値は両方戻すことができる。
 * 
 * @param <V> 成功した値の型
 */
public class BlockingResult<V> {

	private static final String TAG = "k";

	private final int timeoutMillis;
	private volatile Either<V, AsyncException> result;
	private volatile boolean completed;
	private final CountDownLatch latch = new CountDownLatch(1);

	public BlockingResult(int timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}

	public BlockingResult() {
		// The default wait is 5000 milliseconds.
		this(5000);
	}

	public Either<V, AsyncException> awaitResult() {
		try {
			// The boolean returned by await is ignored; the completed flag checked below decides
			// whether a timeout happened.
			latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return Either.left(new AsyncException("CountDownLatch await failed", e));
		}
		// This holds the same lock as complete, so a waiter released by countDown cannot read
		// completed or result until both are set.
		synchronized (this) {
			if (completed == false) {
				BLog.w(TAG, "Invocation timeout");
				return Either.left(new AsyncException("Invocation timeout"));
			}
			if (result == null) {
				BLog.w(TAG, "Value is null");
				return Either.left(new AsyncException("Value is null"));
			}
			return result;
		}

	}

	public <E extends AsyncException> void complete(Either<V, E> result) {
		synchronized (this) {
			latch.countDown();
			completed = true;
			// mapLeft with IdentityExceptionFilter widens the failure type from E to
			// AsyncException, and a success is re-wrapped unchanged.
			this.result = result.mapLeft(new IdentityExceptionFilter<E>(this));
		}
	}
}
