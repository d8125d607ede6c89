/*
 * Builds a session that holds one PushFeedbackObjDao. The DAO is configured from a copy of the
 * master's registered config, with an identity scope of the requested type, and is then registered
 * for PushFeedbackObj.
 */
package tv.miroro.poseidon.database.gendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import tv.miroro.poseidon.database.PushFeedbackObj;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pushFeedbackObjDaoConfig;
    private final PushFeedbackObjDao pushFeedbackObjDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // Cloned so each session gets its own identity scope instead of sharing state through the
        // master's config.
        pushFeedbackObjDaoConfig = daoConfigMap.get(PushFeedbackObjDao.class).clone();
        pushFeedbackObjDaoConfig.initIdentityScope(type);

        pushFeedbackObjDao = new PushFeedbackObjDao(pushFeedbackObjDaoConfig, this);

        registerDao(PushFeedbackObj.class, pushFeedbackObjDao);
    }

    public PushFeedbackObjDao getPushFeedbackObjDao() {
        return pushFeedbackObjDao;
    }

}
