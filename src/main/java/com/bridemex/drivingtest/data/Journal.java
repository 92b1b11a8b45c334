/*
 * Thin wrapper over the open SQLite database; callers must close each cursor that query returns.
 */
package com.bridemex.drivingtest.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Journal {
	private final SQLiteDatabase db;

	Journal(SQLiteDatabase db) {
		this.db = db;
	}

	public void execSql(String sql) {
		db.execSQL(sql);
	}

	public void execSql(String sql, Object[] args) {
		db.execSQL(sql, args);
	}

	public Cursor query(String sql, String... args) {
		return db.rawQuery(sql, args);
	}
}
