/*
 * A base data-access class that gives every table it builds an _id key plus insert_date and
 * update_date text columns, and manages those columns itself. Subclasses supply the table name,
 * key name and the mapping to and from their own fields (toMap, toEntity). This class wraps that
 * mapping to stamp the current time on writes and to read the key and both dates back on reads.
 * Each batch write runs in one transaction. Every formatting call shares one static formatter,
 * locked on each use.
 */
package com.solvoria.android.sdk.common.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class BaseDateDao<T extends BaseDateEntity> extends AbstractDao<T> {

	public static final boolean DEBUG = true;
	public static final String TAG = BaseDateDao.class.getSimpleName();

	protected static final String INSERT_DATE = "insert_date";
	protected static final String UPDATE_DATE = "update_date";

	/**
	 * SimpleDateFormat is not thread-safe, so every use of this shared instance is wrapped in
	 * synchronized on it. The pattern gives fixed-width digit strings, so sorting the TEXT columns
	 * also sorts them by time.
	 */
	protected static final DateFormat mDateFormat = new SimpleDateFormat(
			BaseDateEntity.DB_DATE_FORMAT, Locale.getDefault());

	public BaseDateDao(SQLiteOpenHelper sqLiteOpenHelper) {
		super(sqLiteOpenHelper);
	}

	/**
	 * The caller's schema is placed between _id and the date columns as written, so it must be
	 * non-empty column definitions with no trailing comma. For example, ("item", "name TEXT")
	 * gives "CREATE TABLE IF NOT EXISTS item(_id INTEGER PRIMARY KEY NOT NULL,name
	 * TEXT,update_date TEXT,insert_date TEXT)".
	 */
	protected static String createTable(String tableName, String schema) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(tableName);
		sb.append("(");
		sb.append("_id");
		sb.append(" INTEGER PRIMARY KEY");
		sb.append(" NOT NULL,");
		sb.append(schema);
		sb.append(",");
		sb.append(UPDATE_DATE);
		sb.append(" TEXT,");
		sb.append(INSERT_DATE);
		sb.append(" TEXT)");
		return sb.toString();
	}

	protected String formatDate(Date date) {
		synchronized (mDateFormat) {
			return mDateFormat.format(date);
		}
	}

	protected String getNow() {
		synchronized (mDateFormat) {
			return mDateFormat.format(new Date());
		}
	}

	@Override
	public int insert(List<T> entityList) {
		int numOfInsert = 0;
		String now = getNow();
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (T entity : entityList) {
				HashMap<String, Object> fieldHash = toMap(entity);
				// A negative _id leaves the key out so the database assigns one. A zero or
				// positive id is written as given.
				if (entity._id >= 0) {
					fieldHash.put(getPrimaryKeyName(), entity._id);
				}
				fieldHash.put(UPDATE_DATE, now);
				fieldHash.put(INSERT_DATE, now);
				long result = execInsertNoTransaction(db, getTableName(), null,
						fieldHash);
				if (result >= 0) {
					// The new row id is written back into the caller's entity.
					entity._id = result;
					numOfInsert++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			db.endTransaction();
		}
		return numOfInsert;
	}

	/**
	 * The "update_date ASC" or "update_date DESC" string is handed to selectAll as its ordering.
	 */
	public List<T> selectAllOrderByUpdateDate(boolean ascending) {
		StringBuilder sb = new StringBuilder();
		sb.append(UPDATE_DATE);
		sb.append(ascending ? " ASC" : " DESC");
		return selectAll(sb.toString());
	}

	/**
	 * Returns null when the table is empty or the query throws SQLException. Otherwise it returns
	 * the row with the greatest update_date.
	 */
	public T selectLastUpdated() {
		T entity = null;

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * ");
		sb.append("FROM ");
		sb.append(getTableName());
		sb.append(" ORDER BY ");
		sb.append(UPDATE_DATE);
		sb.append(" DESC ");
		sb.append("LIMIT 1 ");

		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sb.toString(), null);
			if (cursor.moveToFirst()) {
				SimpleCursor simpleCursor = new SimpleCursor(cursor);
				entity = toEntity(simpleCursor);
				// toEntity fills only the subclass fields, so the key and both dates are copied
				// here, the same way toEntityInternal does.
				entity._id = simpleCursor.getLong(getPrimaryKeyName());
				entity.insert_date = simpleCursor.getString(INSERT_DATE);
				entity.update_date = simpleCursor.getString(UPDATE_DATE);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entity;
	}

	@Override
	protected T toEntityInternal(SimpleCursor cursor) {
		T entity = toEntity(cursor);
		entity._id = cursor.getLong(getPrimaryKeyName());
		entity.insert_date = cursor.getString(INSERT_DATE);
		entity.update_date = cursor.getString(UPDATE_DATE);
		return entity;
	}

	@Override
	protected HashMap<String, Object> toMapInternal(T entity) {
		String now = getNow();
		HashMap<String, Object> fieldHash = toMap(entity);
		if (entity._id >= 0) {
			fieldHash.put(getPrimaryKeyName(), entity._id);
		}
		fieldHash.put(UPDATE_DATE, now);
		fieldHash.put(INSERT_DATE, now);
		return fieldHash;
	}

	@Override
	protected boolean update(T entity, String whereClause, String[] whereArgs) {
		boolean result = false;
		String now = getNow();
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			HashMap<String, Object> fieldHash = toMap(entity);
			fieldHash.put(UPDATE_DATE, now);
			result = execUpdateNoTransaction(db, getTableName(), fieldHash,
					whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	@Override
	public int update(List<T> entityList) {
		int numOfUpdate = 0;
		String now = getNow();
		String whereClause = getPrimaryKeyName() + "=?";
		SQLiteDatabase db = mSQLiteOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (T entity : entityList) {
				HashMap<String, Object> fieldHash = toMap(entity);
				fieldHash.put(UPDATE_DATE, now);
				boolean result = execUpdateNoTransaction(db, getTableName(),
						fieldHash, whereClause,
						new String[] { Long.toString(entity._id) });
				if (result) {
					numOfUpdate++;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			db.endTransaction();
		}
		return numOfUpdate;
	}
}
