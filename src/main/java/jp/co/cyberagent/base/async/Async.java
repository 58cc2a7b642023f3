package jp.co.cyberagent.base.async;

import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.internal.BlockingResult;
import jp.co.cyberagent.base.async.internal.ResultAsync;
import jp.co.cyberagent.base.async.internal.ResultProducer;
import jp.co.cyberagent.base.util.JsonUtil;

/**
 * ロード完了ステータスや、データを保持しているだけで、処理されない。
 * 
 *
 * 使い方：
 * <pre>
 *     reader.load()
 *         .then(new Filter<Item, Void>() {
 *             @Override
 *             public Void filter(Item v) {
 *                 if (v != null) {
 *                     itemCache.put(v.getItemNumber(), v);
 *                 }
 *                 return null;
 *             }
 *         })
 *         .then(new Filter<Void, Boolean>() {
 *             @Override
 *             public Boolean filter(Void v) {
 *                 return true; // 最後の処理の結果を宣言する
 *             }
 *         })
 *         .then(new ExceptionFilter<AsyncException,UncheckedAsyncException>() {
 *             @Override
 *             public UncheckedAsyncException filter(AsyncException v) {
 *                 // ここでロードの失敗をDialogなどで知らせる
 *                 return new UncheckedAsyncException(v);
 *             }
 *         })
 *         .done(new Callback<Boolean, UncheckedAsyncException>() {
 *             @Override
 *             public void onResult(Boolean result, Exception ex) {
 *                 if (result == Boolean.TRUE) {
 *                     // ロードされた
 *                 }
 *             }
 *         });
 *     
 * </pre>
 */
public abstract class Async<T, E extends AsyncException> {

	private static final String TAG = "Async";

	/**
	 *
	 * 型と値の vacuum を表す単位型。
	 *
	 */
	public static final Void VOID;

	static {
		// Void cannot be created with new, so an instance is made by reading an empty JSON object.
		// A failure here stops Async from loading at all.
		Void void1;
		try {
			void1 = JsonUtil.toObject("{}", Void.class);
		} catch (IOException e) {
			throw new IllegalStateException("Failed to instantiate void");
		}
		// VOID must not be null: Either rejects a null on both sides, so a null Void could never
		// be carried as a success value.
		VOID = void1;
	}

	/**
	 * 基本の {@link Async} のインスタンスの実装を {@link ResultProducer} 経由で生成する。
	 * <p>
	 *
	 * @param <TSuccess>
	 *            成功の場合戻り値の型
	 * @param <E>
	 *            エラーの場合戻り値の型
	 * @param resultProducer
	 *            結果を生成するクロージャ
	 * @return {@link Async} 表す処理
	 */
	public static <TSuccess, E extends AsyncException> Async<TSuccess, E> when(
			ResultProducer<TSuccess, E> resultProducer) {
		return new ResultAsync<TSuccess, E>(resultProducer);
	}

	/**
	 * 何もしない場合の実装
	 *
	 * @param <E>
	 *            例外型
	 * @return すぐVOIDを戻す {@link Async} の実装
	 */
	public static <E extends AsyncException> Async<Void, E> resolveVoid() {
		// Passes VOID rather than null because Either.right(null) would throw when done is called.
		return resolve(VOID);
	}

	/**
	 * 値をすぐ渡す場合の実装
	 *
	 * @param value
	 *            値
	 * @param <TSuccess>
	 *            値型
	 * @param <E>
	 *            例外型 （実際に戻せる値がないが、値型だけが変化する場合に利用できる）
	 * @return すぐ値を戻す {@link Async} の実装
	 */
	public static <TSuccess, E extends AsyncException> Async<TSuccess, E> resolve(final TSuccess value) {
		// The value is captured once, and the producer returns it on every done call. A null value
		// is not rejected here; it throws IllegalArgumentException later, when done runs the
		// producer.
		return new ResultAsync<TSuccess, E>(new ResultProducer<TSuccess, E>() {
			@Override
			public Either<TSuccess, E> call() {
				return Either.right(value);
			}
		});
	}

	/**
	 * 例外が発生した場合の実装
	 *
	 * @param theThrowable
	 *            失敗した場合戦る例外.
	 * @param <TSuccess>
	 *            値型 （実際エラーが起こっているので、値は戻せないが、値型が変化する場合に利用できる）
	 * @param <E>
	 *            例外型
	 * @return すぐ例外を戻す {@link Async} の実装
	 */
	public static <TSuccess, E extends AsyncException> Async<TSuccess, E> reject(final E theThrowable) {
		// A null theThrowable likewise throws only when done runs the producer, not at this call.
		return new ResultAsync<TSuccess, E>(new ResultProducer<TSuccess, E>() {
			@Override
			public Either<TSuccess, E> call() {
				return Either.left(theThrowable);
			}
		});
	}

	/**
	 * 入力に関係なく固定の値を戻す {@link Filter} を生成する。
	 *
	 * <pre>
	 *      async.then(Async.when("string"));
	 * </pre>
	 *
	 * @param computation
	 *            戻り値
	 * @return 常に {@code computation} を戻す {@link Filter}
	 */
	public static <TSuccess, TSuccessOut> Filter<TSuccess, TSuccessOut> when(final TSuccessOut computation) {
		// The input value is ignored, so this only replaces the success value; failures still pass
		// through then unchanged.
		return new Filter<TSuccess, TSuccessOut>() {

			@Override
			public TSuccessOut filter(TSuccess v) {
				return computation;
			}
		};
	}

	/**
	 * Adapter to traditional Callback chain.
	 *
	 * After callback executed, it blocks until callback.run() is invoked.
	 *
	 * @param consumer
	 *            receives the {@link Runnable} to run when finished
	 * @param handler
	 *            {@link Handler} on which {@code consumer} is executed
	 */
	public static void await(final Consumer<Runnable> consumer, Handler handler) {
		// Blocks the calling thread until the consumer runs the given Runnable, or until the
		// default 5000 ms timeout. The timeout result is discarded, so the caller cannot tell a
		// timeout from completion. Calling this on the handler's own thread stalls its looper, so
		// the posted task cannot start until the wait has timed out.
		final BlockingResult<Boolean> blocking = new BlockingResult<Boolean>();
		handler.post(new Runnable() {

			@Override
			public void run() {
				consumer.consume(new Runnable() {
					@Override
					public void run() {
						blocking.complete(Either.<Boolean, AsyncException>right(Boolean.TRUE));
					}
				});
			}
		});
		blocking.awaitResult();
	}

	/**
	 * 
	 * Adapter to traditional Callback chain.
	 * 
	 * After callback executed, it blocks until callback.onResult() is invoked.
	 * 
	 * @param consumer
	 *            receives the {@link Callback} to invoke with the result
	 * @param handler
	 *            {@link Handler} on which {@code consumer} is executed
	 * @return the result, or an exception on failure or timeout
	 */
	public static <T, E extends AsyncException> Either<T, AsyncException> awaitAndReturn(
			final Consumer<Callback<T, E>> consumer, Handler handler) {
		// The exception takes priority over the result. If the callback receives null for both,
		// leftFavored throws on the handler thread, blocking is never completed, and the caller
		// gets "Invocation timeout" after 5000 ms.
		final BlockingResult<T> blocking = new BlockingResult<T>();
		handler.post(new Runnable() {
			@Override
			public void run() {
				consumer.consume(new Callback<T, E>() {
					@Override
					public void onResult(T result, E ex) {
						blocking.complete(Either.<T, E> leftFavored(ex, result));
					}
				});
			}
		});
		return blocking.awaitResult();
	}

	/**
	 * 
	 * すべてあるAsyncの操作を順序で実行し、結果をリスとして包んで戻す {@link Async} を生成する
	 * 
	 * @param asyncs
	 *            {@link Async} のリスト
	 * @return {@code list} をすべてを処理した後、それぞれの結果をリストとして戻す{@link Async}
	 */
	public static <T, E extends AsyncException> Async<List<T>, E> all(List<Async<T, E>> asyncs) {
		// Runs the asyncs one after another, not in parallel. An empty list resolves at once to an
		// empty list.
		return doAll(asyncs, new ArrayList<T>(), 0);
	}

	static <T, E extends AsyncException> Async<List<T>, E> doAll(final List<Async<T, E>> asyncs, final List<T> result,
			final int index) {
		// Ends the recursion. Each step is chained with then, so a failure skips its filter and
		// the remaining asyncs are never started.
		if (index >= asyncs.size()) {
			return Async.resolve(result);
		}
		return asyncs.get(index).then(new AsyncFilter<T, List<T>, E>() {

			@Override
			public Async<List<T>, E> filter(T v) {
				List<T> next = new ArrayList<T>(result);
				next.add(v);
				return doAll(asyncs, next, index + 1);
			}
		});
	}

	/**
	 * \tuple{(value1,value2)}を生成する
	 */
	public static <TValue1, TValue2, E extends AsyncException> Async<Tuple2<TValue1, TValue2>, E> join(
			final Async<TValue1, E> async1, final Async<TValue2, E> async2) {
		// async2 is started only after async1 succeeds. A failure of async1 is passed on without
		// running async2.
		return async1.then(new AsyncFilter<TValue1, Tuple2<TValue1, TValue2>, E>() {
			@Override
			public Async<Tuple2<TValue1, TValue2>, E> filter(final TValue1 value1) {
				return async2.then(new Filter<TValue2, Tuple2<TValue1, TValue2>>() {
					@Override
					public Tuple2<TValue1, TValue2> filter(TValue2 value2) {
						return Tuple2.of(value1, value2);
					}
				});
			}
		});

	}

	/**
	 * Same as the two-Async join, but value1 is already known, so only async2 is waited for.
	 */
	public static <TValue1, TValue2, E extends AsyncException> Async<Tuple2<TValue1, TValue2>, E> join(
			final TValue1 value1, final Async<TValue2, E> async2) {
		return async2.then(new Filter<TValue2, Tuple2<TValue1, TValue2>>() {
			@Override
			public Tuple2<TValue1, TValue2> filter(TValue2 value2) {
				return Tuple2.of(value1, value2);
			}
		});

	}

	/**
	 * E is a subtype of EOut, so returning the exception unchanged only widens the error type.
	 */
	public static <T, E extends EOut, EOut extends AsyncException> Async<T, EOut> makeCovariant(Async<T, E> async1) {
		return async1.then(new ExceptionFilter<E, EOut>() {
			@Override
			public EOut filter(E result) {
				return result;
			}
		});
	}

	/**
	 * {@code runner} を設定する
	 * <p>
	 * 
	 * @param runner
	 *            コールバックを実行する {@link Handler}
	 * @return この {@link Async}
	 */
	public abstract Async<T, E> callbackOn(Handler runner);

	/**
	 * コールバックなしで処理を実行する。
	 * <p>
	 * この{@link Async} の値が変換された後に、処理が行われる。
	 * <p>
	 * 呼び出した前に任意の {@link Handler} へ{@link Async#callbackOn(Handler)} で設定して
	 * いないと、メインスレッド{@code Looper} に設定する。
	 */
	public abstract void done();
	
	/**
	 * 最後に実行する {@link Callback} を設定する。
	 * <p>
	 * この{@link Async} の値が変換された後に、処理が行われる。
	 * <p>
	 * 呼び出した前に任意の {@link Handler} へ{@link Async#callbackOn(Handler)} で設定して
	 * いないと、メインスレッド{@code Looper} に設定する。
	 * <p>
	 * @param callback
	 *            {@link Callback}
	 */
	public abstract void done(Callback<T, E> callback);

	/**
	 * チェーンを延長する。
	 * 
	 * 成功した値を消費し、{@link Async#VOID} を戻す。
	 * 
	 * @param consumer
	 *            {@link Consumer}
	 */
	public abstract Async<Void, E> then(Consumer<T> consumer);

	/**
	 * チェーンを延長する。
	 * 
	 * 上流の例外を変換する。
	 * 
	 * @param exceptionFilter
	 *            {@link ExceptionFilter}
	 */
	public abstract <EOut extends AsyncException> Async<T, EOut> then(ExceptionFilter<E, EOut> exceptionFilter);

	/**
	 * チェーンを延長する。
	 * 
	 * 戻り値を同期だけで計算して戻せる場合使う。
	 * 
	 * 例外が発生場合この方法で処理の連鎖は中断される。
	 * 
	 * 
	 * @param <TOut>
	 *            戻り値の型
	 * @param filter
	 *            {@link Filter}.
	 */
	public abstract <TOut> Async<TOut, E> then(Filter<T, TOut> filter);

	/**
	 * チェーンを延長する。
	 * 
	 * 戻り値を同期だけで計算して戻せない場合使う。
	 * 
	 * 例外が発生場合この方法で処理の連鎖は中断される。
	 * 
	 * @param <TOut>
	 *            戻り値の型
	 * @param filter
	 *            {@link Filter}
	 */
	public abstract <TOut> Async<TOut, E> then(AsyncFilter<T, TOut, E> filter);

	/**
	 * チェーンを延長する。
	 * 
	 * 例外が発生した場合も、上流の成功・失敗を気にしないで処理を実行する場合使う。
	 * 
	 * 
	 * @param <TOut>
	 *            戻り値の型
	 * @param filter
	 *            {@link BiFilter}
	 */
	public abstract <TOut, EOut extends AsyncException> Async<TOut, EOut> then(
			BiFilter<T, E, Async<TOut, EOut>> filter);

}
