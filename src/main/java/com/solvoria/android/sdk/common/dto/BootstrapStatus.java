/*
 * Holds the response's two status flags, which stay false until the parser sets them.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * bootstrap/status の応答です。
 */
public class BootstrapStatus extends Loggable {

	public boolean unassociated;

	public boolean unregistered;
}
