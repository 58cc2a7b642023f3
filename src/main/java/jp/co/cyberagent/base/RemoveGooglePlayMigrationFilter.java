/*
 * Asks the server to remove a Google Play migration for the current user. The body combines the
 * token string from the earlier step with the auth code and forceRemove flag set at construction.
 * The step resolves with Void, so anything that follows only learns whether the removal request
 * succeeded or failed.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationRemove;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class RemoveGooglePlayMigrationFilter implements AsyncFilter<ParrotUserToken, Void, ApiException> {
    final ParrotBase base;
    final String authCode;
    final boolean forceRemove;

    RemoveGooglePlayMigrationFilter(ParrotBase base, String authCode, boolean forceRemove) {
        this.base = base;
        this.authCode = authCode;
        this.forceRemove = forceRemove;
    }

    @Override
    public Async<Void, ApiException> filter(ParrotUserToken input) {
        return removeGooglePlayMigration(input);
    }

    public Async<Void, ApiException> removeGooglePlayMigration(ParrotUserToken token) {
        ParrotGooglePlayMigrationRemove body = new ParrotGooglePlayMigrationRemove();
        body.user.token = token.token;
        body.migration.googlePlay.authCode = this.authCode;
        // Passed through unchanged; the server decides what a forced removal does.
        body.migration.forceRemove = this.forceRemove;

        // App id and device are read from the base when this step runs.
        return ApiAsync.when(base.mApi.removeGooglePlayMigration(base.getAppId(), base.getDevice(), body));
    }
}
