/*
 * Maps PushFeedbackObj to the PUSH_FEEDBACK_OBJ table for greenDAO, as four columns in a fixed
 * order with no primary key column. createTable defines the columns, readEntity reads a cursor row
 * from an offset, and bindValues fills statement parameters 1 to 4. All three must follow the
 * column order in Properties. The key methods return null or false because the key type is Void.
 */
package tv.miroro.poseidon.database.gendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import tv.miroro.poseidon.database.PushFeedbackObj;

/**
 * @Description 用户对推送消息的操作对应的dao对象类
 */
public class PushFeedbackObjDao extends AbstractDao<PushFeedbackObj, Void> {

    public static final String TABLENAME = "PUSH_FEEDBACK_OBJ";

    public static class Properties {
        /**
         * The first argument is the column position, which readEntity offsets and bindValues
         * indexes rely on. The last argument is the SQL column name, which deleteByMsgId reads.
         */
        public static final Property msgId = new Property(0, String.class, "msgId", false, "MSG_ID");
        public static final Property pushType = new Property(1, int.class, "pushType", false, "PUSH_TYPE");
        public static final Property time = new Property(2, long.class, "time", false, "TIME");
        public static final Property value = new Property(3, String.class, "value", false, "VALUE");
    };

    public PushFeedbackObjDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, as onCreate passes it, the statement fails if the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_FEEDBACK_OBJ\" (" +
                "\"MSG_ID\" TEXT," +
                "\"PUSH_TYPE\" INTEGER NOT NULL ," +
                "\"TIME\" INTEGER NOT NULL ," +
                "\"VALUE\" TEXT);");
    }

    @Override
    protected PushFeedbackObj readEntity(Cursor cursor, int offset) {
        PushFeedbackObj entity = new PushFeedbackObj();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, PushFeedbackObj entity, int offset) {
        // Only the text columns can be null, so only they are checked; the integer columns are NOT
        // NULL and read directly. For example, offset 0 reads MSG_ID at 0 and TIME at 2.
        entity.msgId = cursor.isNull(offset) ? null : cursor.getString(offset);
        entity.pushType = cursor.getInt(offset + 1);
        entity.time = cursor.getLong(offset + 2);
        entity.value = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }

    // The entity has no key column
    @Override
    protected Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, PushFeedbackObj entity) {
        // Clearing first stops a null msgId or value from keeping the previous row's binding, so
        // those fields are stored as NULL.
        stmt.clearBindings();
        if (entity.msgId != null) {
            stmt.bindString(1, entity.msgId);
        }
        stmt.bindLong(2, entity.pushType);
        stmt.bindLong(3, entity.time);
        if (entity.value != null) {
            stmt.bindString(4, entity.value);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PushFeedbackObj entity) {
        // Same binding as the DatabaseStatement form, for the platform statement type; the two
        // must change together.
        stmt.clearBindings();
        if (entity.msgId != null) {
            stmt.bindString(1, entity.msgId);
        }
        stmt.bindLong(2, entity.pushType);
        stmt.bindLong(3, entity.time);
        if (entity.value != null) {
            stmt.bindString(4, entity.value);
        }
    }

    @Override
    protected Void updateKeyAfterInsert(PushFeedbackObj entity, long rowId) {
        return null;
    }

    @Override
    public Void getKey(PushFeedbackObj entity) {
        return null;
    }

    @Override
    public boolean hasKey(PushFeedbackObj entity) {
        return false;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
