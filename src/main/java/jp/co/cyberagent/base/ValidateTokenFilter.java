/*
 * Decides what token the chain continues with after a validity check. A valid result resolves with
 * the static ParrotBase.mUserToken. An invalid one, including a timeout turned invalid upstream,
 * hands off to base.resetUserToken(), whose Async becomes this step's result.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotTokenResult;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class ValidateTokenFilter implements AsyncFilter<ParrotTokenResult,ParrotUserToken,ApiException> {
    final ParrotBase base;

    ValidateTokenFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public Async<ParrotUserToken,ApiException> filter(ParrotTokenResult input) {
        return validateToken(input);
    }

    public Async<ParrotUserToken, ApiException> validateToken(ParrotTokenResult result) {
        if (result.isValid) {
            return Async.resolve(ParrotBase.mUserToken);
        } else {
            return base.resetUserToken();
        }
    }
}
