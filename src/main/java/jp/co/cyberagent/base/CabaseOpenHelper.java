/*
 * Owns the single SQLite database holding three log tables, created together on first open and
 * rebuilt together on upgrade, and offers a helper that parses a JSON column with a fallback
 * value.
 */
package jp.co.cyberagent.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

import jp.co.cyberagent.base.async.Producer;
import jp.co.cyberagent.base.database.EntityCursor;
import jp.co.cyberagent.base.util.BLog;
import jp.co.cyberagent.base.util.JsonUtil;

class CabaseOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "af";


    private static CabaseOpenHelper instance;

    /**
     * Synchronized lazy singleton; it keeps the application context so no Activity is held by the
     * static field.
     */
    public static synchronized CabaseOpenHelper getInstance(Context context){
        if (instance == null) {
            instance = new CabaseOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private CabaseOpenHelper(Context context) {
        super(context, "Cabase.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BLog.v(TAG, "create table: %s", SysLogTable.SCHEMA);
        db.execSQL(SysLogTable.SCHEMA);

        BLog.v(TAG, "create table: %s", MineLogTable.SCHEMA);
        db.execSQL(MineLogTable.SCHEMA);

        BLog.v(TAG, "create table: %s", SimpleMineLogTable.SCHEMA);
        db.execSQL(SimpleMineLogTable.SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and recreates all three tables, so stored rows are discarded
        // rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS simple_mine_log");
        db.execSQL(SimpleMineLogTable.SCHEMA);

        db.execSQL("DROP TABLE IF EXISTS mine_logs");
        db.execSQL(MineLogTable.SCHEMA);

        db.execSQL("DROP TABLE IF EXISTS sys_logs");
        db.execSQL(SysLogTable.SCHEMA);
    }

    /**
     * Left empty so a lower schema version opens without error instead of the SQLiteOpenHelper
     * default, which throws on downgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Parses the column's JSON into cls; if parsing fails it logs the raw text and returns
     * whatever the producer supplies.
     */
    protected <T> T readCached(EntityCursor cursor, String column, Class<T> cls, Producer<T> producer) {
        String data = cursor.getStringByColumn(column);
        try {
            return JsonUtil.toObject(data, cls);
        } catch (IOException e) {
            BLog.w(TAG, "Failed to parse %s: %s", column, data);
            return producer.produce();
        }
    }
}
