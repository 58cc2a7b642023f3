/*
 * Holds the single url value of the response, printed through Loggable.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * sso/_lg の応答です。
 */
public class SsolgResponse extends Loggable {

	public String url;
}
