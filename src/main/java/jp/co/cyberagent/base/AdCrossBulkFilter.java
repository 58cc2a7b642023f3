/*
 * Unwraps a bulk ad response into its results list for the API call pipeline, returning null when
 * the parsed body is null; the raw response and stored AdCross are not read.
 */
package jp.co.cyberagent.base;

import com.squareup.okhttp.Response;

import java.util.List;

import jp.co.cyberagent.base.api.ApiFilter;
import jp.co.cyberagent.base.dto.AdCrossAd;
import jp.co.cyberagent.base.dto.AdCrossAdBulk;

class AdCrossBulkFilter extends ApiFilter<AdCrossAdBulk, List<AdCrossAd>> {
    final AdCross cross;

    AdCrossBulkFilter(AdCross cross) {
        this.cross = cross;
    }

    @Override
    public List<AdCrossAd> filter(Response response, AdCrossAdBulk bulk) {
        return getResults(response, bulk);
    }

    public List<AdCrossAd> getResults(Response response, AdCrossAdBulk bulk) {
        return bulk == null ? null : bulk.results;
    }
}
