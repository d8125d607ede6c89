/*
 * Opens a version-1 SQLite database whose onCreate and onUpgrade do nothing, so a table exists
 * only once createTable is called for it. The table name's prefix chooses the schema.
 */
package tv.miroro.play.ui.im.core

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import tv.miroro.zues.utils.KasLog
import tv.miroro.zues.utils.Utils

/**
 * v2的数据库
 *
 * */
class PlayDbHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DB_NAME = "gamamatev2.db"
        private const val DATABASE_VERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * 创建表
     *
     * @param db        database
     * @param tableName 表名
     */
    fun createTable(db: SQLiteDatabase?, tableName: String) {
        KasLog.debug("PlayDbHelper", "[onCreateTable] tableName=$tableName")
        // A null database or an empty name skips creation, as does a name with neither prefix. IF
        // NOT EXISTS makes repeat calls for the same table do nothing.
        if (db != null && !Utils.isEmpty(tableName)) {
            if (tableName.startsWith("conversation_")) {
                db.execSQL("CREATE TABLE IF NOT EXISTS $tableName(cid TEXT PRIMARY KEY NOT NULL,ctype TINYINT,cimage TEXT,cname TEXT,cunread INTEGER,csettings TINYINT,cindex INTEGER,cparent TEXT);")
            } else if (tableName.startsWith("message_")) {
                // The unique mmsgid column makes a second row with the same message id fail the
                // constraint, while _id is assigned automatically.
                db.execSQL("CREATE TABLE IF NOT EXISTS $tableName(_id INTEGER PRIMARY KEY AUTOINCREMENT,mmsgid TEXT UNIQUE NOT NULL,mchattype TINYINT,mconversation TEXT,mdirect TINYINT,mfrom TEXT,mto TEXT,mbodytype TINYINT,mbody TEXT,mtimestamp TEXT,mlistened TINYINT,misnew TINYINT,mlocalid TEXT );")
            }
        }

    }
}
