/*
 * Finishes a reset-token request for callback-style callers. On success the response's user token
 * goes to the base's onResetUserToken; an IOException there is only logged, so the result is still
 * delivered. The Either is then mapped to the token string and passed to the plugin callback;
 * errors pass through unchanged.
 */
package jp.co.cyberagent.base;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import jp.co.cyberagent.base.api.ApiCallback;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Either;
import jp.co.cyberagent.base.dto.ParrotApplicationResetResponse;
import jp.co.cyberagent.base.dto.ParrotUserTokenValidatable;
import jp.co.cyberagent.base.util.BLog;

class ResetUserTokenCallback implements ApiCallback<ParrotApplicationResetResponse> {
    final ParrotBase base;
    final Callback callback;

    ResetUserTokenCallback(ParrotBase base, Callback callback) {
        this.base = base;
        this.callback = callback;
    }

    @Override
    public void onResponse(Request request, Response response, Either<ParrotApplicationResetResponse, ApiException> result) {
        if(result.isRight()) {
            try {
                // Runs only on success, before the callback, so the base has the new token when
                // the callback sees it.
                base.onResetUserToken(result.right().user);
            } catch (IOException e) {
                // Swallowing the error means a successful reset reaches the callback even if the
                // base threw.
                BLog.d(ParrotBase.TAG, e);
            }
        }
        // Only the Right side is mapped, to its token string; a Left ApiException goes to the
        // callback as it is.
        Either tokenResult = result.mapRight(ParrotUserTokenValidatable.toTokenString());
        Plugin.callback(callback, tokenResult);
    }
}
