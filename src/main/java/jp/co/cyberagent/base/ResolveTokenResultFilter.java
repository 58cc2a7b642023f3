/*
 * Turns the outcome of a token check into an Async: a result that is present is passed on, a
 * timeout becomes an invalid result, and any other error is rejected. This lets a slow server lead
 * to a token reset, through ValidateTokenFilter, instead of a failure.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiErrorCode;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.BiFilter;
import jp.co.cyberagent.base.dto.ParrotTokenResult;

class ResolveTokenResultFilter implements
        BiFilter<ParrotTokenResult, ApiException, Async<ParrotTokenResult,ApiException>> {
    final ParrotBase base;

    ResolveTokenResultFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public Async<ParrotTokenResult,ApiException> filter(ParrotTokenResult result, ApiException e) {
        return resolveTokenResult(result,e);
    }

    public Async<ParrotTokenResult, ApiException> resolveTokenResult(
            ParrotTokenResult result, ApiException e) {
        // A non-null result wins, even if an exception is also present.
        if (result != null) {
            return Async.resolve(result);
        }
        // A request timeout is treated as an invalid token
        if (e.getStatus() == ApiErrorCode.Status.TIMEOUT) {
            return Async.resolve(new ParrotTokenResult(false));
        }
        // Any status other than TIMEOUT stays an error.
        return Async.reject(e);
    }

}
