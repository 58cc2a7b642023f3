/*
 * Starts a migration by sending only the current user's token string and resolving with the
 * server's ParrotMigrationCreateResponse. Unlike the Google and Google Play create steps, it takes
 * no constructor settings, and it passes the response on instead of dropping it.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class CreateMigrationFilter implements AsyncFilter<ParrotUserToken, ParrotMigrationCreateResponse, ApiException> {
    final ParrotBase base;

    CreateMigrationFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public Async<ParrotMigrationCreateResponse, ApiException> filter(ParrotUserToken input) {
        return createMigration(input);
    }

    public Async<ParrotMigrationCreateResponse, ApiException> createMigration(ParrotUserToken token) {
        ParrotMigrationCreate body = new ParrotMigrationCreate();
        body.user.token = token.token;

        // ApiAsync.when adapts the call, so an API error shows up as a rejected Async.
        return ApiAsync.when(base.mApi.createMigration(base.getAppId(),base.getDevice(),body));
    }

}
