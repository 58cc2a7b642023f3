/*
 * Holds the single hand_stamp value of the response, printed through Loggable.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * sso/_code の応答です。
 */
public class SsocodeResponse extends Loggable {

	public String hand_stamp;
}
