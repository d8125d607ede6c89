/*
 * Wraps the push feedback DAO in a lazily created singleton. Inserts go through greenDAO, while
 * deletes by message id run raw SQL on the session's database. The SQL is built from the DAO's
 * table name and msgId column name. Both paths rely on PushDbManager, which opens the database the
 * first time it is used.
 */
package tv.miroro.poseidon.database;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.miroro.poseidon.database.gendao.PushFeedbackObjDao;

/**
 * @Description 推送数据库操作接口的实现
 */
public class PushDbImpl {

    /**
     * Double-checked locking: volatile makes sure other threads see a fully built instance once it
     * is non-null.
     */
    public static volatile PushDbImpl instance;
    private PushFeedbackObjDao dao;

    public static PushDbImpl getInstance() {
        if (instance == null) {
            synchronized (PushDbImpl.class) {
                if (instance == null) {
                    instance = new PushDbImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Caches the DAO from the first call. That first call creates PushDbManager, which opens the
     * database.
     */
    private PushFeedbackObjDao getDao() {
        if (dao == null) {
            dao = PushDbManager.getInstance().getDaoSession().getPushFeedbackObjDao();
        }
        return dao;
    }

    /**
     * 添加数据
     * @param obj
     * @return 大于-1,添加成功; 反之则失败
     */
    public long insert2(final PushFeedbackObj obj) {
        // Stays -1 when insert throws; otherwise it holds the row id returned by greenDAO.
        long id = -1;
        try {
            id = getDao().insert(obj);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return id;
    }

    /**
     * 根据消息id，删除数据库中的该条数据
     * @param msgId 消息id
     */
    public void deleteByMsgId(final String msgId) {
        try {
            // msgId is bound as a parameter instead of being concatenated into the SQL. Any error
            // is caught and not reported back to the caller.
            String sql = "delete from " + getDao().getTablename() + " where " + PushFeedbackObjDao.Properties.msgId.columnName + " = ?";
            PushDbManager.getInstance().getDaoSession().getDatabase().execSQL(sql, new Object[]{msgId});
        } catch (Exception e) {
        }
    }

}
