/*
 * Opens the tracker's SQLite file and builds its one session table; Android's SQLiteOpenHelper
 * calls onCreate when the file is new and onUpgrade when DB_VERSION exceeds the stored version.
 */
package com.galbetro.mea.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tracker's database: the one session table that MTrackerDao reads and writes.
 */
public class MTrackerSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mtracker.db";
	private static final int DB_VERSION = 1;

	public MTrackerSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE session (id INTEGER PRIMARY KEY AUTOINCREMENT, executeDay TEXT, callDate TEXT, "
				+ "callType TEXT, playtime INTEGER, registrationID TEXT, registeredVersion INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table with every stored row, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS session;");
		onCreate(db);
	}
}
