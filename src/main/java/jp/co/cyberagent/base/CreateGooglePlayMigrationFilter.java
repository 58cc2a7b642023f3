/*
 * Sends a Google Play migration create request built from three inputs: the user token string from
 * the earlier step, and the auth code and overwrite flag stored when the filter was made. The
 * Async resolves with Void, so a following step can only react to success or rejection, not to
 * data returned by the server.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class CreateGooglePlayMigrationFilter implements AsyncFilter<ParrotUserToken, Void, ApiException> {
    final ParrotBase base;
    final String authCode;
    final boolean overwrite;

    CreateGooglePlayMigrationFilter(ParrotBase base, String authCode, boolean overwrite) {
        this.base = base;
        this.authCode = authCode;
        this.overwrite = overwrite;
    }

    @Override
    public Async<Void, ApiException> filter(ParrotUserToken input) {
        return createGooglePlayMigration(input);
    }

    public Async<Void, ApiException> createGooglePlayMigration(ParrotUserToken token) {
        ParrotGooglePlayMigrationCreate body = new ParrotGooglePlayMigrationCreate();
        body.user.token = token.token;
        body.migration.googlePlay.authCode = this.authCode;
        // The overwrite flag is copied unchanged; the server decides how it is applied.
        body.migration.overwrite = this.overwrite;

        // App id and device come from the base at call time, not when the filter is built.
        return ApiAsync.when(base.mApi.createGooglePlayMigration(base.getAppId(), base.getDevice(), body));
    }
}
