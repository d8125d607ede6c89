/*
 * Links the push feedback schema to greenDAO. It registers the single DAO class at schema version
 * 3 and creates its table when the helper first creates the database. It also builds sessions that
 * share the registered DAO configs. MyOpenHelper is the helper PushDbManager uses; its onCreate
 * creates tables without IF NOT EXISTS, since the database is new.
 */
package tv.miroro.poseidon.database.gendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to both the open helper and AbstractDaoMaster, so the two always agree on the
     * version.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates the tables of all daos. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        PushFeedbackObjDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration fills daoConfigMap, which DaoSession reads by class. A DAO not registered
        // here would make that lookup return null.
        registerDaoClass(PushFeedbackObjDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static class MyOpenHelper extends OpenHelper {
        public MyOpenHelper(Context context, String name) {
            super(context, name);
        }
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {

        protected DevOpenHelper() {
            super(null, null);
        }
    }

}
