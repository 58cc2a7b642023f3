/*
 * Keeps payload strings in a local SQLite table so they can be recorded, looked up, listed and
 * removed. The public methods build SQL text and hand it to private insert, select and delete
 * helpers. These helpers run it on the writable database from the shared PayloadDbHelper, which
 * reads the table schema defined here. Most SQL errors are caught and printed, and the caller gets
 * -1, an empty map or false instead of an exception.
 */
package jp.melvoza.game.android.purchase.payload;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayloadDao {

    // テーブル名・カラム名
    private static final String TABLE_NAME_PAYLOAD = "payload";
    /**
     * INTEGER PRIMARY KEY makes SQLite assign this value on insert; it is both the returned row id
     * and the key of each map entry.
     */
    private static final String COLUMN_ID = "payload_id";
    private static final String COLUMN_PAYLOAD = "payload";

    private static String createTable() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME_PAYLOAD)
                .append('(')
                .append(COLUMN_ID)
                .append(" INTEGER PRIMARY KEY NOT NULL,")
                .append(COLUMN_PAYLOAD)
                .append(" TEXT")
                .append(')');
        return builder.toString();
    }

    /**
     * Read by PayloadDbHelper on create and upgrade; IF NOT EXISTS lets the statement run again
     * without failing when the table is already there.
     */
    protected static final String CREATE_TABLE = createTable();

    private final SQLiteOpenHelper mSQLiteOpenHelper;

    public PayloadDao(Context context) {
        mSQLiteOpenHelper = PayloadDbHelper.getInstance(context);
    }

    /**
     * Returns the new row id, or -1 for a null or empty payload or a failed insert. The payload
     * column has no uniqueness rule, so one string can be stored in several rows.
     */
    public long insertPayload(String payload) {
        long l = insert(payload);

        return l;
    }

    /**
     * Null or empty input counts as absent without touching the database.
     */
    public boolean isExistPayload(String payload) {
        if(TextUtils.isEmpty(payload)) {
            return false;
        }
        long count = selectCount(payload);
        return count > 0;
    }

    /**
     * Counts by loading every matching row into a map and taking its size, so if one payload is
     * stored in three rows the result is 3.
     */
    public long selectCount(String payload) {
        String where = COLUMN_PAYLOAD + " = ?";
        Map<Long,String> map = select(where, new String[] {payload});
        if(map == null) {
            return 0;
        }
        return map.size();
    }

    /**
     * Entries come back in ascending payload_id order, which the LinkedHashMap keeps.
     */
    public Map<Long,String> selectAll() {
        return select(null, null);
    }

    public boolean deleteByPayload(String payload) {
        if (TextUtils.isEmpty(payload)) {
            return false;
        }
        boolean deleted = delete(COLUMN_PAYLOAD + " = ?", payload);

        return deleted;
    }

    /**
     * An empty where string makes delete omit the WHERE clause, and an empty param leaves nothing
     * bound, so every row is removed.
     */
    public boolean deleteAll() {
        boolean deleted = delete("", "");

        return deleted;
    }

    private long insert(String payload) {
        boolean isEmpty = TextUtils.isEmpty(payload);
        if (isEmpty) {
            return -1;
        }

        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();

        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ")
                .append(getTableName())
                .append('(')
                .append(COLUMN_PAYLOAD)
                .append(") VALUES (?);");
        String sql = builder.toString();
        // executeInsert catches its own errors, so a failed insert still reaches
        // setTransactionSuccessful and the method returns -1.
        db.beginTransaction();
        long insertedRowId = -1;
        try {
            insertedRowId = executeInsert(db, sql, payload);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return insertedRowId;
    }

    private long executeInsert(SQLiteDatabase db, String sql, String payload) {
        if (db == null || !(db.isOpen()) || TextUtils.isEmpty(sql)) {
            return -1;
        }

        long rowId = -1;
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            statement.bindString(1, payload);
            rowId = statement.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            statement.close();
        }

        return rowId;
    }

    /**
     * whereArgs fill the ? placeholders. Only SQLException is caught, and in that case the empty
     * map created beforehand is returned.
     */
    private Map<Long, String> select(String where, String[] whereArgs) {
        StringBuilder builder = new StringBuilder();
        // SELECT ~ FROM
        builder.append("SELECT * ").append("FROM ").append(getTableName());
        // WHERE
        if (!TextUtils.isEmpty(where)) {
            builder.append(" WHERE ");
            builder.append(where);
        }

        builder.append(" ORDER BY ").append(COLUMN_ID).append(" ASC");

        String sql = builder.toString();

        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        Map<Long, String> map = new HashMap<Long, String>();
        try {
            cursor = db.rawQuery(sql, whereArgs);
            map = toMapFromCursor(cursor);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }

    /**
     * Cursor→Map変換
     */
    private static LinkedHashMap<Long, String> toMapFromCursor(final Cursor cursor) {
        CursorWrapper wrapper = new CursorWrapper(cursor);
        LinkedHashMap<Long, String> payloadMap = new LinkedHashMap<Long, String>();
        // カーソルを末尾までループさせmapへ格納
        for (boolean hasData = cursor.moveToFirst(); hasData; hasData = cursor.moveToNext()) {
            Long id = wrapper.getLong(wrapper.getColumnIndexOrThrow(COLUMN_ID));
            String payload = wrapper.getString(wrapper.getColumnIndexOrThrow(COLUMN_PAYLOAD));
            payloadMap.put(id, payload);
        }
        return payloadMap;
    }

    /**
     * 削除処理
     */
    private boolean delete(String whereString, String whereParam) {

        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();

        StringBuilder builder = new StringBuilder();
        // DELETE ~ FROM
        builder.append("DELETE FROM ").append(getTableName());

        // WHERE
        if (!TextUtils.isEmpty(whereString)) {
            builder.append(" WHERE ");
            builder.append(whereString);
        }
        String sql = builder.toString();

        boolean result = false;
        db.beginTransaction();
        try {
            // As with insert, executeDelete catches its own errors, so the transaction commits and
            // false is returned.
            result = executeDelete(db, sql, whereParam);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    /**
     * DELETE文 実行
     *
     * @param db    SQLiteDatabase
     * @param sql   SQL文字列
     * @param param プレースホルダーに代入する文字列(プレースホルダーが無い場合は指定しない)
     * @return 削除されたか否か
     */
    private boolean executeDelete(SQLiteDatabase db, String sql, String param) {
        if (db == null || !(db.isOpen()) || TextUtils.isEmpty(sql)) {
            return false;
        }

        boolean isSuccess = false;
        SQLiteStatement statement = db.compileStatement(sql);
        try {
            // Binding is skipped for an empty param, which matches SQL built without a
            // placeholder, as in deleteAll.
            if (!TextUtils.isEmpty(param)) {
                statement.bindString(1, param);
            }
            statement.execute();
            // True means the statement ran, not that any row matched, so deleting a payload that
            // is not stored still returns true.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            statement.close();
        }

        return isSuccess;
    }

    //テーブル名
    private String getTableName(){
        return TABLE_NAME_PAYLOAD;
    }
}
