/*
 * Maps every finished token request to a valid ParrotTokenResult, without reading the response or
 * its empty Void body.
 */
package jp.co.cyberagent.base;

import com.squareup.okhttp.Response;

import jp.co.cyberagent.base.api.ApiFilter;
import jp.co.cyberagent.base.dto.ParrotTokenResult;

class CreateTokenResultFilter extends ApiFilter<Void, ParrotTokenResult> {
    final ParrotBase base;

    CreateTokenResultFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public ParrotTokenResult filter(Response response, Void body) {
        return createTokenResult(response, body);
    }

    public ParrotTokenResult createTokenResult(Response response, Void body) {
        // Unconditionally true; the invalid case is produced elsewhere, for example by
        // ResolveTokenResultFilter on a timeout.
        return new ParrotTokenResult(true);
    }
}
