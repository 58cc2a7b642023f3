/*
 * Groups the constants used to build and check an ApiException. Status holds numeric statuses,
 * Code holds dotted lower-case error identifiers, and DomainId names a domain. As interface fields
 * they are public static final compile-time constants, so any code that uses them inlines the
 * values and has to be recompiled when one changes.
 */
package jp.co.cyberagent.base.api;

public interface ApiErrorCode {

    /**
     * Values meant for the domain id that an ApiException carries.
     */
    interface DomainId {
        String LOCALHOST = "localhost";
    }

    interface Status {

        /**
         * The numbers match the HTTP status codes of the same names, and
         * ApiException.isClientError treats every value from 400 to 499 as a client error.
         */
        int BAD_REQUEST = 400;
        int UNAUTHORIZED = 401;
        int FORBIDDEN = 403;
        int NOT_FOUND = 404;
        int CONFLICT = 409;
        /**
         * API_EXPIRED and TIMEOUT share 408, so a status check alone cannot tell them apart, while
         * the accompanying Code string can.
         */
        int API_EXPIRED = 408;
        int TIMEOUT = 408;
        int SERVICE_ERROR = 500;
        int SERVICE_NOT_IMPLEMENTED = 501;
        int SERVICE_UNAVAILABLE = 503;
    }

    interface Code {
        /**
         * Identifiers stored as ApiException.getCode. ApiCall pairs EMPTY_RESPONSE_BODY and
         * INVALID_RESPONSE_BODY with SERVICE_ERROR, while HttpCallback passes its own literal code
         * for network failures.
         */
        String UNKNOWN = "unknown";
        String IO_EXCEPTION = "io.exception";
        String API_EXPIRED = "api.expired";
        String API_TOKEN_EMPTY = "api.token.empty";
        String API_DEVICE_EMPTY = "api.device.empty";
        String EMPTY_RESPONSE_BODY = "response.body.empty";
        String INVALID_RESPONSE_BODY = "response.body.invalid";
        String INVALID_PARROT_PURCHASE_STATUS = "invalid.parrot.purchase.status";
        String IABHELPER_BAD_RESPONSE = "iabhelper.bad.response";
        String IABHELPER_UNKNOWN_ERROR = "iabhelper.unknown.error";
        String IABHELPER_UNKNOWN_PURCHASE_RESPONSE = "iabhelper.unknown.purchase.response";
        String IABHELPER_MISSING_TOKEN = "iabhelper.missing.token";
        String IABHELPER_SEND_INTENT_FAILED = "iabhelper.send.intent.failed";
        String IABHELPER_USER_CANCELED = "iabhelper.user.canceled";
        String IABHELPER_REMOTE_EXCEPTION = "iabhelper.remote.exception";
        String IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = "iabhelper.subscriptions.not.available";
        String IABHELPER_INVALID_CONSUMPTION = "iabhelper.invalid.consumption";
        String IABHELPER_VERIFICATION_FAILED = "iabhelper.verification.failed";
        String EMPTY_REQUIRED_ARGUMENT = "required.argument.empty";

        String DB_INSERTION_FAILED = "db.insertion.failed";
        String DB_DELETION_FAILED = "db.deletion.failed";
        String BILLING_TRANSACTION_INCONSISTENT = "billing.transaction.inconsistent";
        String BILLING_PRODUCT_EMPTY = "billing.product.empty";
        String BILLING_OBJECT_EMPTY = "billing.object.empty";
        String BILLING_DESCRIPTION_EMPTY = "billing.description.empty";
        String BILLING_OPERATION_UNFINISHED = "billing.operation.unfinished";
        String BILLING_SETUP_INCOMPLETE = "billing.setup.incomplete";
        String PERMISSION_NOT_GRANTED = "permission.not.granted";
        String BILLING_RESPONSE_RESULT_USER_CANCELED = "billing.response.result.user.canceled";
        String BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = "billing.response.result.billing.unavailable";
        String BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = "billing.response.result.service.unavailable";
        String BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = "billing.response.result.item.already.owned";
        String BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = "billing.response.result.item.unavailable";
        String BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = "billing.response.result.developer.error";
        String BILLING_RESPONSE_RESULT_ERROR = "billing.response.result.error";
        String BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = "billing.response.result.item.not.owned";
    }
}
