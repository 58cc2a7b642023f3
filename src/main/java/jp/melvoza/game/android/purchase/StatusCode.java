/*
 * Holds shared constants for purchase results: standard HTTP status codes, the dotted string error
 * keys returned by the API (grouped by HTTP status), and integer error codes. Most integer codes
 * carry their HTTP status in the first three digits, as 40401 in the 404 group, while 9xxxx codes
 * cover Google Play, in-progress and activity cases. The last three strings are the possible
 * outcomes of a purchase limit check.
 */
package jp.melvoza.game.android.purchase;

/**
 * レスポンスステータス定義
 *
 */
public class StatusCode {
	/**
	 * The codes from 200 to 503 are the standard HTTP status values.
	 */
	public static final int    HTTP_STATUS_SUCCESS     = 200;
	public static final int    HTTP_BAD_REQUEST_ERROR  = 400;
	public static final int    HTTP_UNAUTHORIZED_ERROR = 401;
	public static final int    HTTP_FORBIDDEN_ERROR    = 403;
	public static final int    HTTP_NOT_FOUND_ERROR    = 404;
	public static final int    HTTP_METHOD_NOT_ALLOW_ERROR = 405;
	public static final int    HTTP_REQUEST_TIMEOUT_ERROR = 408;
	public static final int    HTTP_CONFLICT_ERROR     = 409;
	public static final int    HTTP_LOCKED_ERROR       = 423;
	public static final int    HTTP_INTERNAL_ERROR     = 500;
	public static final int    HTTP_MAINTENANCE_ERROR  = 503;
	/**
	 * Values 900, 901 and 999 lie outside the 100–599 range of HTTP status codes, so they cannot
	 * collide with a status a server returns.
	 */
	public static final int    HTTP_NETWORK_TIMEOUT_ERROR  = 900;
	public static final int    HTTP_NETWORK_ACCESS_ERROR   = 901;
	public static final int    HTTP_OTHER_ERROR  = 999;
	/**
	 * The first string here is a readable sentence; the other two are dotted keys in the same form
	 * as the API error keys below.
	 */
	public static final String IAB_RESULT_UNSUPPORTTED_MESSAGE = "Error checking for billing v3 support.";
	public static final String HTTP_OTHER_NETWORK_ERROR_CODE = "network.access.error";
	public static final String HTTP_OTHER_TIMEOUT_ERROR_CODE = "server.timeout.error";



	/*
	 * APIからのError Code定義 (HTTP:400系)
	 */
	public static final String HTTP_BADREQ_API_INVALID_PARAMETER_ERROR_CODE       = "api.invalidParameter";
	
	/**
	 * Each value is a dotted key; changing a value changes which key the constant stands for,
	 * whatever its name says.
	 */
	public static final String HTTP_BADREQ_PURCHASE_DUPLICATE_RECEIPT_ERROR_CODE       = "purchase.duplicateReceipt";
	public static final String HTTP_BADREQ_PURCHASE_INSUFFICIENT_ERROR_CODE            = "purchase.insufficient";
	public static final String HTTP_BADREQ_PURCHASE_LIMITED_AMOUNT_ERROR_CODE          = "purchase.exceededLimitAmount";
	public static final String HTTP_BADREQ_PURCHASE_INVALID_PRODUCT_ERROR_CODE         = "purchase.invalidProduct";
	public static final String HTTP_BADREQ_PURCHASE_OVERFLOWING_ERROR_CODE             = "purchase.overflowing";
	public static final String HTTP_BADREQ_PURCHASE_PARAM_REQUIRED_ERROR_CODE          = "purchase.parameterRequired";
	public static final String HTTP_BADREQ_PURCHASE_INVALID_PURCHASE_ERROR_CODE        = "purchase.invalidPurchaseData";
	public static final String HTTP_BADREQ_PURCHASE_UNVELFIABLE_SIGNATURE_ERROR_CODE   = "purchase.unvelifiableSignature";
	public static final String HTTP_BADREQ_PURCHASE_UNMATCHED_AMOUNT_ERROR_CODE        = "purchase.unmatchedAmount";
	public static final String HTTP_BADREQ_PURCHASE_UNMATCHED_PRODUCT_ERROR_CODE       = "purchase.unmatchedProduct";
	public static final String HTTP_BADREQ_PURCHASE_UNMATCHED_PAYLOAD_ERROR_CODE       = "purchase.unmatchedDeveloperPayload";
	public static final String HTTP_BADREQ_PURCHASE_DUPLICATE_ORDERID_ERROR_CODE       = "purchase.duplicateOrderId";
	/**
	 * These three keys share the longer prefix "purchase.exchangeInput." rather than plain
	 * "purchase.".
	 */
	public static final String HTTP_BADREQ_PURCHASE_EXCHANGE_ID_ERROR_CODE             = "purchase.exchangeInput.duplicateExchangeId";
	public static final String HTTP_BADREQ_PURCHASE_EXCHANGE_CODE_ERROR_CODE           = "purchase.exchangeInput.invalidExchangeCode";
	public static final String HTTP_BADREQ_PURCHASE_EXCHANGE_SETTING_ERROR_CODE        = "purchase.exchangeInput.serverSettingError";

	/**
	 * These two are also 400-group keys, one with the "migration." prefix.
	 */
	public static final String HTTP_BADREQ_MIGRATION_DUPICATE_ERROR_CODE               = "migration.duplicateAsId";
	public static final String HTTP_BADREQ_PURCHASE_INVALID_SIGNATURE_CODE             = "purchase.invalidSignature";

	/*
	 * APIからのError Code定義 (HTTP:404系)
	 */
	public static final String HTTP_NOTFND_USER_DATA_BIRTHDAY_ERROR_CODE       = "purchase.userDataBirthday";
	/**
	 * The 404 group mixes the prefixes "purchase.", "user." and "api.".
	 */
	public static final String HTTP_NOTFND_USER_DIFFER_ERROR_CODE              = "purchase.userDiffer";
	public static final String HTTP_NOTFND_DATA_NOT_FOUND_ERROR_CODE           = "purchase.dataNotFound";
	public static final String HTTP_NOTFND_USER_ERROR_CODE                     = "user.notFound";
	public static final String HTTP_NOTFND_USER_BLOCKED_ERROR_CODE            = "api.userBlocked";

	/*
	 * APIからのError Code定義 (HTTP:405系)
	 */
	public static final String HTTP_MTHDNTALW_METHOD_NOT_ALLOW_ERROR_CODE          = "purchase.methodNotAllowed";
	/**
	 * The 405 group holds two keys, both with the "purchase." prefix.
	 */
	public static final String HTTP_MTHDNTALW_UNSUPPORTED_MEDIA_ERROR_CODE         = "purchase.unsupportedMediaType";


	/*
	 * APIからのError Code定義 (HTTP:409系)
	 */
	public static final String HTTP_CONFLCT_CONFLICT_ERROR_CODE                     = "purchase.conflict";

	/*
	 * APIからのError Code定義 (HTTP:500系)
	 */
	public static final String HTTP_INTNLVSVR_INTERNAL_SERVER_ERROR_CODE            = "purchase.internalServerError";



	/**
	 * APIからのError Code定義 (HTTP:503系)
	 */
	public static final String HTTP_SRVMNT_SERVICE_MAINTENANCE_ERROR_CODE         = "purchase.maintenance";

	/**
	 * APIからのError Code定義 (HTTP:400系) <br>
	 */
	public static final int API_BAD_REQUEST_OTHER_ERROR              = 40000;
	/**
	 * Five-digit codes: the first three digits give the HTTP status and the last two a number
	 * within it, so 40003 is entry 03 of status 400; entry 00 is the "other" case of each group.
	 */
	public static final int API_BAD_REQUEST_OVERFLOW_ERROR           = 40001;
	public static final int API_BAD_REQUEST_INSUFFICIENT_ERROR       = 40002;
	public static final int API_BAD_REQUEST_LIMIT_AMOUNT_ERROR       = 40003;
	public static final int API_BAD_REQUEST_INVALID_PARAMETER_ERROR  = 40004;
	public static final int API_BAD_REQUEST_MIGRATION_DUPLICATE_ERROR = 40005;

	/**
	 * APIからのError Code定義 (HTTP:401系) <br>
	 */
	public static final int API_UNAUTHORIZED_ERROR                   = 40100;

	/**
	 * APIからのError Code定義 (HTTP:403系) <br>
	 */
	public static final int API_FORBIDDEN_ACCOUNT_STATUS_ERROR       = 40300;

	/**
	 * APIからのError Code定義 (HTTP:404系) <br>
	 */
	public static final int API_NOT_FOUND_OTHER_ERROR               = 40400;
	/**
	 * 40400 above is the catch-all "other" code, and 40401–40406 number the specific 404 cases in
	 * order.
	 */
	public static final int API_NOT_FOUND_DATA_NOT_FOUND_ERROR      = 40401;
	public static final int API_NOT_FOUND_USER_DATA_BIRTHDAY_ERROR  = 40402;
	public static final int API_NOT_FOUND_USER_DIFFER_ERROR         = 40403;
	public static final int API_NOT_FOUND_PRODUCTLIST_ERROR         = 40404;
	public static final int API_NOT_FOUND_USER_ERROR                = 40405;
	public static final int API_NOT_FOUND_USER_BLOCKED_ERROR        = 40406;

	/**
	 * APIからのError Code定義 (HTTP:405系) <br>
	 */
	public static final int API_METHOD_NOT_ALLOW_OTHER_ERROR       = 40500;
	public static final int API_METHOD_NOT_ALLOW_ERROR             = 40501;
	/**
	 * Same scheme: 40500 for other cases, then 40501 and 40502.
	 */
	public static final int API_METHOD_NOT_ALLOW_UNSUPPORTED_MEDIA_ERROR   = 40502;

	/**
	 * APIからのError Code定義 (HTTP:408系) <br>
	 */
	public static final int API_REQUEST_TIMEOUT_OTHER_ERROR     = 40800;
	/**
	 * 40800 is the catch-all and 40801 the timeout case of status 408.
	 */
	public static final int API_REQUEST_TIMEOUT_TIMEOUT_ERROR   = 40801;

	/**
	 * APIからのError Code定義 (HTTP:409系) <br>
	 */
	public static final int API_CONFLICT_OTHER_ERROR             = 40900;
	public static final int API_CONFLICT_CONFLICT_ERROR          = 40901;
	/**
	 * Codes within a group need not be consecutive: 40902 is not defined here.
	 */
	public static final int API_CONFLICT_UNCONSUMED_ERROR        = 40903;

	/**
	 * APIからのError Code定義 (HTTP:423系) <br>
	 */
	public static final int API_IN_PROGRESS_ERROR                = 90002;

	/**
	 * APIからのError Code定義 (HTTP:500系) <br>
	 */
	public static final int API_INTERNAL_ERROR                   = 50000;
	/**
	 * 50000 and 50001 follow the same scheme for status 500.
	 */
	public static final int API_INTERNAL_HTTP_ERROR              = 50001;
	public static final int API_GOOGLE_ACCOUNT_ERROR             = 42301;

	/**
	 * APIからのError Code定義 (HTTP:503系) <br>
	 */
	public static final int API_MAINTENANCE_HTTP_ERROR         = 50300;

	/**
	 * Google Play関係の共通のError Code定義 (Unknown系) <br>
	 */
	public static final int API_OTHER_ERROR                 = 90000;
	/**
	 * The 900xx codes do not follow the HTTP scheme; 90001 to 90005 form one sequence, with 90002
	 * defined above as API_IN_PROGRESS_ERROR.
	 */
	public static final int API_UNINITIALIZED_ERROR         = 90001;
	public static final int API_GOOGLE_STATE_ERROR          = 90003;
	public static final int API_GOOGLE_RESULT_ERROR         = 90004;
	public static final int API_GOOGLE_UNSUPPORTED_ERROR    = 90005;

	/**
	 * 独自のError Code定義 (Activity系) <br>
	 */
	public static final int ACTIVITY_IS_NOT_STARTED_ERROR  = 91000;
	/**
	 * Activity problems use the separate 910xx range, so they cannot overlap the 900xx codes.
	 */
	public static final int ACTIVITY_CONTEXT_IS_NULL       = 91001;


	/**
	 * 定数定義　
	 */
	public static final String API_CONST_PURCHASE_LIMIT_CHECKRESULT_OK    = "OK";
	/**
	 * The limit check returns one of these three strings; they are plain strings, so they have to
	 * be compared with equals rather than ==.
	 */
	public static final String API_CONST_PURCHASE_LIMIT_CHECKRESULT_NG    = "NG";
	public static final String API_CONST_PURCHASE_LIMIT_CHECKRESULT_INPUT = "INPUT";
	
}
