/*
 * Maps rows of a SQLite table to Entity objects keyed by a long _id. Subclasses supply the table
 * name, the entity-to-column map and the cursor-to-entity reader, and this class builds the SQL
 * and runs it on the helper's writable database. Inserts and deletes run in a transaction, catch
 * any exception inside it and report failure as -1 or false after logging. Queries catch
 * SQLException while reading. On insert, the generated row id is written back into the entity's
 * _id.
 */
package jp.co.cyberagent.base.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.base.util.BLog;

/**
 * 内部で扱うEntityのIDはinsert時に振られますので任意の値を入れないでください。
 *
 * @param <T> 扱うEntityの型
 */
public abstract class BaseDao<T extends Entity> {

    public static final String TAG = "a";

    protected final SQLiteOpenHelper helper;

    /**
     * Each table gets the fixed _id key first, and column holds the remaining comma-separated
     * definitions. Example: createTableSql("t", "name TEXT") gives CREATE TABLE IF NOT EXISTS
     * t(_id INTEGER PRIMARY KEY NOT NULL,name TEXT).
     */
    protected static String createTableSql(String tableName, String column) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append('(');
        sb.append("_id INTEGER PRIMARY KEY NOT NULL,"); // IDは必須で固定
        sb.append(column);
        sb.append(")");
        return sb.toString();
    }

    public BaseDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * @param count The number of item to return
     */
    public List<T> findLimit(int count) {
        // Example: count 5 gives the extra text " LIMIT 5", so query runs SELECT * FROM the table
        // followed by LIMIT 5. SQLite treats a negative limit as no limit.
        String sql = new StringBuilder().append(" LIMIT ").append(count).toString();
        return query(sql);
    }

    /**
     * @param extra extra sql. such as, limit by or order by.
     */
    protected List<T> query(String extra) {
        List<T> results = new ArrayList<T>();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * ");
        sb.append("FROM ");
        sb.append(getTableName());
        if (!TextUtils.isEmpty(extra)) {
            sb.append(' ').append(extra);
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sb.toString(), null);

            // Each row is wrapped in an EntityCursor and read through readEntityWithId, so the
            // subclass reader sees the current cursor position.
            boolean more = cursor.moveToFirst();
            while (more) {
                EntityCursor entityCursor = new EntityCursor(cursor);
                T entity = readEntityWithId(entityCursor);
                results.add(entity);

                more = cursor.moveToNext();
            }
        } catch (SQLException e) {
            // Only SQLException is caught here: rows read before the error are still returned, and
            // the cursor is closed either way.
            BLog.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return results;
    }

    public long insert(T model) {
        long insertId = -1;
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            HashMap<String, Object> values = toValues(model);
            insertId = insertRow(db, getTableName(), null, values);
            // executeInsert returns -1 when no row is inserted, so the entity's id changes only on
            // success.
            if (insertId >= 0) {
                model._id = insertId;
            }

            // Reached only when nothing threw. Otherwise endTransaction rolls the insert back, and
            // an exception leaves insertId at -1.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            BLog.e(TAG, e);
        } finally {
            db.endTransaction();
        }
        return insertId;
    }

    public boolean deleteById(long id) {
        // The id is bound as a string, and SQLite converts it to a number for the comparison
        // because _id has integer affinity.
        return delete(idColumn() + " = ? ", new String[]{Long.toString(id)});
    }

    protected boolean delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean deleted = false;
        db.beginTransaction();
        try {
            // false here means an exception was caught and the transaction rolled back, or the
            // table name was null.
            deleted = deleteRows(db, getTableName(), whereClause, whereArgs);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            BLog.e(TAG, e);
        } finally {
            db.endTransaction();
        }
        return deleted;
    }

    protected String idColumn() {
        return "_id";
    }

    /**
     * The id is read from the id column after the subclass reader runs, so readEntity need not set
     * it, and any value it sets is overwritten.
     */
    protected T readEntityWithId(EntityCursor cursor) {
        T entity = readEntity(cursor);
        long id = cursor.getLongByColumn(idColumn());
        entity._id = id;
        return entity;
    }

    protected HashMap<String, Object> toValues(T model) {
        HashMap<String, Object> values = toContentValues(model);
        // With a negative _id the id is left out and SQLite assigns the rowid; a zero or positive
        // id is written explicitly.
        if (model._id >= 0) {
            values.put(idColumn(), model._id);
        }
        return values;
    }

    protected abstract String getTableName();

    protected abstract HashMap<String, Object> toContentValues(T model);

    protected abstract T readEntity(EntityCursor cursor);

    protected long insertRow(SQLiteDatabase db, String table, String nullColumnHack,
                             HashMap<String, Object> values) {
        // A null table or value map returns -1, the failure value that insert checks for.
        if (table == null || values == null) {
            return -1;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT");
        sql.append(" INTO ");
        sql.append(table);
        // Measure number of values.
        int length = 0;
        if (values != null && values.size() > 0) {
            length = values.size();
        }
        sql.append('(');

        Object[] bindArgs = null;
        if (length > 0) {
            bindArgs = new Object[length];
            int i = 0;
            // Column names and bind values come from the same keySet pass, so placeholder i
            // matches value i even though HashMap order is arbitrary. Example: {name=a, age=3}
            // might give INSERT INTO t(age,name) VALUES (?,?) bound to 3 then a.
            for (String colName : values.keySet()) {
                sql.append((i > 0) ? "," : "");
                sql.append(colName);
                bindArgs[i++] = values.get(colName);
            }
            sql.append(')');
            sql.append(" VALUES (");
            for (i = 0; i < length; i++) {
                sql.append((i > 0) ? ",?" : "?");
            }
        } else {
            sql.append(nullColumnHack + ") VALUES (NULL");
        }
        sql.append(')');

        SQLiteStatement insertStatement = db.compileStatement(sql.toString());
        try {
            if (bindArgs != null) {
                for (int i = 0, size = length; i < size; ++i) {
                    if (bindArgs[i] == null) {
                        insertStatement.bindNull(i + 1);
                    } else if (bindArgs[i] instanceof byte[]) {
                        insertStatement.bindBlob(i + 1, (byte[]) bindArgs[i]);
                    } else {
                        // Values other than null and byte[] are bound as their toString text, so
                        // numbers reach SQLite as text and depend on column affinity to be stored
                        // as numbers.
                        insertStatement.bindString(i + 1, bindArgs[i].toString());
                    }
                }
            }
            return insertStatement.executeInsert();
        } finally {
            insertStatement.close();
        }
    }

    protected boolean deleteRows(SQLiteDatabase db, String table, String whereClause,
                                 String[] whereArgs) {
        if (table == null) {
            return false;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("DELETE FROM ");
        sb.append(table);
        if (!TextUtils.isEmpty(whereClause)) {
            sb.append(" WHERE ");
            sb.append(whereClause);
        }

        // Arguments are bound by position, so whereArgs must match the ? placeholders in
        // whereClause in count and order.
        SQLiteStatement deleteStatement = db.compileStatement(sb.toString());
        try {
            if (whereArgs != null) {
                for (int i = 0; i < whereArgs.length; i++) {
                    if (whereArgs[i] == null) {
                        deleteStatement.bindNull(i + 1);
                    } else {
                        deleteStatement.bindString(i + 1, whereArgs[i].toString());
                    }
                }
            }
            deleteStatement.execute();
        } finally {
            deleteStatement.close();
        }

        // Returns true whenever the statement runs, even when no row matched.
        return true;
    }

}
