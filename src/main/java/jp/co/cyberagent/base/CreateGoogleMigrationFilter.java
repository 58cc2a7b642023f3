/*
 * Requests a Google migration for the current user. The body holds the user token string from the
 * previous step, plus the google string and overwrite flag given at construction. It resolves with
 * Void, so later steps only learn whether the request succeeded or failed.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class CreateGoogleMigrationFilter implements AsyncFilter<ParrotUserToken, Void, ApiException> {
    final ParrotBase base;
    final String google;
    final boolean overwrite;

    CreateGoogleMigrationFilter(ParrotBase base, String google, boolean overwrite) {
        this.base = base;
        this.google = google;
        this.overwrite = overwrite;
    }

    @Override
    public Async<Void, ApiException> filter(ParrotUserToken input) {
        return createGoogleMigration(input);
    }

    public Async<Void, ApiException> createGoogleMigration(ParrotUserToken token) {
        ParrotGoogleMigrationCreate body = new ParrotGoogleMigrationCreate();
        body.user.token = token.token;
        body.migration.google = this.google;
        // Overwrite is passed through unchanged; what true or false does is decided by the server.
        body.migration.overwrite = this.overwrite;

        return ApiAsync.when(base.mApi.createGoogleMigration(base.getAppId(), base.getDevice(), body));
    }
}
