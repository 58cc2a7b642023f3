/*
 * Each endpoint method only chooses a relative path and a success type, then delegates to post.
 * post builds an OkHttp request with the helpers inherited from ParrotAbstractApi and wraps it in
 * an ApiCall that decodes either that success type or ParrotFailureResponse. The device argument
 * decides signing: when a device is given, its id and a signature computed by provideSignature
 * from the device and body are added as headers. Endpoints typed Void give the caller no payload,
 * only success or a ParrotFailureResponse.
 */
package jp.co.cyberagent.base;

import com.squareup.okhttp.Request;

import jp.co.cyberagent.base.api.ApiCall;
import jp.co.cyberagent.base.dto.ParrotApiBody;
import jp.co.cyberagent.base.dto.ParrotApplicationCheck;
import jp.co.cyberagent.base.dto.ParrotApplicationCreate;
import jp.co.cyberagent.base.dto.ParrotApplicationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotApplicationReset;
import jp.co.cyberagent.base.dto.ParrotApplicationResetResponse;
import jp.co.cyberagent.base.dto.ParrotDevice;
import jp.co.cyberagent.base.dto.ParrotDeviceRegister;
import jp.co.cyberagent.base.dto.ParrotDeviceUpdate;
import jp.co.cyberagent.base.dto.ParrotFailureResponse;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationApply;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotGoogleMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationApply;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationCheck;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotGooglePlayMigrationRemove;
import jp.co.cyberagent.base.dto.ParrotMelvozaMigrationApply;
import jp.co.cyberagent.base.dto.ParrotMelvozaMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotMelvozaMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotMigrationApply;
import jp.co.cyberagent.base.dto.ParrotMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotMigrationCreateResponse;
import jp.co.cyberagent.base.dto.ParrotRegisterResponse;
import jp.co.cyberagent.base.dto.ParrotUserMigrationApply;
import jp.co.cyberagent.base.dto.ParrotUserMigrationApplyResponse;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreate;
import jp.co.cyberagent.base.dto.ParrotUserMigrationCreateResponse;

/**
 * The Parrot endpoints, one method each. Every call is a JSON POST carrying the application id;
 * all but the registration also carry the device id and the body's signature made with the
 * device token. Nothing is sent until the returned call is executed.
 */
class ParrotApi extends ParrotAbstractApi {

    /**
     * Passes null for the device, so post adds neither the device id header nor the signature
     * header.
     */
    public ApiCall<ParrotRegisterResponse, ParrotFailureResponse> registerDevice(String appId, ParrotDeviceRegister body) {
        return post("device/register", appId, null, body, ParrotRegisterResponse.class);
    }

    /**
     * Signed with the current device; success carries no payload.
     */
    public ApiCall<Void, ParrotFailureResponse> updateDevice(String appId, ParrotDevice device, ParrotDeviceUpdate body) {
        return post("device/update", appId, device, body, Void.class);
    }

    /**
     * createApplication, checkApplication and resetApplication all go under the application/
     * prefix, and each is signed with the given device.
     */
    public ApiCall<ParrotApplicationCreateResponse, ParrotFailureResponse> createApplication(String appId, ParrotDevice device, ParrotApplicationCreate body) {
        return post("application/create", appId, device, body, ParrotApplicationCreateResponse.class);
    }

    public ApiCall<Void, ParrotFailureResponse> checkApplication(String appId, ParrotDevice device, ParrotApplicationCheck body) {
        return post("application/check", appId, device, body, Void.class);
    }

    /**
     * ResetUserTokenResultFilter takes the user field of this response and stores it as the new
     * user token.
     */
    public ApiCall<ParrotApplicationResetResponse, ParrotFailureResponse> resetApplication(String appId, ParrotDevice device, ParrotApplicationReset body) {
        return post("application/reset", appId, device, body, ParrotApplicationResetResponse.class);
    }

    /**
     * Migration endpoints come in create/apply pairs that share one path prefix, such as
     * migration/create and migration/apply; only the path, the body type and the success type
     * differ.
     */
    public ApiCall<ParrotMigrationCreateResponse, ParrotFailureResponse> createMigration(String appId, ParrotDevice device, ParrotMigrationCreate body) {
        return post("migration/create", appId, device, body, ParrotMigrationCreateResponse.class);
    }

    public ApiCall<ParrotMigrationApplyResponse, ParrotFailureResponse> applyMigration(String appId, ParrotDevice device, ParrotMigrationApply body) {
        return post("migration/apply", appId, device, body, ParrotMigrationApplyResponse.class);
    }

    public ApiCall<ParrotUserMigrationCreateResponse, ParrotFailureResponse> createUserMigration(String appId, ParrotDevice device, ParrotUserMigrationCreate body) {
        return post("user_migration/create", appId, device, body, ParrotUserMigrationCreateResponse.class);
    }

    public ApiCall<ParrotUserMigrationApplyResponse, ParrotFailureResponse> applyUserMigration(String appId, ParrotDevice device, ParrotUserMigrationApply body) {
        return post("user_migration/apply", appId, device, body, ParrotUserMigrationApplyResponse.class);
    }

    /**
     * The create step for this provider returns Void, while its apply step returns a typed
     * response.
     */
    public ApiCall<Void, ParrotFailureResponse> createMelvozaMigration(String appId, ParrotDevice device, ParrotMelvozaMigrationCreate body) {
        return post("melvoza_migration/create", appId, device, body, Void.class);
    }

    public ApiCall<ParrotMelvozaMigrationApplyResponse, ParrotFailureResponse> applyMelvozaMigration(String appId, ParrotDevice device, ParrotMelvozaMigrationApply body) {
        return post("melvoza_migration/apply", appId, device, body, ParrotMelvozaMigrationApplyResponse.class);
    }

    public ApiCall<Void, ParrotFailureResponse> createGoogleMigration(String appId, ParrotDevice device, ParrotGoogleMigrationCreate body) {
        return post("google_migration/create", appId, device, body, Void.class);
    }

    public ApiCall<ParrotGoogleMigrationApplyResponse, ParrotFailureResponse> applyGoogleMigration(String appId, ParrotDevice device, ParrotGoogleMigrationApply body) {
        return post("google_migration/apply", appId, device, body, ParrotGoogleMigrationApplyResponse.class);
    }

    /**
     * The Google Play migration has four steps, create, check, remove and apply; only apply
     * returns a body.
     */
    public ApiCall<Void, ParrotFailureResponse> createGooglePlayMigration(String appId, ParrotDevice device, ParrotGooglePlayMigrationCreate body) {
        return post("google_play_migration/create", appId, device, body, Void.class);
    }

    public ApiCall<Void, ParrotFailureResponse> checkGooglePlayMigration(String appId, ParrotDevice device, ParrotGooglePlayMigrationCheck body) {
        return post("google_play_migration/check", appId, device, body, Void.class);
    }

    public ApiCall<Void, ParrotFailureResponse> removeGooglePlayMigration(String appId, ParrotDevice device, ParrotGooglePlayMigrationRemove body) {
        return post("google_play_migration/remove", appId, device, body, Void.class);
    }

    public ApiCall<ParrotGooglePlayMigrationApplyResponse, ParrotFailureResponse> applyGooglePlayMigration(String appId, ParrotDevice device, ParrotGooglePlayMigrationApply body) {
        return post("google_play_migration/apply", appId, device, body, ParrotGooglePlayMigrationApplyResponse.class);
    }

    private <TSuccess> ApiCall<TSuccess, ParrotFailureResponse> post(String path, String appId, ParrotDevice device,
                                                                   ParrotApiBody<?> body, Class<TSuccess> success) {
        // The path is relative, for example "device/update", and becomes the request URL through
        // newUri; newBody turns the body into the POST payload.
        Request.Builder builder = newRequest(newUri(path).toString())
                .post(newBody(body))
                .header(HEADER_APP_ID, toHeaderValue(appId));
        // Only a non-null device adds the identity headers; registerDevice is the one method here
        // that passes null.
        if (device != null) {
            builder.header(HEADER_DEVICE_ID, toHeaderValue(device.id))
                    .header(HEADER_SIGNATURE, provideSignature(device, body));
        }
        // Both decode classes are fixed here: success for an accepted reply and
        // ParrotFailureResponse for an error reply.
        return newCall(builder, success, ParrotFailureResponse.class);
    }
}
