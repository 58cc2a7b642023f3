/*
 * Provides a generic SQLite data access base: a subclass names its table and converts between its
 * entity type, a SimpleCursor row and a column-to-value map, and this class builds and runs the
 * SQL. Each public write opens the writable database from the shared SQLiteOpenHelper, begins a
 * transaction and calls an exec...NoTransaction helper. That helper writes the statement text with
 * one ? per value, binds the values and executes it. The transaction is marked successful only
 * when no exception occurred, so a failure is rolled back by endTransaction. Reads build SELECT
 * text, walk the cursor and turn each row into an entity through toEntityInternal, which also
 * copies the row id into the entity.
 */
package com.solvoria.android.sdk.common.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DAOクラス
 */
public abstract class AbstractDao<T extends AbstractEntity> {

    /** ログ用タグ */
    public static final String TAG = "AbstractDao";

    /**
     * Key column name; createTable declares it as INTEGER PRIMARY KEY NOT NULL, and
     * getPrimaryKeyName returns it unless a subclass overrides that method.
     */
    protected static final String ID = "_id";

    /** デバックフラグ */
    public static final boolean DEBUG = true;

    /** SQLiteOpenHelper */
    protected final SQLiteOpenHelper mSQLiteOpenHelper;

    /**
     * コンストラクタ
     *
     * @param sqLiteOpenHelper SQLiteOpenHelper
     */
    public AbstractDao(SQLiteOpenHelper sqLiteOpenHelper) {
        // The helper is the only state shared by the methods; every read and write asks it for a
        // writable database.
        mSQLiteOpenHelper = sqLiteOpenHelper;
    }

    /**
     * テーブルのクリエイトSQL作成
     *
     * @param name      テーブル名
     * @param keysValue キーセット
     * @return クリエイトSQL
     */
    protected static String createTable(String name, String keysValue) {
        // keysValue must hold at least one column definition, because a comma is written after the
        // key column, e.g. ("log", "msg TEXT") gives "CREATE TABLE IF NOT EXISTS log(_id INTEGER
        // PRIMARY KEY NOT NULL,msg TEXT)".
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("CREATE TABLE IF NOT EXISTS ").append(name).append("(");
        sbQuery.append(ID + " INTEGER PRIMARY KEY NOT NULL,");
        sbQuery.append(keysValue);
        sbQuery.append(")");
        return sbQuery.toString();
    }

    /**
     * プライマリキーの取得
     *
     * @return プライマリキー
     */
    protected String getPrimaryKeyName() {
        // The key named here is used by the id-based update, delete, selectById and descending
        // selectAll, and by the id copying in toEntityInternal and toMapInternal.
        return ID;
    }

    /**
     * テーブル名取得
     *
     * @return テーブル名
     */
    protected abstract String getTableName();

    /**
     * CursorをEntityへ変換
     *
     * @param cursor cursor
     * @return Entity
     */
    protected abstract T toEntity(SimpleCursor cursor);

    /**
     * EntityをMapに変換する
     *
     * @param data 変換するEntity
     * @return カラム名と値のMap
     */
    protected abstract HashMap<String, Object> toMap(T data);

    /**
     * Delete実行抽象化
     *
     * @param db          SQLiteDatabase
     * @param table       テーブル名
     * @param whereClause WHERE句
     * @param whereArgs   WHEREの引数
     * @return 成功すればTRUE
     */
    protected boolean execDeleteNoTransaction(SQLiteDatabase db, String table,
                                              String whereClause, String[] whereArgs) {
        // A null table returns false without touching the database; the callers in this class pass
        // getTableName().
        if (table == null) {
            return false;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(table);

        // A null or empty clause leaves the WHERE out, so every row is deleted; deleteAll relies
        // on this.
        if (!TextUtils.isEmpty(whereClause)) {
            sql.append(" WHERE ").append(whereClause);
        }

        SQLiteStatement statement = db.compileStatement(sql.toString());

        try {
            // Placeholders are 1-based, so argument i binds to position i+1; every non-null
            // argument is bound as text.
            if (whereArgs != null) {
                for (int i = 0; i < whereArgs.length; i++) {
                    if (whereArgs[i] == null) {
                        statement.bindNull(i + 1);
                    } else {
                        statement.bindString(i + 1, whereArgs[i].toString());
                    }
                }
            }
            // The result is true whenever execute does not throw, whether or not any row was
            // deleted.
            statement.execute();
        } finally {
            statement.close();
        }
        return true;
    }

    /**
     * Insert実行抽象化
     *
     * @param db             SQLiteDatabase
     * @param table          テーブル名
     * @param nullColumnHack NULLカラム
     * @param list           挿入する値
     * @return ID
     */
    protected long execInsertNoTransaction(SQLiteDatabase db,
                                           String table,
                                           String nullColumnHack,
                                           HashMap<String, Object> list) {
        // A null table or map yields -1, the same value insert and the list insert treat as
        // failure.
        if (table == null || list == null) {
            return -1;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT");
        sql.append(" INTO ");
        sql.append(table);
        sql.append('(');

        Object[] bindArgs = null;
        int size = (list != null && list.size() > 0) ? list.size() : 0;
        if (size > 0) {
            bindArgs = new Object[size];
            int i = 0;
            // Column names and bind values come from the same keySet pass, so the i-th column
            // always pairs with the i-th ? even though HashMap order varies; {name="a", _id=5} may
            // give "INSERT INTO t(name,_id) VALUES (?,?)".
            for (String colName : list.keySet()) {
                sql.append((i > 0) ? "," : "");
                sql.append(colName);
                bindArgs[i++] = list.get(colName);
            }
            sql.append(')');
            sql.append(" VALUES (");
            for (i = 0; i < size; i++) {
                sql.append((i > 0) ? ",?" : "?");
            }
        } else {
            // With an empty map the statement becomes "INSERT INTO t(<nullColumnHack>) VALUES
            // (NULL)"; string concatenation turns a null hack into the text null.
            sql.append(nullColumnHack + ") VALUES (NULL");
        }
        sql.append(')');

        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            if (bindArgs != null) {
                for (int i = 0; i < size; i++) {
                    // Binding rules: null binds NULL, byte[] binds a BLOB, and any other object
                    // binds its toString() text, so Long 5 binds "5" and Boolean true binds
                    // "true".
                    if (bindArgs[i] == null) {
                        statement.bindNull(i + 1);
                    } else {
                        if (bindArgs[i] instanceof byte[]) {
                            statement.bindBlob(i + 1, (byte[]) bindArgs[i]);
                        } else {
                            statement.bindString(i + 1, bindArgs[i].toString());
                        }
                    }
                }
            }
            // executeInsert returns the new row id, or -1 on failure; the finally block closes the
            // statement on both paths.
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    /**
     * Replace実行抽象化
     *
     * @param db             SQLiteDatabase
     * @param table          テーブル名
     * @param nullColumnHack NULLカラム
     * @param valuesList     値セット
     * @return 成功すればTRUE
     */
    protected boolean execReplaceNoTransaction(SQLiteDatabase db,
                                               String table,
                                               String nullColumnHack,
                                               HashMap<String, Object> valuesList) {
        // Builds the same text and bindings as the insert helper, but with REPLACE, which deletes
        // a row that conflicts on a unique key such as _id before inserting the new one.
        if (table == null || valuesList == null) {
            return false;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("REPLACE");
        sql.append(" INTO ");
        sql.append(table);
        sql.append('(');

        Object[] bindArgs = null;
        int size = (valuesList != null && valuesList.size() > 0) ? valuesList.size() : 0;
        if (size > 0) {
            bindArgs = new Object[size];
            int i = 0;
            for (String colName : valuesList.keySet()) {
                sql.append((i > 0) ? "," : "");
                sql.append(colName);
                bindArgs[i++] = valuesList.get(colName);
            }
            sql.append(')');
            sql.append(" VALUES (");
            for (i = 0; i < size; i++) {
                sql.append((i > 0) ? ",?" : "?");
            }
        } else {
            sql.append(nullColumnHack + ") VALUES (NULL");
        }
        sql.append(')');

        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            if (bindArgs != null) {
                for (int i = 0; i < size; i++) {
                    if (bindArgs[i] == null) {
                        statement.bindNull(i + 1);
                    } else {
                        if (bindArgs[i] instanceof byte[]) {
                            statement.bindBlob(i + 1, (byte[]) bindArgs[i]);
                        } else {
                            statement.bindString(i + 1, bindArgs[i].toString());
                        }
                    }
                }
            }
            // Returns true whenever execute does not throw; no row id is reported back.
            statement.execute();
        } finally {
            statement.close();
        }
        return true;
    }

    /**
     * Update実行抽象化
     *
     * @param db          SQLiteDatabase
     * @param table       テーブル名
     * @param valuesList  値セット
     * @param whereClause WHERE句
     * @param whereArgs   WHEREの引数
     * @return 成功すればTRUE
     */
    protected boolean execUpdateNoTransaction(SQLiteDatabase db,
                                              String table,
                                              HashMap<String, Object> valuesList,
                                              String whereClause,
                                              String[] whereArgs) {
        // A null table or map returns false before any SQL is built.
        if (table == null || valuesList == null) {
            return false;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ");
        sql.append(table);
        sql.append(" SET ");

        Object[] bindArgs = null;
        int size = (valuesList != null && valuesList.size() > 0) ? valuesList.size() : 0;
        // SET placeholders come before WHERE placeholders in the text, so the values fill the
        // first slots and the where arguments follow; map {a, b} with whereArgs {"7"} gives
        // valueSize 3 and bindArgs [a, b, "7"] for "UPDATE t SET a=?,b=? WHERE _id = ?".
        int whereArgsSize = (whereArgs == null) ? 0 : whereArgs.length;
        int valueSize = size + whereArgsSize;
        // With an empty map nothing is written after SET and nothing is bound; the WHERE clause is
        // appended only inside this branch.
        if (size > 0) {
            bindArgs = new Object[valueSize];
            int i = 0;
            for (String colName : valuesList.keySet()) {
                sql.append((i > 0) ? "," : "");
                sql.append(colName);
                sql.append("=?");
                bindArgs[i++] = valuesList.get(colName);
            }
            if (whereArgs != null) {
                for (i = size; i < valueSize; i++) {
                    bindArgs[i] = whereArgs[i - size];
                }
            }
            if (!TextUtils.isEmpty(whereClause)) {
                sql.append(" WHERE ");
                sql.append(whereClause);
            }
        }

        SQLiteStatement statement = db.compileStatement(sql.toString());
        try {
            if (bindArgs != null) {
                for (int i = 0; i < valueSize; i++) {
                    if (bindArgs[i] == null) {
                        statement.bindNull(i + 1);
                    } else {
                        if (bindArgs[i] instanceof byte[]) {
                            statement.bindBlob(i + 1, (byte[]) bindArgs[i]);
                        } else {
                            statement.bindString(i + 1, bindArgs[i].toString());
                        }
                    }
                }
            }
            // Returns true whenever execute does not throw, even if the where clause matched no
            // row.
            statement.execute();
        } finally {
            statement.close();
        }
        return true;
    }

    /**
     * Returns every row matching where, with whereArgs bound by rawQuery; the list is never null,
     * and on SQLException it holds the rows read before the error.
     */
    protected List<T> select(String where, String[] whereArgs) {

        List<T> result = new ArrayList<T>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * ");
        sql.append("FROM ").append(getTableName());
        if (!TextUtils.isEmpty(where)) {
            sql.append(" WHERE ").append(where);
        }

        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), whereArgs);
            // moveToFirst is false for an empty result, so the loop is skipped and an empty list
            // is returned.
            boolean isFirst = cursor.moveToFirst();
            while (isFirst) {
                // A new SimpleCursor wraps the same cursor for each row, and the entity is built
                // from the current row before the cursor moves on.
                result.add(toEntityInternal(new SimpleCursor(cursor)));
                isFirst = cursor.moveToNext();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;

    }

    /**
     * The subclass fills the entity from its columns, and the key column is then copied in, so a
     * row with _id 12 yields an entity whose _id is 12 without toEntity reading it.
     */
    protected T toEntityInternal(SimpleCursor cursor) {
        T entitiy = toEntity(cursor);
        entitiy._id = cursor.getLong(getPrimaryKeyName());
        return entitiy;
    }

    /**
     * The key is added only when _id is zero or more, so a new entity keeps -1 and SQLite assigns
     * the id, while a stored entity carries its id and a replace hits the existing row.
     */
    protected HashMap<String, Object> toMapInternal(T entity) {
        HashMap<String, Object> map = toMap(entity);
        if (entity._id >= 0) {
            map.put(getPrimaryKeyName(), entity._id);
        }
        return map;
    }

    /**
     * Insert
     *
     * @param entity 挿入対象
     * @return 挿入したID、失敗時は-1
     */
    public long insert(T entity) {
        // Stays -1 if the map conversion or the insert throws.
        long result = -1;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            HashMap<String, Object> valuesList = toMapInternal(entity);
            result = execInsertNoTransaction(db, getTableName(), null, valuesList);
            // Writes the id SQLite assigned back into the caller's entity.
            if (result >= 0) {
                entity._id = result;
            }
            // Reached only without an exception; otherwise endTransaction rolls the insert back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    /**
     * Replace
     *
     * @param entity 更新対象
     * @return Replace成功すればTRUE ない場合は新規Insert
     */
    public boolean replace(T entity) {
        boolean success = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            HashMap<String, Object> valuesList = toMapInternal(entity);
            // The statement is built with no null-column hack, so the entity's map must not be
            // empty.
            success = execReplaceNoTransaction(db, getTableName(), null, valuesList);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * Updateメソッド
     *
     * @param entity 更新対象
     * @return Update成功すればTRUE
     */
    public boolean update(T entity) {
        // Matches on the entity's _id; an entity still holding -1 matches no row, yet the call
        // still returns true.
        return update(entity, getPrimaryKeyName() + " = ? ",
                new String[]{Long.toString(entity._id)});
    }

    /**
     * Update
     *
     * @param entity      更新対象
     * @param where       WHERE句
     * @param whereValues WHERE句の値
     * @return Update成功すればTRUE
     */
    protected boolean update(T entity, String where, String[] whereValues) {
        boolean success = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Uses toMap rather than toMapInternal, so the key column is never in the SET list;
            // the row is chosen only by where.
            HashMap<String, Object> valuesList = toMap(entity);
            success = execUpdateNoTransaction(db,
                    getTableName(),
                    valuesList,
                    where,
                    whereValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return success;
    }

    /**
     * 削除
     *
     * @param where      WHERE句
     * @param whereValue WHERE句の値
     * @return 成功すればTRUE
     */
    protected boolean delete(String where, String[] whereValue) {
        // Stays false when the delete throws; the exception is printed and the transaction is
        // rolled back.
        boolean success = false;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            success = execDeleteNoTransaction(db,
                    getTableName(),
                    where,
                    whereValue);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return success;
    }

    public List<T> selectAll() {
        return selectAll(null);
    }

    public List<T> selectAll(boolean asc) {
        // true adds no ORDER BY, which leaves the order to SQLite; false gives "SELECT * FROM t
        // ORDER BY _id DESC".
        return selectAll(asc ? null : "ORDER BY " + getPrimaryKeyName() + " DESC");
    }

    public List<T> selectAll(int max) {
        // max 10 gives "SELECT * FROM t  LIMIT 10"; SQLite treats a negative limit as no limit.
        return selectAll(" LIMIT " + max);
    }

    /**
     * The suffix is appended raw after the table name, so it must be a complete clause such as
     * ORDER BY or LIMIT.
     */
    protected List<T> selectAll(String suffix) {
        List<T> result = new ArrayList<T>();

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * ");
        sql.append("FROM ").append(getTableName());
        if (!TextUtils.isEmpty(suffix)) {
            sql.append(" ").append(suffix);
        }

        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), null);
            boolean isFirst = cursor.moveToFirst();
            while (isFirst) {
                result.add(toEntityInternal(new SimpleCursor(cursor)));
                isFirst = cursor.moveToNext();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 全削除
     *
     * @return 成功すればTRUE
     */
    public boolean deleteAll() {
        // An empty where omits the WHERE clause and the empty array binds nothing, so every row is
        // deleted.
        return delete("", new String[0]);
    }

    public boolean delete(long id) {
        return delete(getPrimaryKeyName() + " = ? ", new String[]{Long.toString(id)});
    }

    public boolean delete(T entity) {
        return delete(getPrimaryKeyName() + " = ? ",
                new String[]{Long.toString(entity._id)});
    }

    /**
     * The id is written into the SQL as a number literal; the first matching row is returned, or
     * null when none matches or the query fails.
     */
    public T selectById(long id) {

        T result = null;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * ");
        sql.append("FROM ").append(getTableName());
        sql.append(" WHERE ").append(getPrimaryKeyName()).append("=").append(id);

        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), null);
            boolean isFirst = cursor.moveToFirst();
            if (isFirst) {
                result = toEntityInternal(new SimpleCursor(cursor));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 件数取得
     *
     * @return 条件に合うレコード数
     */
    protected long selectCount(String where, String[] whereValue) {

        // Stays 0 when the query throws or returns no row; count(*) otherwise yields exactly one
        // row.
        long count = 0;

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT count(*) ");
        sql.append("FROM ").append(getTableName());
        if (!TextUtils.isEmpty(where)) {
            sql.append(" WHERE ").append(where);
        }

        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql.toString(), whereValue);
            boolean isFirst = cursor.moveToFirst();
            if (isFirst) {
                count = cursor.getLong(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * 全レコード数取得
     *
     * @return 全レコード数
     */
    public long selectCount() {
        return selectCount(null, null);
    }

    /**
     * All inserts share one transaction; the count covers rows that got an id of zero or more. Any
     * exception returns -1 and rolls back the whole batch, but entities inserted before the
     * failure keep their new _id in memory.
     */
    public int insert(List<T> models) {
        int insertSize = 0;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T entity : models) {
                HashMap<String, Object> valuesList = toMapInternal(entity);
                long id = execInsertNoTransaction(db, getTableName(), null, valuesList);
                if (id >= 0) {
                    entity._id = id;
                    insertSize++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            insertSize = -1;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return insertSize;
    }

    /**
     * Updates each entity by its _id in one transaction and counts the calls that returned true;
     * any exception returns -1 and rolls back every update.
     */
    public int update(List<T> models) {
        int updateSize = 0;
        final String where = getPrimaryKeyName() + "=?";
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T entity : models) {
                HashMap<String, Object> valuesList = toMap(entity);
                if (execUpdateNoTransaction(db, getTableName(), valuesList, where, new String[]{Long.toString(entity._id)})) {
                    updateSize++;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updateSize = -1;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return updateSize;
    }

    /**
     * Replaces each entity in one transaction, including its _id when zero or more; any exception
     * returns -1 and rolls back the batch.
     */
    public int replace(List<T> models) {
        int updateSize = 0;
        SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T entity : models) {
                HashMap<String, Object> valuesList = toMapInternal(entity);
                if (execReplaceNoTransaction(db, getTableName(), null, valuesList)) {
                    updateSize++;
                }

            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            updateSize = -1;
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return updateSize;
    }

}
