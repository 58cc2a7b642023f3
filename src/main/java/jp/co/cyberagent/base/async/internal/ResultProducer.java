package jp.co.cyberagent.base.async.internal;

import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;

/**
 * 結果を生成する処理
 */
public abstract class ResultProducer<T, E extends AsyncException> {
	
	/**
	 * Return {@link Either#left(Object) left(Throwable)} if error occurs.
	 * @return result or Throwable
	 */
	public abstract Either<T, E> call();
}
