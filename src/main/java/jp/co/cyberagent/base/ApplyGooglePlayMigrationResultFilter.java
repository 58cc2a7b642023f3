/*
 * Ends a Google Play migration apply by passing the returned user token to the base's
 * onCreateUserToken and then resolving with that same token. Because the base is told about the
 * token before the step resolves, later steps act on a token the base has already received; an
 * IOException from the base rejects the chain instead.
 */
package jp.co.cyberagent.base;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class ApplyGooglePlayMigrationResultFilter implements AsyncFilter<ParrotGooglePlayMigrationApplyResponse, ParrotUserToken, ApiException> {
    final ParrotBase base;

    ApplyGooglePlayMigrationResultFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public Async<ParrotUserToken, ApiException> filter(ParrotGooglePlayMigrationApplyResponse input) {
        return handleGooglePlayMigrationApply(input);
    }

    public Async<ParrotUserToken, ApiException> handleGooglePlayMigrationApply(ParrotGooglePlayMigrationApplyResponse response) {
        try {
            base.onCreateUserToken(response.user);
        } catch (IOException e) {
            // The local IOException is rejected as an ApiException with status 500, so handlers
            // downstream deal with one error type.
            return Async.reject(new ApiException(HttpURLConnection.HTTP_INTERNAL_ERROR, "io.exception", "localhost", e));
        }
        return Async.resolve(response.user);
    }
}
