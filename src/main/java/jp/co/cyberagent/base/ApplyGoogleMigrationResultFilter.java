/*
 * Converts a Google migration apply response into the user token for the next async step. The
 * response's user token goes to the base's onCreateUserToken first; the step resolves with that
 * token only if the call returns normally, and an IOException turns into a rejected ApiException.
 */
package jp.co.cyberagent.base;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class ApplyGoogleMigrationResultFilter implements AsyncFilter<ParrotGoogleMigrationApplyResponse, ParrotUserToken, ApiException> {
    final ParrotBase base;

    ApplyGoogleMigrationResultFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public Async<ParrotUserToken, ApiException> filter(ParrotGoogleMigrationApplyResponse input) {
        return handleGoogleMigrationApply(input);
    }

    public Async<ParrotUserToken, ApiException> handleGoogleMigrationApply(ParrotGoogleMigrationApplyResponse response) {
        try {
            base.onCreateUserToken(response.user);
        } catch (IOException e) {
            // Wrapping the IOException in an ApiException with status 500 (HTTP_INTERNAL_ERROR)
            // keeps the chain's single error type, and the original exception is kept as the
            // cause.
            return Async.reject(new ApiException(HttpURLConnection.HTTP_INTERNAL_ERROR, "io.exception", "localhost", e));
        }
        return Async.resolve(response.user);
    }
}
