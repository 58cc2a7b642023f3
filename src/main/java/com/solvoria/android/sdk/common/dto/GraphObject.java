/*
 * Holds the id and name shared by profile responses; Loggable prints both.
 */
package com.solvoria.android.sdk.common.dto;

/**
 * graph/me の共通項目です。
 */
public class GraphObject extends Loggable {

	public String id;

	public String name;
}
