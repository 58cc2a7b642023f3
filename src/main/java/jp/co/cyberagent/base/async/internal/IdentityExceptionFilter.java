/*
 * Filter that returns its exception argument unchanged and only widens its static type to
 * AsyncException. BlockingResult.complete uses it to store any failure type.
 */
package jp.co.cyberagent.base.async.internal;

import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Filter;

/**
 * 例外をそのまま {@link AsyncException} として戻す。
 */
class IdentityExceptionFilter<E extends AsyncException> implements Filter<E, AsyncException> {

	final BlockingResult future;
	
	IdentityExceptionFilter(BlockingResult future) {
		this.future = future;
	}
	
	@Override
	public AsyncException filter(E v) {
		return identity(v);
	}

	public AsyncException identity(E v) {
		return v;
	}
	
}
