/*
 * Step in an async chain that runs after a device lookup: a lookup error ends the chain with that
 * error, otherwise the chain continues with owner.superOnStart for the stored context and base;
 * the device itself is not read.
 */
package jp.co.cyberagent.base;

import android.content.Context;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncException;
import jp.co.cyberagent.base.async.BiFilter;
import jp.co.cyberagent.base.dto.ParrotDevice;

class ParrotDeviceFilter implements BiFilter<ParrotDevice, ApiException, Async<Void, AsyncException>> {
    final ParrotBase owner;
    final Context context;
    final Base base;

    ParrotDeviceFilter(ParrotBase owner, Context context, Base base) {
        this.owner = owner;
        this.context = context;
        this.base = base;
    }

    public Async<Void, AsyncException> filterDevice(ParrotDevice device, ApiException error) {
        if (error != null) {
            return Async.reject(error);
        }
        return owner.superOnStart(context, base);
    }

    /**
     * Delegates so the BiFilter contract and the named method share one code path.
     */
    @Override
    public Async<Void, AsyncException> filter(ParrotDevice device, ApiException error) {
        return this.filterDevice(device, error);
    }
}
