/*
 * Holds one boxed flag, which stays null rather than false when the parser does not set it.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * reauth/check の応答です。
 */
public class ReauthSessionStatus extends Loggable {

	public Boolean isValid;
}
