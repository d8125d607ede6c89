/*
 * Opens the push.db SQLite database through the open helper and builds a greenDAO master and
 * session on it, then hands out that session through the singleton. The opening happens in the
 * constructor. So the first getInstance call does disk work and needs Utils.getContext to already
 * return a context.
 */
package tv.miroro.poseidon.database;

import android.database.sqlite.SQLiteDatabase;

import tv.miroro.poseidon.database.gendao.DaoMaster;
import tv.miroro.poseidon.database.gendao.DaoSession;
import tv.miroro.zues.utils.Utils;

public class PushDbManager {

    public static volatile PushDbManager instance;

    private final String dbName = "push.db";
    private SQLiteDatabase database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private DaoMaster.MyOpenHelper openHelper;

    public PushDbManager() {
        initDatabase();
    }

    public static PushDbManager getInstance() {
        if (instance == null) {
            synchronized (PushDbManager.class) {
                if (instance == null) {
                    instance = new PushDbManager();
                }
            }
        }
        return instance;
    }

    public void initDatabase() {
        openHelper = new DaoMaster.MyOpenHelper(Utils.getContext(), dbName);
        // Order matters: the writable database must exist before the master wraps it. The helper's
        // onCreate creates the tables when the file is first made.
        database = openHelper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
