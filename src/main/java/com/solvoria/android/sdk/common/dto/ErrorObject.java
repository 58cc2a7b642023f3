/*
 * Holds the error's code and message; Loggable prints both, and getCode exposes the code.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * APIのエラー応答 ({"code": ..., "message": ...}) です。
 */
public class ErrorObject extends Loggable {

	public String code;

	public String message;

	public String getCode() {
		return code;
	}
}
