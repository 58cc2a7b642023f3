/*
 * Static HTTP GET helpers for subclasses: getJsonStr fetches a response body as UTF-8 text, and
 * getJsonObj parses it into a JSONObject, turning a non-200 status into an IOException. Each call
 * creates its own client and shuts it down afterwards.
 */
package jp.melvoza.game.common.foundation.api;

import android.text.TextUtils;

import java.io.IOException;

import jp.melvoza.game.common.foundation.util.LogUtil;
import jp.melvoza.game.common.foundation.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {
	private static final String ENCODE = "UTF-8";

	protected static JSONObject getJsonObj(String url) throws IOException, JSONException {
		return getJsonObj(url, null, null);
	}

	protected static String addParamToUrl(String url, String paramName, String paramValue) {
		return Util.addParamToUrl(url, paramName, paramValue);
	}

	protected static JSONObject getJsonObj(String url, String headerName, String headerValue) throws IOException, JSONException {
		String textStr = getJsonStr(url, headerName, headerValue);
		if (textStr == null) {
			throw new IOException("Unexpected HTTP status for " + url);
		}
		LogUtil.d("devuser@ debug json = " + textStr);
		JSONObject obj = new JSONObject(textStr);
		return obj;
	}

	protected static String getJsonStr(String url, String headerName, String headerValue) throws IOException {
		HttpGet request = new HttpGet(url);
		// A null or empty name sends no extra header, as with the one-argument getJsonObj.
		if (!TextUtils.isEmpty(headerName)) {
			request.addHeader(headerName, headerValue);
		}
		DefaultHttpClient httpClient = new DefaultHttpClient();

		// The finally block shuts the connection manager down on success, on a non-200 status and
		// on an exception alike.
		try {
			HttpResponse response = httpClient.execute(request);
			LogUtil.d("devuser@ debug response = " + response.getStatusLine());
			// Any other status falls through to return null; for example, a 404 yields null rather
			// than an exception.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseText = EntityUtils.toString(response.getEntity(), ENCODE);
				return responseText;
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// shutdown HTTP Client
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
}
