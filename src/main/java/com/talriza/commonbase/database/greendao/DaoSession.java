/*
 * Builds one greenDAO session over a Database. For each of nine entity types the constructor
 * clones the shared DaoConfig, gives the clone an identity scope of the requested type, creates
 * the DAO on that clone and registers it under its entity class. These steps must run in this
 * order, because each DAO needs its finished config and registration needs the finished DAO.
 * clear() empties all nine identity scopes, and the getters return the same DAO instances for the
 * life of the session.
 */
package com.talriza.commonbase.database.greendao;

import com.talriza.commonbase.database.bean.BitmapData;
import com.talriza.commonbase.database.bean.DeviceAddress;
import com.talriza.commonbase.database.bean.HeartRate;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.database.bean.NotificationList;
import com.talriza.commonbase.database.bean.PhoneType;
import com.talriza.commonbase.database.bean.Switch;
import com.talriza.commonbase.database.bean.UserInfo;
import com.talriza.commonbase.database.bean.WaterClock;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies; the identity scopes, and so any cached entities, hang off these
     * rather than off the configs in the map.
     */
    private final DaoConfig deviceAddressDaoConfig;
    private final DaoConfig notificationBeanDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig phoneTypeDaoConfig;
    private final DaoConfig notificationListDaoConfig;
    private final DaoConfig waterClockDaoConfig;
    private final DaoConfig bitmapDataDaoConfig;
    private final DaoConfig switchDaoConfig;
    private final DaoConfig heartRateDaoConfig;

    private final DeviceAddressDao deviceAddressDao;
    private final NotificationBeanDao notificationBeanDao;
    private final UserInfoDao userInfoDao;
    private final PhoneTypeDao phoneTypeDao;
    private final NotificationListDao notificationListDao;
    private final WaterClockDao waterClockDao;
    private final BitmapDataDao bitmapDataDao;
    private final SwitchDao switchDao;
    private final HeartRateDao heartRateDao;

    /**
     * daoConfigMap must hold an entry for each of the nine DAO classes; a missing one makes get
     * return null and the following clone call throw NullPointerException. Adding an entity
     * therefore means adding it to the map, to each block below, to clear and to the getters.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // initIdentityScope is called on the clone, so the scope it creates belongs to this
        // session's config and not to the config held in the map.
        deviceAddressDaoConfig = daoConfigMap.get(DeviceAddressDao.class).clone();
        deviceAddressDaoConfig.initIdentityScope(type);

        notificationBeanDaoConfig = daoConfigMap.get(NotificationBeanDao.class).clone();
        notificationBeanDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        phoneTypeDaoConfig = daoConfigMap.get(PhoneTypeDao.class).clone();
        phoneTypeDaoConfig.initIdentityScope(type);

        notificationListDaoConfig = daoConfigMap.get(NotificationListDao.class).clone();
        notificationListDaoConfig.initIdentityScope(type);

        waterClockDaoConfig = daoConfigMap.get(WaterClockDao.class).clone();
        waterClockDaoConfig.initIdentityScope(type);

        bitmapDataDaoConfig = daoConfigMap.get(BitmapDataDao.class).clone();
        bitmapDataDaoConfig.initIdentityScope(type);

        switchDaoConfig = daoConfigMap.get(SwitchDao.class).clone();
        switchDaoConfig.initIdentityScope(type);

        heartRateDaoConfig = daoConfigMap.get(HeartRateDao.class).clone();
        heartRateDaoConfig.initIdentityScope(type);

        // Each DAO is built on its cloned config and given this session; this only happens after
        // every config has been cloned and scoped above.
        deviceAddressDao = new DeviceAddressDao(deviceAddressDaoConfig, this);
        notificationBeanDao = new NotificationBeanDao(notificationBeanDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        phoneTypeDao = new PhoneTypeDao(phoneTypeDaoConfig, this);
        notificationListDao = new NotificationListDao(notificationListDaoConfig, this);
        waterClockDao = new WaterClockDao(waterClockDaoConfig, this);
        bitmapDataDao = new BitmapDataDao(bitmapDataDaoConfig, this);
        switchDao = new SwitchDao(switchDaoConfig, this);
        heartRateDao = new HeartRateDao(heartRateDaoConfig, this);

        // registerDao maps each entity class to its DAO, which lets the generic AbstractDaoSession
        // methods that take an entity or a class find the right DAO.
        registerDao(DeviceAddress.class, deviceAddressDao);
        registerDao(NotificationBean.class, notificationBeanDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(PhoneType.class, phoneTypeDao);
        registerDao(NotificationList.class, notificationListDao);
        registerDao(WaterClock.class, waterClockDao);
        registerDao(BitmapData.class, bitmapDataDao);
        registerDao(Switch.class, switchDao);
        registerDao(HeartRate.class, heartRateDao);
    }
    
    /**
     * Drops cached entities from every identity scope without touching the database, so later
     * loads read rows again instead of returning previously cached objects.
     */
    public void clear() {
        deviceAddressDaoConfig.clearIdentityScope();
        notificationBeanDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
        phoneTypeDaoConfig.clearIdentityScope();
        notificationListDaoConfig.clearIdentityScope();
        waterClockDaoConfig.clearIdentityScope();
        bitmapDataDaoConfig.clearIdentityScope();
        switchDaoConfig.clearIdentityScope();
        heartRateDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the instance created in the constructor, so every call yields the same DAO.
     */
    public DeviceAddressDao getDeviceAddressDao() {
        return deviceAddressDao;
    }

    public NotificationBeanDao getNotificationBeanDao() {
        return notificationBeanDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public PhoneTypeDao getPhoneTypeDao() {
        return phoneTypeDao;
    }

    public NotificationListDao getNotificationListDao() {
        return notificationListDao;
    }

    public WaterClockDao getWaterClockDao() {
        return waterClockDao;
    }

    public BitmapDataDao getBitmapDataDao() {
        return bitmapDataDao;
    }

    public SwitchDao getSwitchDao() {
        return switchDao;
    }

    public HeartRateDao getHeartRateDao() {
        return heartRateDao;
    }

}
