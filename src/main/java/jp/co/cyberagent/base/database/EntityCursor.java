/*
 * Wraps a Cursor so entity readers can get values by column name instead of by index. Each getter
 * looks up the index with getColumnIndexOrThrow, so a misspelled or missing column throws
 * IllegalArgumentException instead of reading the wrong column.
 */
package jp.co.cyberagent.base.database;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Entity用のカーソルです。
 */
public class EntityCursor extends CursorWrapper {
    public EntityCursor(Cursor cursor) {
        super(cursor);
    }

    public int getIntByColumn(String columnName) {
        return getInt(getColumnIndexOrThrow(columnName));
    }

    public long getLongByColumn(String columnName) {
        return getLong(getColumnIndexOrThrow(columnName));
    }

    public String getStringByColumn(String columnName) {
        return getString(getColumnIndexOrThrow(columnName));
    }
}
