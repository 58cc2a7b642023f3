/*
 * Sends a migration apply request and hands the server's response on as an Async. The body carries
 * a client log built by the base and the migration token string given at construction. The output
 * type, ParrotMigrationApplyResponse, is the input that ApplyMigrationResultFilter takes.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotMigrationApply;
import jp.co.cyberagent.base.dto.ParrotMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class ApplyMigrationFilter implements AsyncFilter<ParrotUserToken, ParrotMigrationApplyResponse, ApiException> {
    final ParrotBase base;
    final String token;

    ApplyMigrationFilter(ParrotBase base, String token) {
        this.base = base;
        this.token = token;
    }

    @Override
    public Async<ParrotMigrationApplyResponse, ApiException> filter(ParrotUserToken input) {
        return applyMigration(input);
    }

    public Async<ParrotMigrationApplyResponse, ApiException> applyMigration(ParrotUserToken token) {
        ParrotMigrationApply body = new ParrotMigrationApply();
        body.log = base.createClientLog();
        // The migration token comes from the field set at construction, not from the
        // ParrotUserToken argument of this method.
        body.migration.token = this.token;

        // The base's app id and device go with the body, and ApiAsync.when adapts the API call
        // into an Async.
        return ApiAsync.when(base.mApi.applyMigration(base.getAppId(), base.getDevice(), body));
    }
}
