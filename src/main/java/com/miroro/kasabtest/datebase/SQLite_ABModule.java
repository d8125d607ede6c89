/*
 * Opens the local abtest.db at schema version 1 and creates its two tables on request, choosing
 * the schema from the table name; IF NOT EXISTS makes repeated creation harmless.
 */
package com.miroro.kasabtest.datebase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地缓存数据库
 */
public class SQLite_ABModule extends SQLite_Base {
	//模块表
	public static class Table_Module {
	}

	//基础信息表
	public static class Table_INFO {
	}

	public SQLite_ABModule(Context context) {
		super(context, "abtest.db", null, 1);
	}

	@Override
	void createTable(final SQLiteDatabase db, String name) {
		if (db == null || name == null) {
			return;
		}
		// Matched with contains, so a name holding neither table name creates nothing.
		if (name.contains("abtest_module")) {
			final StringBuilder builder = new StringBuilder();
			// uid is the primary key, so a second insert of the same module is rejected.
			builder.append("CREATE  TABLE IF NOT EXISTS ").append(name).append("(").append("uid").append(" VARCHAR(40) PRIMARY KEY,").append("tags").append(" BLOB").append(")");
			db.execSQL(builder.toString());
		} else if (name.contains("abtest_info")) {
			final StringBuilder builder = new StringBuilder();
			builder.append("CREATE  TABLE IF NOT EXISTS ").append(name).append("(").append("gmodule").append(" VARCHAR(10) PRIMARY KEY,")
					.append("gversion").append(" VARCHAR(10),")
					.append("context").append(" VARCHAR(40)").append(")");
			db.execSQL(builder.toString());
		}
	}

}
