/*
 * Creates a user migration by sending the current token string together with the base's app id and
 * device. It resolves with the server's ParrotUserMigrationCreateResponse for the next step. There
 * are no constructor settings, so the only thing that varies between calls is the incoming token.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class CreateUserMigrationFilter implements AsyncFilter<ParrotUserToken,ParrotUserMigrationCreateResponse,ApiException> {
    final ParrotBase base;

    CreateUserMigrationFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public Async<ParrotUserMigrationCreateResponse,ApiException> filter(ParrotUserToken input) {
        return createUserMigration(input);
    }

    public Async<ParrotUserMigrationCreateResponse, ApiException> createUserMigration(ParrotUserToken token) {
        ParrotUserMigrationCreate body = new ParrotUserMigrationCreate();
        body.user.token = token.token;

        // An API failure surfaces as a rejected Async through ApiAsync.when.
        return ApiAsync.when(base.mApi.createUserMigration(base.getAppId(),base.getDevice(),body));
    }

}
