/*
 * Base for JSON APIs of the Parrot service. It picks the base URL from an override or the
 * environment, serializes a ParrotApiBody into a JSON request body, and computes an HMAC-SHA256
 * signature for a device. The header-name constants are for subclasses; nothing in this class sets
 * them.
 */
package jp.co.cyberagent.base;

import android.support.annotation.NonNull;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import jp.co.cyberagent.base.dto.Loggable;
import jp.co.cyberagent.base.dto.ParrotApiBody;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.util.BLog;
import jp.co.cyberagent.base.util.JsonUtil;

abstract public class ParrotAbstractApi extends JsonApiBase {

    private static final String TAG = ParrotAbstractApi.class.getSimpleName();

    protected static final String HEADER_DEVICE_ID = "x-parrot-device-id";
    protected static final String HEADER_APP_ID    = "x-parrot-application-id";
    protected static final String HEADER_SIGNATURE = "x-parrot-signature";

    @Override
    @NonNull
    protected String baseUrl(Base.Environment environment) {
        // A non-null SERVER_URL from JsonApiBase overrides the environment choice, with "parrot/"
        // appended.
        if (SERVER_URL != null) {
            return SERVER_URL + "parrot/";
        }
        if (environment == Base.Environment.PRODUCT) {
            return "https://api.service.example/api/v1/";
        } else {
            return "https://staging.service.example/api/v1/";
        }
    }

    protected RequestBody newBody(@NonNull ParrotApiBody<?> parrotApiBody) {
        // The body is the JSON form of the whole ParrotApiBody, sent with a UTF-8 JSON media type.
        return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), JsonUtil.toJson(parrotApiBody));
    }

    @NonNull
    protected String provideSignature(@NonNull ParrotDevice parrotDevice,
                                      @NonNull ParrotApiBody<? extends Loggable> body) {
        // Concatenates device id, token and body JSON with no separators, and uses that one string
        // as both key and message. This overload also logs the result at verbose level.
        String linkedString = parrotDevice.id + parrotDevice.token + JsonUtil.toJson(body);
        String rawSignature = Util.hmacSHA256hash(linkedString, linkedString);
        BLog.v(TAG, "hashedSignature: %s", rawSignature);

        return rawSignature;
    }

    protected String provideSignature(@NonNull String deviceId,
                                      @NonNull String deviceToken,
                                      @NonNull ParrotApiBody<? extends Loggable> body) {
        // Computes the same value as the ParrotDevice overload for equal inputs, but takes the id
        // and token directly and does not log.
        String linkedString = deviceId + deviceToken + JsonUtil.toJson(body);
        return Util.hmacSHA256hash(linkedString, linkedString);
    }

    @Override
    protected String domainIdentifier() {
        return "api.service.example";
    }
}
