/*
 * Base for stages that have an upstream source. done starts the stage's work on this stage's
 * handler, and the upstream result reaches the subclass's dispatch, which maps it and delivers it
 * to the downstream callback.
 */
package jp.co.cyberagent.base.async.internal;

import android.os.Handler;

import jp.co.cyberagent.base.Callback;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.Either;

/**
 * {@link Async} Done 以外の戻り値の実装
 * 
 * 
 */
abstract class ChainedAsync<TIn, TOut, EIn extends AsyncException, EOut extends AsyncException> extends
		AbstractAsync<TOut, EOut> {

    final Async<TIn, EIn> source;
    
    ChainedAsync(Async<TIn, EIn> source) {
        this.source = source;
    }
    
	@Override
	public final void done(final Callback<TOut, EOut> callback) {
	    runOnHandler(new DoneRunnable<TIn, TOut, EIn, EOut>(this, callback));
	}
	
	@Override
	public Async<TOut, EOut> callbackOn(Handler runner) {
	    // Propagates the handler to the source first, so every stage back to the root uses the
	    // same handler. A null runner is ignored at every level.
	    source.callbackOn(runner);
	    return super.callbackOn(runner);
	}
	
	abstract void dispatch(Either<TIn, EIn> result, Callback<TOut, EOut> callback);
}
