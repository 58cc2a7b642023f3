/*
 * Finishes a generic migration apply by passing the response's user token to the base's
 * onCreateUserToken and resolving with that token. If the base throws IOException, the step
 * rejects with an ApiException, so steps after it never see a token the base failed to accept.
 */
package jp.co.cyberagent.base;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class ApplyMigrationResultFilter implements AsyncFilter<ParrotMigrationApplyResponse, ParrotUserToken, ApiException> {
    final ParrotBase base;

    ApplyMigrationResultFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public Async<ParrotUserToken, ApiException> filter(ParrotMigrationApplyResponse input) {
        return handleMigrationApply(input);
    }

    public Async<ParrotUserToken, ApiException> handleMigrationApply(ParrotMigrationApplyResponse response) {
        try {
            base.onCreateUserToken(response.user);
        } catch (IOException e) {
            // Status 500 plus the fixed strings mark a client-side I/O failure; the IOException
            // stays as the cause.
            return Async.reject(new ApiException(HttpURLConnection.HTTP_INTERNAL_ERROR, "io.exception", "localhost", e));
        }
        return Async.resolve(response.user);
    }
}
