/*
 * A SQLiteOpenHelper whose onCreate and onUpgrade do nothing, so opening the database or changing
 * its version never creates, changes or drops tables. Subclasses create tables with createTable.
 * getTableNames reports which tables exist by reading the sqlite_master catalogue.
 */
package com.miroro.kasabtest.datebase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库基类: tables are created on demand by name (see createTable), not at database creation.
 */
public abstract class SQLite_Base extends SQLiteOpenHelper {

	public SQLite_Base(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract void createTable(SQLiteDatabase db, String name);

	public SQLiteDatabase getDatabase() {
		// Returns the helper's writable database; the helper opens it on first use and may create
		// the file.
		return getWritableDatabase();
	}

	public List<String> getTableNames(SQLiteDatabase db) {
		List<String> names = new ArrayList<>();
		// The type is passed as a bound argument. The result holds every table in the catalogue,
		// which can include internal ones such as android_metadata and sqlite_sequence.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			// Closed in finally, so the cursor is released even if reading a row throws.
			cursor.close();
		}
		// Empty when the database has no tables.
		return names;
	}
}
