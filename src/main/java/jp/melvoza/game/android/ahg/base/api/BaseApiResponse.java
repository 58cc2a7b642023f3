/*
 * Mutable pair of an HTTP status code and a response body string; until they are set, the code is
 * -1 and the body null, the same values BaseApi reports for a failed request.
 */
package jp.melvoza.game.android.ahg.base.api;

/**
 * APIのレスポンスデータ
 */
class BaseApiResponse {

    private int statusCode = -1;
    private String responseString = null;

    int getStatusCode() {
        return statusCode;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    String getResponseString() {
        return responseString;
    }

    void setResponseString(String responseString) {
        this.responseString = responseString;
    }
}
