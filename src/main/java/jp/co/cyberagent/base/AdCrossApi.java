/*
 * Builds API calls for a single ad id or for a comma-joined batch of ids. Callers start from forAd
 * or forBulk, which create a fresh AdCrossApi and hand it to an AdCrossRequestBuilder. The
 * builder's setters collect optional user, advertising and device ids. fetchAd or fetchBulk then
 * passes the builder back into the private request methods, which read those fields directly when
 * composing query parameters.
 */
package jp.co.cyberagent.base;

import android.text.TextUtils;

import java.util.List;

import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.dto.AdCrossAd;
import jp.co.cyberagent.base.dto.AdCrossAdBulk;
import jp.co.cyberagent.base.dto.AdCrossFailureResponse;

@Deprecated
class AdCrossApi extends JsonApiBase {
    /**
     * Private, so instances come only from create, which the static forAd and forBulk entry points
     * use.
     */
    private AdCrossApi() {

    }

    public static AdCrossApi create() {
        return new AdCrossApi();
    }

    @Override
    protected String baseUrl(Base.Environment environment) {
        String baseUrl;
        // Only PRODUCT selects the production host; every other environment, including null, falls
        // through to the staging host.
        if (environment == Base.Environment.PRODUCT) {
            baseUrl = "https://ad.host.example/";
        } else {
            baseUrl = "https://stg.ad.host.example/";
        }
        return baseUrl;
    }

    @Override
    protected String domainIdentifier() {
        return "ad.host.example";
    }

    /**
     * The path is adc followed by the ad id, and os is always android_app; with a null builder the
     * du, amb and dvc queries are given null values.
     */
    private ApiCall<AdCrossAd, AdCrossFailureResponse> requestAd(String adId, AdCrossRequestBuilder requestBuilder) {
        return newCall(newRequest(
                newUri("adc")
                        .appendPath(adId)
                        .appendQuery("os","android_app")
                        .appendQuery("du",requestBuilder == null ? null : requestBuilder.userId)
                        .appendQuery("amb",requestBuilder == null ? null : requestBuilder.advertisingId)
                        .appendQuery("dvc",requestBuilder == null ? null : requestBuilder.deviceId)
                        .toString()
        ), AdCrossAd.class, AdCrossFailureResponse.class);
    }

    private ApiCall<AdCrossAdBulk, AdCrossFailureResponse> requestBulk(List<String> adIds, AdCrossRequestBuilder requestBuilder) {
        // Ids are joined with commas into one path segment, e.g. ["a1","b2"] becomes bulk/a1,b2;
        // an empty list joins to "".
        String ids = TextUtils.join(",", adIds);
        return newCall(newRequest(
                newUri("bulk")
                        .appendPath(ids)
                        .appendQuery("os", "android_app")
                        .appendQuery("du", requestBuilder == null ? null : requestBuilder.userId)
                        .appendQuery("amb", requestBuilder == null ? null : requestBuilder.advertisingId)
                        .appendQuery("dvc", requestBuilder == null ? null : requestBuilder.deviceId)
                        .toString()
        ), AdCrossAdBulk.class, AdCrossFailureResponse.class);
    }


    public static AdCrossRequestBuilder forAd(String adId) {
        return new AdCrossRequestBuilder(create(), adId);
    }

    public static AdCrossRequestBuilder forBulk(List<String> adIds) {
        return new AdCrossRequestBuilder(create(), adIds);
    }


    /**
     * Fluent holder for one request: the constructor used sets either adId or adIds, so fetchAd
     * pairs with forAd and fetchBulk with forBulk, and the field the other one reads is left null.
     */
    public static class AdCrossRequestBuilder {
        private final AdCrossApi api;
        private String adId;
        private List<String> adIds;
        private String userId;
        private String advertisingId;
        private String deviceId;

        private AdCrossRequestBuilder(AdCrossApi api, String adId) {
            this.api = api;
            this.adId = adId;
        }

        private AdCrossRequestBuilder(AdCrossApi api, List<String> adIds) {
            this.api = api;
            this.adIds = adIds;
        }

        public AdCrossRequestBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public AdCrossRequestBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public AdCrossRequestBuilder setAdvertisingId(String advertisingId) {
            this.advertisingId = advertisingId;
            return this;
        }

        /**
         * The builder hands itself to the API so its user, advertising and device ids become query
         * parameters; each call builds a new ApiCall from the current field values.
         */
        public ApiCall<AdCrossAd, AdCrossFailureResponse> fetchAd() {
            return api.requestAd(adId, this);
        }

        public ApiCall<AdCrossAdBulk, AdCrossFailureResponse> fetchBulk() {
            return api.requestBulk(adIds, this);
        }
    }

}
