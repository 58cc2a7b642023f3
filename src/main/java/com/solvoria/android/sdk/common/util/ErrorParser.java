package com.solvoria.android.sdk.common.util;

import com.solvoria.android.sdk.common.dto.ErrorObject;
import com.solvoria.android.sdk.common.http.HttpRequestException;

/**
 * APIのエラー応答の本文を解析します。
 */
public final class ErrorParser {

    private ErrorParser() {
    }

    /** Null when the body is missing or not an error object. */
    public static ErrorObject parseError(HttpRequestException e) {
        return e == null ? null : JsonUtil2.fromJson(e.getBody(), ErrorObject.class);
    }
}
