/*
 * Holds a status code and an error code, either set directly or read from a JSON object.
 */
package jp.melvoza.game.common.gpnoti.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPNotiからのエラー情報
 *
 */
public class Error {

	/**
	 * ステータスコード
	 */
	private int statusCode;

	/**
	 * エラーコード
	 */
	private String errorCode;

	/**
	 * コンストラクタ
	 */
	public Error() {
		super();
	}

	/**
	 * コンストラクタ
	 * @param statusCode ステータスコード
	 * @param errorCode エラーコード
	 */
	public Error(int statusCode, String errorCode) {
		// Uses the setters, so this is the same as calling them in turn.
		this();
		setStatusCode(statusCode);
		setErrorCode(errorCode);
	}

	/**
	 * コンストラクタ
	 * @param jsonObject エラーデータ
	 */
	public Error(JSONObject jsonObject) {
		// The argument must not be null, since setJsonObject calls has on it.
		this();
		setJsonObject(jsonObject);
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * JSONデータから項目をセットする
	 * @param json jsonデータ
	 */
	public void setJsonObject(JSONObject json) {

		// Absent keys leave fields unchanged; on a new Error, {"errorCode":"x"} leaves statusCode
		// 0.
		try {
			if (json.has("statusCode")) {
				setStatusCode(json.getInt("statusCode"));
			}

			if (json.has("errorCode")) {
				setErrorCode(json.getString("errorCode"));
			}
		} catch (JSONException ex) {
			// A non-integer statusCode raises IllegalArgumentException.
			throw new IllegalArgumentException("Failed to parse JSON.");
		}
	}
}
