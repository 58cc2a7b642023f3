/*
 * Reads the Google Play Services advertising ID info and offers two lookups that never throw: each
 * public method fetches the info afresh through one private helper and turns any failure into a
 * fixed fallback value.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

class AdvertisingIdHelper {

    /**
     * Folds both Play Services exceptions into IOException so callers handle one checked type.
     */
    private static AdvertisingIdClient.Info fetchInfo(Context context) throws IOException {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);

        } catch (IOException e) {
            throw e;
        } catch (GooglePlayServicesNotAvailableException e) {
            throw new IOException(e);
        } catch (GooglePlayServicesRepairableException e) {
            throw new IOException(e);
        }
    }

    public static String getAdvertisingId(Context context) {
        try {
            return fetchInfo(context).getId();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isAdTrackingLimited(Context context) {
        try {
            return fetchInfo(context).isLimitAdTrackingEnabled();
        } catch (IOException e) {
            // When the info cannot be read, tracking is treated as limited.
            return true;
        }
    }

}
