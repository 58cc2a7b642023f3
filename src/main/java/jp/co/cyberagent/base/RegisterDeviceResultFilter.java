/*
 * Records the device returned by a device registration and passes it on. The response's device
 * goes to the base's onRegisterDevice before the step resolves with that same device. If the base
 * throws IOException, the step rejects with an ApiException, and later steps do not get a device
 * the base failed to record.
 */
package jp.co.cyberagent.base;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.cyberagent.base.api.ApiException;
import jp.co.cyberagent.base.async.Async;
import jp.co.cyberagent.base.async.AsyncFilter;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotRegisterResponse;

class RegisterDeviceResultFilter implements AsyncFilter<ParrotRegisterResponse,ParrotDevice,ApiException> {
    final ParrotBase base;

    RegisterDeviceResultFilter(ParrotBase base) {
        this.base = base;
    }

    @Override
    public Async<ParrotDevice, ApiException> filter(ParrotRegisterResponse input) {
        return handleRegisterResponse(input);
    }

    public Async<ParrotDevice, ApiException> handleRegisterResponse(ParrotRegisterResponse response) {
        try {
            base.onRegisterDevice(response.device);
        } catch (IOException e) {
            // Status 500 with the IOException as cause marks the failure as local, not a server
            // reply.
            return Async.reject(new ApiException(HttpURLConnection.HTTP_INTERNAL_ERROR, "io.exception", "localhost", e));
        }
        return Async.resolve(response.device);
    }
}
