/*
 * Async counterpart of ResetUserTokenCallback: it passes the reset response's user token to the
 * base's onResetUserToken and resolves with that token. Unlike the callback version, an
 * IOException here is not just logged; it rejects the chain with an ApiException, so later steps
 * never receive a token the base failed to accept.
 */
package jp.co.cyberagent.base;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotApplicationResetResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class ResetUserTokenResultFilter implements AsyncFilter<ParrotApplicationResetResponse, ParrotUserToken, ApiException> {
    final ParrotBase base;

    ResetUserTokenResultFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public Async<ParrotUserToken, ApiException> filter(ParrotApplicationResetResponse input) {
        return resetUserTokenResult(input);
    }

    public Async<ParrotUserToken, ApiException> resetUserTokenResult(ParrotApplicationResetResponse input) {
        try {
            base.onResetUserToken(input.user);
        } catch (IOException e) {
            // Status 500 with the IOException kept as cause.
            return Async.reject(new ApiException(HttpURLConnection.HTTP_INTERNAL_ERROR, "io.exception", "localhost", e));
        }
        return Async.resolve(input.user);
    }
}
