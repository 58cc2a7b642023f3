/*
 * Deprecated plugin that fetches one ad, or a list of ads, through AdCrossApi and attaches device,
 * user and advertising identifiers taken from BaseSettings. onStart records whether ad tracking is
 * limited. While that flag is set, the three private getters return null, so no identifiers go out
 * with the request. The bulk result passes through AdCrossBulkFilter before it reaches the caller.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.List;

import jp.co.cyberagent.base.api.ApiAsync;
import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.dto.AdCrossAd;

@Deprecated
public class AdCross extends Plugin {

    private final static String TAG = AdCross.class.getSimpleName();

    private boolean mIsOptOut;

    private AdCross() {
        super();
    }

    public static AdCross create() {
        return new AdCross();
    }

    @NonNull
    public static AdCross to() {
        return getPlugin(AdCross.class);
    }

    @Override
    protected Async<Void, AsyncException> onStart(@NonNull final Context context, @NonNull final Base base) {
        // This is the only place the opt-out flag is assigned. A change to the device's
        // ad-tracking setting takes effect only at the next start.
        mIsOptOut = AdvertisingIdHelper.isAdTrackingLimited(context);

        return super.onStart(context, base);
    }

    public Async<AdCrossAd, ApiException> getAd(final String imuid) {
        // The identifiers are read when getAd is called, so they follow the current login state
        // and the opt-out flag.
        return ApiAsync.when(AdCrossApi.forAd(imuid)
                .setDeviceId(getParrotDeviceId())
                .setUserId(getLoginDekaUserId())
                .setAdvertisingId(getLoginMelvozaId())
                .fetchAd());
    }

    public Async<List<AdCrossAd>, ApiException> getAds(final List<String> imuids) {
        return ApiAsync.when(AdCrossApi.forBulk(imuids)
                .setDeviceId(getParrotDeviceId())
                .setUserId(getLoginDekaUserId())
                .setAdvertisingId(getLoginMelvozaId())
                .fetchBulk())
                .then(new AdCrossBulkFilter(this));
    }

    private String getParrotDeviceId() {
        if (mIsOptOut) {
            return null;
        } else {
            return getSettings().getParrotDeviceId();
        }
    }

    private String getLoginDekaUserId() {
        if (mIsOptOut) {
            return null;
        } else {
            return getSettings().getLoginDekaUserId();
        }
    }

    private String getLoginMelvozaId() {
        if (mIsOptOut) {
            return null;
        } else {
            return getSettings().getLoginMelvozaId();
        }
    }
}
