/*
 * Turns the application-create response into a user token. A missing or invalid response gives a
 * null token, and then the base's onCreateUserToken is skipped. A valid token is passed to the
 * base first and resolved afterwards, while an IOException rejects with an ApiException.
 */
package jp.co.cyberagent.base;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotApplicationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class CreateApplicationResultFilter implements AsyncFilter<ParrotApplicationCreateResponse,ParrotUserToken,ApiException> {
    final ParrotBase base;

    CreateApplicationResultFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public Async<ParrotUserToken, ApiException> filter(ParrotApplicationCreateResponse input) {
        return handleApplicationCreate(input);
    }

    public Async<ParrotUserToken, ApiException> handleApplicationCreate(ParrotApplicationCreateResponse response) {
        ParrotUserToken userToken = null;
        // Example: a null response or one where isValid() returns false leaves userToken null.
        if (response != null && response.isValid()) {
            userToken = response.user;
        }
        // Skipping the base call for null means an unusable response still resolves, with null,
        // and does not reject.
        if (userToken != null) {
            try {
                base.onCreateUserToken(userToken);
            } catch (IOException e) {
                return Async.reject(new ApiException(HttpURLConnection.HTTP_INTERNAL_ERROR, "io.exception", "localhost", e));
            }
        }
        // Callers must handle a resolved null token.
        return Async.resolve(userToken);
    }
}
