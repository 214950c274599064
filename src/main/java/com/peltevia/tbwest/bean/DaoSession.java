/*
 * Builds one DAO for each of the three entities from the configs DaoMaster registered and exposes
 * them through getters. Each config is cloned before its identity scope is set, so the master's
 * shared map keeps no scope and separate sessions do not share cached entities. registerDao maps
 * each entity class to its DAO, which lets AbstractDaoSession's generic methods find the right DAO
 * from an object's class.
 */
package com.peltevia.tbwest.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding one DAO per entity, each with its own copy of the DaoConfig and identity scope.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig adXmlBeanDaoConfig;
    private final DaoConfig couponBeanDaoConfig;
    private final DaoConfig userAccountInfoDaoConfig;

    private final AdXmlBeanDao adXmlBeanDao;
    private final CouponBeanDao couponBeanDao;
    private final UserAccountInfoDao userAccountInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null for a class DaoMaster did not register, and the clone call then throws
        // NullPointerException.
        adXmlBeanDaoConfig = daoConfigMap.get(AdXmlBeanDao.class).clone();
        adXmlBeanDaoConfig.initIdentityScope(type);

        couponBeanDaoConfig = daoConfigMap.get(CouponBeanDao.class).clone();
        couponBeanDaoConfig.initIdentityScope(type);

        userAccountInfoDaoConfig = daoConfigMap.get(UserAccountInfoDao.class).clone();
        userAccountInfoDaoConfig.initIdentityScope(type);

        // Each DAO receives this session, tying it to the session's identity scope.
        adXmlBeanDao = new AdXmlBeanDao(adXmlBeanDaoConfig, this);
        couponBeanDao = new CouponBeanDao(couponBeanDaoConfig, this);
        userAccountInfoDao = new UserAccountInfoDao(userAccountInfoDaoConfig, this);

        // Without this mapping, AbstractDaoSession's generic calls such as insert(entity) could
        // not find the DAO for that entity's class.
        registerDao(AdXmlBean.class, adXmlBeanDao);
        registerDao(CouponBean.class, couponBeanDao);
        registerDao(UserAccountInfo.class, userAccountInfoDao);
    }

    public AdXmlBeanDao getAdXmlBeanDao() {
        return adXmlBeanDao;
    }

    public CouponBeanDao getCouponBeanDao() {
        return couponBeanDao;
    }

    public UserAccountInfoDao getUserAccountInfoDao() {
        return userAccountInfoDao;
    }
}
