/*
 * Handles a user migration apply response the same way as the other apply-result steps. The
 * returned user token is passed to the base's onCreateUserToken and then resolved. An IOException
 * from the base rejects with an ApiException, which keeps one error type for the whole chain.
 */
package jp.co.cyberagent.base;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotUserMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class ApplyUserMigrationResultFilter implements AsyncFilter<ParrotUserMigrationApplyResponse, ParrotUserToken, ApiException> {
    final ParrotBase base;

    ApplyUserMigrationResultFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public Async<ParrotUserToken, ApiException> filter(ParrotUserMigrationApplyResponse input) {
        return handleUserMigrationApply(input);
    }

    public Async<ParrotUserToken, ApiException> handleUserMigrationApply(ParrotUserMigrationApplyResponse response) {
        try {
            base.onCreateUserToken(response.user);
        } catch (IOException e) {
            // Rejected as status 500 with the original IOException kept as the cause, so callers
            // can inspect it.
            return Async.reject(new ApiException(HttpURLConnection.HTTP_INTERNAL_ERROR, "io.exception", "localhost", e));
        }
        return Async.resolve(response.user);
    }
}
