/*
 * Base for the models sent to the notification server. It holds the game code and key, the
 * User-Agent and credential header that a subclass sets before sending, and the status code of the
 * last successful request. A subclass fills these through the protected setters, then calls post
 * or put, which send the params as a JSON body to GpNoti's API URL plus a path and return the
 * parsed reply. getJsonObject and setJsonObject turn the shared fields into the JSON that
 * subclasses extend and Preference stores.
 */
package jp.melvoza.game.common.gpnoti.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import jp.melvoza.game.common.gpnoti.GpNoti;
import jp.melvoza.game.common.gpnoti.GpNotiException;
import jp.melvoza.game.common.gpnoti.utils.SignatureCreateUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GP通知サーバとの通信と保存データの共通部分
 *
 */
public abstract class Model {

	/**
	 * 最後のリクエストのステータスコード
	 */
	private String statusCode;

	/**
	 * ゲームコード
	 */
	private String gameCode;

	/**
	 * ゲームキー
	 */
	private String gameKey;

	/**
	 * User-Agentヘッダ
	 */
	private String userAgent;

	/**
	 * 認証ヘッダ
	 */
	private String credentialHeader;

	protected void setCodeAndKey(String gameCode, String gameKey) {
		this.gameCode = gameCode;
		this.gameKey = gameKey;
	}

	protected void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	protected void setCredentialHeader(String credentialHeader) {
		this.credentialHeader = credentialHeader;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public String getGameCode() {
		return gameCode;
	}

	public String getGameKey() {
		return gameKey;
	}

	protected JSONObject post(String path, Map<String, Object> params) {
		return request("POST", path, params);
	}

	protected JSONObject put(String path, Map<String, Object> params) {
		return request("PUT", path, params);
	}

	/**
	 * パラメータをJSONで送信し、応答のJSONを返す。
	 * 2xx以外の応答はエラー情報を付けてGpNotiExceptionとする。
	 */
	private JSONObject request(String method, String path, Map<String, Object> params) {
		HttpURLConnection connection = null;
		try {
			// The path is appended as is to the API base URL from GpNoti, as Tag does with "/tag".
			connection = (HttpURLConnection) new URL(GpNoti.getInstance().getApiUrl() + path).openConnection();
			connection.setRequestMethod(method);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("User-Agent", userAgent);
			connection.setRequestProperty(SignatureCreateUtil.CREDENTIAL_HEADER_KEY, credentialHeader);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(new JSONObject(params).toString().getBytes("UTF-8"));
			}
			int code = connection.getResponseCode();
			boolean success = code >= 200 && code < 300;
			// On a non-2xx code the body comes from the error stream, which can be null; read
			// turns a null stream into an empty string.
			String body = read(success ? connection.getInputStream() : connection.getErrorStream());
			if (!success) {
				// An empty error body still gives an Error built from the status code alone, so
				// the exception message carries the code either way.
				Error error = body.isEmpty() ? new Error(code, null) : new Error(new JSONObject(body));
				throw new GpNotiException(String.format("statusCode: %d, errorCode: %s", code, error.getErrorCode()));
			}
			// statusCode is updated only after a 2xx reply; a failed request leaves the previous
			// value in place.
			statusCode = String.valueOf(code);
			return body.isEmpty() ? null : new JSONObject(body);
		} catch (IOException | JSONException e) {
			throw new GpNotiException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 at end of stream, then decodes the
			// whole body as UTF-8.
			for (int n; (n = input.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	/**
	 * 保存用のJSONデータ
	 */
	public JSONObject getJsonObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("statusCode", statusCode);
			json.put("gameCode", gameCode);
			json.put("gameKey", gameKey);
		} catch (JSONException ex) {
			return null;
		}
		return json;
	}

	/**
	 * JSONデータから項目をセットする
	 */
	public void setJsonObject(JSONObject json) {
		// A null JSON leaves every field unchanged, and a key absent from the JSON keeps its
		// current value, so loading merges into the object rather than replacing it.
		if (json == null) return;
		try {
			if (json.has("statusCode")) statusCode = json.getString("statusCode");
			if (json.has("gameCode")) gameCode = json.getString("gameCode");
			if (json.has("gameKey")) gameKey = json.getString("gameKey");
		} catch (JSONException ex) {
			throw new IllegalArgumentException("Failed to parse JSON.");
		}
	}
}
