/*
 * Fills a ParrotMelvozaMigrationCreate body from two sources: the token string of the incoming
 * ParrotUserToken, and the melvoza string and overwrite flag captured by the constructor. Because
 * both constructor values are final, one instance always sends the same melvoza and overwrite
 * values, so a different pair needs a new filter.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotMelvozaMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotUserToken;

/**
 * Requests a migration tying the current user token to the given melvoza value; resolves with no
 * value, so later steps only learn success or failure.
 */
class CreateMelvozaMigrationFilter implements AsyncFilter<ParrotUserToken, Void, ApiException> {
    final ParrotBase base;
    final String melvoza;
    final boolean overwrite;

    CreateMelvozaMigrationFilter(ParrotBase base, String melvoza, boolean overwrite) {
        this.base = base;
        this.melvoza = melvoza;
        this.overwrite = overwrite;
    }

    @Override
    public Async<Void, ApiException> filter(ParrotUserToken input) {
        return createMelvozaMigration(input);
    }

    public Async<Void, ApiException> createMelvozaMigration(ParrotUserToken token) {
        ParrotMelvozaMigrationCreate body = new ParrotMelvozaMigrationCreate();
        // Only the string inside the token object is sent; the rest of the object is not read.
        body.user.token = token.token;
        body.migration.melvoza = this.melvoza;
        body.migration.overwrite = this.overwrite;

        // App id and device are read from the base when the request is built.
        return ApiAsync.when(base.mApi.createMelvozaMigration(base.getAppId(), base.getDevice(), body));
    }
}
