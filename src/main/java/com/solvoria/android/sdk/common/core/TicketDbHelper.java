/*
 * Opens the SQLite file "SolvoriaTicket.db" at version 1 through a single static instance built on
 * the application context. On first open it creates the SSO and per-user ticket tables; onUpgrade
 * just reruns onCreate.
 */
package com.solvoria.android.sdk.common.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TicketDbHelper extends SQLiteOpenHelper {
	private static TicketDbHelper instance;

	private TicketDbHelper(Context context) {
		super(context, "SolvoriaTicket.db", null, 1);
	}

	/**
	 * Synchronized so two threads cannot build two helpers; later calls ignore the context they
	 * pass.
	 */
	static synchronized TicketDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new TicketDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SsoTicketDao.createTableSql);
		db.execSQL(TicketDao.createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
