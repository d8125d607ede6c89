/*
 * Opens the single IM SQLite database, which starts with no tables; per-user tables are created
 * later on demand. createTable picks a schema from the table name's prefix: conversation_ names
 * get one conversation row per cid, and message_ names get one message row per unique mmsgid with
 * an autoincrement _id. It uses CREATE TABLE IF NOT EXISTS, so callers can run it before every
 * write. Any other name is ignored.
 */
package tv.miroro.athena.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.miroro.zues.utils.KasLog;
import tv.miroro.zues.utils.Utils;

/**
 * SQLite数据库管理
 *
 */
public class IMDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Version 1 with empty onCreate and onUpgrade, so raising the version drops nothing and
     * migrates nothing.
     */
    private static final String DATABASE_NAME = "chushouim4.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Package-private, so only code in this package, such as IMDatabaseManager, can open the
     * database.
     */
    IMDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 暂无默认建表
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 暂无升级操作
    }

    void createTable(SQLiteDatabase db, String table) {
        KasLog.debug("IMDbHelper","[onCreateTable] tableName="+table);
        // A null database or empty name returns before any SQL runs.
        if (db == null || Utils.isEmpty(table)) return;
        // The table name is concatenated straight into the SQL, so it must already be a valid
        // SQLite identifier.
        if (table.startsWith("conversation_")) {
            String builder = "CREATE TABLE IF NOT EXISTS " +
                    table +
                    "(cid TEXT PRIMARY KEY NOT NULL," +
                    "ctype TINYINT," +
                    "cimage TEXT," +
                    "cname TEXT," +
                    "cunread INTEGER," +
                    "csettings TINYINT," +
                    "cindex INTEGER," +
                    "cparent TEXT" +
                    ");";
            db.execSQL(builder);
        } else if (table.startsWith("message_")) {
            // mmsgid is UNIQUE, so an insert using CONFLICT_REPLACE swaps out an older row with
            // the same message id.
            String builder = "CREATE TABLE IF NOT EXISTS " +
                    table +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "mmsgid TEXT UNIQUE NOT NULL," +
                    "mchattype TINYINT," +
                    "mconversation TEXT," +
                    "mdirect TINYINT," +//direction of message
                    "mfrom TEXT," +
                    "mto TEXT," +
                    "mbodytype TINYINT," +
                    "mbody TEXT," +
                    "mtimestamp TEXT," +
                    "mlistened TINYINT," +
                    "misnew TINYINT," +
                    "mlocalid TEXT " +
                    ");";
            db.execSQL(builder);
        }
    }
}
