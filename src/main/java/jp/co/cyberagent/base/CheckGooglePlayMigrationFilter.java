/*
 * Asks the server to check a Google Play migration for the current user. The body pairs the user
 * token string from the incoming ParrotUserToken with the auth code given at construction. The
 * step resolves with Void, so the next step learns only whether the call succeeded or was
 * rejected.
 */
package jp.co.cyberagent.base;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationCheck;
import jp.co.cyberagent.base.dto.ParrotUserToken;

class CheckGooglePlayMigrationFilter implements AsyncFilter<ParrotUserToken, Void, ApiException> {
    final ParrotBase base;
    final String authCode;

    CheckGooglePlayMigrationFilter(ParrotBase base, String authCode) {
        this.base = base;
        this.authCode = authCode;
    }

    @Override
    public Async<Void, ApiException> filter(ParrotUserToken input) {
        return checkGooglePlayMigration(input);
    }

    public Async<Void, ApiException> checkGooglePlayMigration(ParrotUserToken token) {
        ParrotGooglePlayMigrationCheck body = new ParrotGooglePlayMigrationCheck();
        // The token object from the earlier step supplies only its token string here.
        body.user.token = token.token;
        body.migration.googlePlay.authCode = this.authCode;

        return ApiAsync.when(base.mApi.checkGooglePlayMigration(base.getAppId(), base.getDevice(), body));
    }
}
