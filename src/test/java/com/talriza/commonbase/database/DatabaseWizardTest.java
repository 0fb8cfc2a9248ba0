/*
 * Round-trips greenDAO entities through the DaoSession held by the DatabaseWizard singleton. The
 * tests never open the database themselves, so they depend on the application's startup having
 * done it. Each test writes, calls session.clear() to empty the identity cache so that the next
 * load reads the database instead of returning the same object, and then checks the stored
 * columns.
 */
package com.talriza.commonbase.database;

import com.talriza.commonbase.database.bean.DeviceAddress;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.database.bean.NotificationList;
import com.talriza.commonbase.database.bean.WaterClock;
import com.talriza.commonbase.database.greendao.DaoSession;
import com.talriza.commonbase.database.greendao.NotificationBeanDao;
import com.talriza.commonbase.database.greendao.NotificationListDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseWizardTest {

    @Test
    public void storeRoundTripThroughTheSessionTheApplicationOpened() {
        DaoSession session = DatabaseWizard.getInstance().getDaoSession();
        NotificationBeanDao dao = session.getNotificationBeanDao();
        NotificationBean bean = new NotificationBean(null, 7, 11, "title", "content", "iconAddress",
                1234L, "key", "com.example.chat", "Chat", false, true);
        bean.setBitmap64("aWNvbg==");
        // With a null id, the insert assigns the generated key back onto the bean, which the later
        // load uses.
        dao.insertInTx(bean);
        assertNotNull(bean.getId());

        // Without clearing, load would hand back the cached instance and prove nothing about what
        // was stored.
        session.clear();
        NotificationBean loaded = dao.load(bean.getId());
        assertEquals("content", loaded.getContent());
        assertEquals(1234L, loaded.getTime());
        assertEquals("aWNvbg==", loaded.getBitmap64());
        assertTrue(loaded.getIsClearable());

        loaded.setIsRead(true);
        dao.updateInTx(loaded);
        session.clear();
        // get(0) assumes this is the only row in the table.
        assertTrue(dao.loadAll().get(0).getIsRead());
        dao.deleteInTx(loaded);
        assertEquals(0, dao.loadAll().size());
    }

    @Test
    public void blacklistIsFoundByPackage() {
        NotificationListDao dao = DatabaseWizard.getInstance().getDaoSession().getNotificationListDao();
        dao.insertInTx(new NotificationList(null, "Chat", "com.example.chat", false),
                new NotificationList(null, "Mail", "com.example.mail", true));
        // unique() returns the single match or null, and fails if the package matches more than
        // one row, so each package is inserted once.
        NotificationList mail = dao.queryBuilder().where(NotificationListDao.Properties.AppPkg.eq("com.example.mail")).unique();
        assertTrue(mail.getIsBlacklist());
        mail.setIsBlacklist(false);
        dao.updateInTx(mail);
        DatabaseWizard.getInstance().getDaoSession().clear();
        assertFalse(dao.queryBuilder().where(NotificationListDao.Properties.AppPkg.eq("com.example.mail")).unique().getIsBlacklist());
        // An unknown package yields null, not an exception.
        assertNull(dao.queryBuilder().where(NotificationListDao.Properties.AppPkg.eq("com.example.none")).unique());
    }

    @Test
    public void deviceRecordAndWaterClockKeepTheirColumns() {
        DaoSession session = DatabaseWizard.getInstance().getDaoSession();
        // The explicit id 1 is kept as the key, so load(1L) finds this row.
        session.getDeviceAddressDao().insert(new DeviceAddress(1L, "1500000000000", "imei", "iccid", "model",
                "cmit", "product", "1.0", "AA:BB:CC:DD:EE:FF", "serial", "seid"));
        session.getWaterClockDao().insert(new WaterClock(null, false, 2, "09:00-18:00"));
        session.clear();
        DeviceAddress device = session.getDeviceAddressDao().load(1L);
        assertEquals("1500000000000", device.getWatchTimestamp());
        assertEquals("seid", device.getSeid());
        WaterClock clock = session.getWaterClockDao().loadAll().get(0);
        // The three WaterClock checks confirm that the open flag, the interval and the remind-time
        // text each map to their own column.
        assertFalse(clock.getIsOpen());
        assertEquals(2, clock.getDrinkWaterInterval());
        assertEquals("09:00-18:00", clock.getRemindTime());
    }
}
