/*
 * Turns a JSON body into an instance of the requested class through JsonUtil2, and reports a null
 * result as a conversion failure.
 */
package com.solvoria.android.sdk.common.http.json;

import com.solvoria.android.sdk.common.http.HttpResponseConvertException;
import com.solvoria.android.sdk.common.http.HttpResponseConverter;
import com.solvoria.android.sdk.common.util.JsonUtil2;

/**
 * JSONのレスポンスを、キーと同名の public フィールドを持つ型に変換します。
 */
public class JsonParser implements HttpResponseConverter {

	@Override
	public <T> T convert(String body, Class<T> clazz) throws HttpResponseConvertException {
		T result = JsonUtil2.fromJson(body, clazz);
		// A null from JsonUtil2 becomes a checked error that names the target type, so callers
		// never receive null.
		if (result == null) {
			throw new HttpResponseConvertException("invalid json for " + clazz.getSimpleName());
		}
		return result;
	}
}
