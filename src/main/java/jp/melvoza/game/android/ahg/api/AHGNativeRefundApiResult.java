/*
 * Parses the refund endpoint's JSON body into a read-only result holding status, code, message, a
 * closed flag, a purchased balance for each of two platforms, the parrot user id and a
 * refund-period flag. createResponse is the only way to build one from outside the package.
 */
package jp.melvoza.game.android.ahg.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AHGNativeRefundApiResult {
    private Integer status = -1;
    private String code = "";
    private String message = "";
    private boolean isClosed = false;
    private Integer purchasedBalanceIOS = -1;
    private Integer purchasedBalanceAndroid = -1;
    private String parrotUserId = "";
    private boolean isRefundPeriod = false;

    /**
     * String.valueOf stores a null parrotUserId as the text "null"; createResponse never passes
     * null because optString returns "" for a missing key.
     */
    AHGNativeRefundApiResult(Integer status, String code, String message, boolean isClosed, Integer purchasedBalanceIOS, Integer purchasedBalanceAndroid, String parrotUserId, boolean isRefundPeriod) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.isClosed = isClosed;
        this.purchasedBalanceIOS = purchasedBalanceIOS;
        this.purchasedBalanceAndroid = purchasedBalanceAndroid;
        this.parrotUserId = String.valueOf(parrotUserId);
        this.isRefundPeriod = isRefundPeriod;
    }

    public Integer getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public Integer getPurchasedBalanceIOS() {
        return purchasedBalanceIOS;
    }

    public Integer getPurchasedBalanceAndroid() {
        return purchasedBalanceAndroid;
    }

    public String getParrotUserId() {
        return parrotUserId;
    }

    public boolean isRefundPeriod() {
        return isRefundPeriod;
    }

    /**
     * Throws JSONException only when the text is not a JSON object; missing or mistyped fields
     * fall back to 0, "" or false. So a missing balance becomes 0, not the -1 field default:
     * {"status":200,"isClosed":true} yields status 200, code "", both balances 0 and
     * isRefundPeriod false.
     */
    public static AHGNativeRefundApiResult createResponse(String responseJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseJson);
        AHGNativeRefundApiResult result = new AHGNativeRefundApiResult(
                jsonObject.optInt("status"),
                jsonObject.optString("code"),
                jsonObject.optString("message"),
                jsonObject.optBoolean("isClosed"),
                Integer.valueOf(jsonObject.optInt("purchasedBalanceIOS")),
                Integer.valueOf(jsonObject.optInt("purchasedBalanceAndroid")),
                jsonObject.optString("parrotUserId"),
                jsonObject.optBoolean("isRefundPeriod"));
        return result;
    }
}
