/*
 * Opens the version-1 SQLite file that stores payloads through one process-wide instance. The
 * instance is built from the application context, so it does not keep an Activity alive.
 */
package jp.melvoza.game.android.purchase.payload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class PayloadDbHelper extends SQLiteOpenHelper {

    public static final String TAG = "PayloadDbHelper";
    private static final String DB_NAME = "AHGPurchaseCoin.db";
    private static final int DB_VERSION = 1;

    private static PayloadDbHelper instance;

	/**
	 * インスタンス作成
	 * @return PayloadDbHelper インスタンス
	 */
    static synchronized PayloadDbHelper getInstance(Context context) {
        if (instance == null) {
            final Context appContext = context.getApplicationContext();
            instance = new PayloadDbHelper(appContext);
        }

        return instance;
    }

    private PayloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
        createTable(db);
	}

	/**
	 * An upgrade only reruns the create statement, which leaves an existing table and its rows
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTable(db);
	}

    private void createTable(SQLiteDatabase db) {
        db.execSQL(PayloadDao.CREATE_TABLE);
    }
}
