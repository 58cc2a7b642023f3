/*
 * Reads columns of the wrapped cursor's current row by name. The caller positions the cursor, and
 * an unknown column name throws IllegalArgumentException.
 */
package com.solvoria.android.sdk.common.db;

import android.database.Cursor;

/**
 * 列名で値を読む Cursor のラッパーです。
 */
public class SimpleCursor {

	private final Cursor mCursor;

	public SimpleCursor(Cursor cursor) {
		mCursor = cursor;
	}

	public String getString(String columnName) {
		return mCursor.getString(mCursor.getColumnIndexOrThrow(columnName));
	}

	public long getLong(String columnName) {
		return mCursor.getLong(mCursor.getColumnIndexOrThrow(columnName));
	}
}
