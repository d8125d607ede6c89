/*
 * Lazily created shared gateway to abtest.db with two tables: abtest_info, one row of name,
 * version and context per module keyed by gmodule, and abtest_module, one row per module keyed by
 * uid with the whole module Java-serialized into the tags blob. Its constructor opens the database
 * with the context from KasABTestManager's config, so the first getInstance must come after
 * initialization. The query methods return null while their table does not exist yet, and
 * KasABTestCache creates the tables before writing.
 */
package com.miroro.kasabtest.datebase;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.miroro.kasabtest.bean.KasABTestInfo;
import com.miroro.kasabtest.module.KasABTestManager;
import com.miroro.kasabtest.module.KasABTestModule;

import java.util.ArrayList;

public class DBManager_ABModule extends DBManager_Base {

	private static DBManager_ABModule instance;

	/**
	 * Creates the instance on the first call and takes the class lock only while it is still null.
	 */
	public static DBManager_Base getInstance() {
		if (instance == null) {
			synchronized (DBManager_ABModule.class) {
				if (instance == null) {
					instance = new DBManager_ABModule();
				}
			}
		}
		return instance;
	}

	public DBManager_ABModule() {
		super();
		database = new SQLite_ABModule(KasABTestManager.getInstance().getConfig().getContext());
	}

	//查询ABtest Info基础信息
	public KasABTestInfo queryInfo(final String gModule) {
		if (database == null || "abtest_info" == null) {
			return null;
		}

		// Querying a table that does not exist would throw on a fresh database; the caller gets
		// null instead, the same as for an unknown module.
		if (!hasTable("abtest_info")) {
			return null;
		}

		final String sql = "gmodule=?";
		Cursor cursor = database.getReadableDatabase().query("abtest_info", null, sql, new String[] { gModule }, null, null, null);
		KasABTestInfo moduleInfo = null;
		if (cursor != null && cursor.moveToFirst()) {
			// Only the three stored columns are filled; code and message keep their defaults of -1
			// and the unknown-error text.
			moduleInfo = new KasABTestInfo();
			moduleInfo.module = cursor.getString(cursor.getColumnIndex("gmodule"));
			moduleInfo.version = cursor.getString(cursor.getColumnIndex("gversion"));
			moduleInfo.context = cursor.getString(cursor.getColumnIndex("context"));
		}
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		return moduleInfo;
	}

	public synchronized void insertInfo(final KasABTestInfo moduleInfo) {
		if (moduleInfo == null) {
			return;
		}
		database.getReadableDatabase().beginTransaction();
		ContentValues values = new ContentValues();
		values.put("gmodule", moduleInfo.module);
		values.put("gversion", moduleInfo.version);
		values.put("context", moduleInfo.context);
		// A row with an existing gmodule is rejected by the primary key, which is why
		// KasABTestCache.saveInfo checks queryInfo first.
		database.getReadableDatabase().insert("abtest_info", null, values);
		database.getReadableDatabase().setTransactionSuccessful();
		database.getReadableDatabase().endTransaction();
	}

	public synchronized void updateInfo(final KasABTestInfo moduleInfo) {
		if (moduleInfo == null) {
			return;
		}
		database.getReadableDatabase().beginTransaction();
		ContentValues values = new ContentValues();
		values.put("gmodule", moduleInfo.module);
		values.put("gversion", moduleInfo.version);
		values.put("context", moduleInfo.context);

		database.getReadableDatabase().update("abtest_info", values, "gmodule=?", new String[] { moduleInfo.module });
		database.getReadableDatabase().setTransactionSuccessful();
		database.getReadableDatabase().endTransaction();
	}

	public ArrayList<KasABTestModule> queryModules() {
		if (database == null || "abtest_module" == null)
			return null;

		if (!hasTable("abtest_module")) {
			return null;
		}

		Cursor cursor = database.getReadableDatabase().query("abtest_module", null, null, null, null, null, null);
		ArrayList<KasABTestModule> list = null;
		if (cursor != null && cursor.moveToFirst()) {
			list = new ArrayList<KasABTestModule>();
			do {
				try {
					int index = cursor.getColumnIndexOrThrow("tags");
					// A row whose blob is null or cannot be read is skipped: continue in a
					// do-while jumps to moveToNext, and any exception, including a failed cast, is
					// caught below.
					final Object obj = (KasABTestModule) deserialize(cursor.getBlob(index));
					if (obj == null) {
						continue;
					}
					final KasABTestModule module = (KasABTestModule) obj;
					// Rows with an empty value are dropped, matching the rule
					// KasABTestCache.addModule applies before caching.
					if (!TextUtils.isEmpty(module.getValue()))
						list.add(module);
				} catch (final Exception e) {
				}
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		return list;
	}

	public synchronized void insertModule(final KasABTestModule module) {
		if (module == null) {
			return;
		}
		database.getReadableDatabase().beginTransaction();
		ContentValues values = new ContentValues();
		values.put("uid", module.getUid());
		values.put("tags", serialize(module));
		database.getReadableDatabase().insert("abtest_module", null, values);
		database.getReadableDatabase().setTransactionSuccessful();
		database.getReadableDatabase().endTransaction();
	}

	public synchronized void deleteModule(final KasABTestModule module) {
		if (!hasTable("abtest_module")) {
			return;
		}
		// Relies on the caller for a non-null module, as KasABTestCache.removeModule checks before
		// calling.
		database.getReadableDatabase().delete("abtest_module", "uid=?", new String[] { module.getUid() });
	}

}
