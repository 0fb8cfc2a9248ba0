/*
 * Drives NotificationWizard, Settings and Alipay under Robolectric against services bound through
 * Hosts, whose watch and alipay fields expose what those services received or hold. Each test
 * initialises a shared singleton with the application, then calls Hosts.idle() so the asynchronous
 * bindService connections are complete before any call that needs them. Listener callbacks are
 * appended to ordered lists, so one assertion checks both which events fired and their order. A
 * dropped service is simulated by calling onServiceDisconnected on the first recorded
 * ServiceConnection, and the test then checks that exactly one connection exists again after
 * idling. Each test ends with onDestroy because the singletons outlive the test method.
 */
package com.talriza.fakewatch;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.notification.listener.OnDeleteNotificationListener;
import com.talriza.commonbase.notification.listener.OnReceiveNotificationListener;
import com.talriza.commonbase.notification.listener.OnUpdataNotificationListener;
import com.talriza.fakewatch.alipay.Alipay;
import com.talriza.fakewatch.notification.NotificationWizard;
import com.talriza.fakewatch.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.Hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FakewatchTest {
    /**
     * The Robolectric application, passed to every facade and to shadowOf so the tests can inspect
     * bound connections and send broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Hosts hosts;

    @Before
    public void setUp() {
        // A fresh Hosts for each test; the assertions read its fields back, such as the watch
        // blacklist and the alipay code and bound flag.
        hosts = new Hosts(app);
    }

    /**
     * Only the title varies; the package is always "com.example.chat", which is the value
     * add2BlackList is expected to put into the watch blacklist.
     */
    private static NotificationBean notification(String title) {
        return new NotificationBean(null, 1, 11, title, "content", "iconAddress", 100L, "key", "com.example.chat",
                "Chat", false, true);
    }

    @Test
    public void notificationIsSentListedUpdatedReadAndRemoved() throws Exception {
        NotificationWizard wizard = NotificationWizard.getInstance();
        // The bind started here has not connected yet; the idle on the next line lets it connect
        // before anything is sent.
        wizard.initNotificationWizard(app);
        Hosts.idle();
        // Events are kept in arrival order, and the whole list is compared in one go at the end.
        final List<String> events = new ArrayList<>();
        wizard.setOnReceiveNotification(new OnReceiveNotificationListener() {
            @Override
            public void onReceiveNotification(NotificationBean bean) {
                events.add("received " + bean.getTitle());
            }
        });
        wizard.setOnUpdataNotificationListener(new OnUpdataNotificationListener() {
            @Override
            public void onUpdataNotification(NotificationBean bean) {
                events.add("updated " + bean.getTitle() + " " + bean.getIsRead());
            }
        });
        // Deletion by key records nothing because the test never deletes that way; only deletion
        // by id and removeAll show up in the events.
        wizard.setOnDeleteNotificationListener(new OnDeleteNotificationListener() {
            @Override
            public void OnDeleteOneNotification(long id) {
                events.add("deleted " + id);
            }

            @Override
            public void OnDeleteOneByNotificationKey(String key) {
            }

            @Override
            public void OnDeleteAllNotification() {
                events.add("deleted all");
            }
        });

        wizard.sendNotification(notification("hello"));
        wizard.sendNotification(notification("second"));
        List<NotificationBean> all = wizard.getAll();
        assertEquals(2, all.size());
        // The first entry of getAll is the first notification sent, as the event "updated changed"
        // for this id shows.
        long id = all.get(0).getId();
        // update and setRead each fire the update listener once: the events read "updated changed
        // false" from update, then "updated changed true" from setRead.
        wizard.update(id, "changed", "new content");
        wizard.setRead(id);
        List<NotificationBean> changed = wizard.getAll();
        assertEquals("new content", changed.get(0).getContent());
        assertTrue(changed.get(0).getIsRead());
        wizard.remove(id);
        assertEquals(1, wizard.getAll().size());
        // removeAll fires only OnDeleteAllNotification, not one deletion per remaining item, so
        // "deleted all" is the last event.
        wizard.removeAll();
        assertEquals(0, wizard.getAll().size());
        wizard.add2BlackList(notification("x"));
        assertTrue(hosts.watch.blacklist.contains("com.example.chat"));
        // the watch service dies: the next call binds again, in place of the dropped connection
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        // Straight after the disconnect, before any rebind has completed, the wizard reports no
        // link.
        assertFalse(wizard.isBleConnect());
        Hosts.idle();
        // Exactly one connection after idling: the dropped one is gone and a new bind has taken
        // its place rather than being added beside it.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals("[received hello, received second, updated changed false, updated changed true, deleted " + id
                + ", deleted all]", events.toString());
        wizard.onDestroy();
    }

    /**
     * Scale is fixed at 100, so the level equals the percentage; the idle delivers the broadcast
     * to the receiver that init registered.
     */
    private void battery(int level, int status) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        Hosts.idle();
    }

    @Test
    public void lowBatteryAlertsOnceAtTwentyAndAtTenWhenNotCharging() throws Exception {
        NotificationWizard wizard = NotificationWizard.getInstance();
        wizard.initNotificationWizard(app);
        Hosts.idle();
        int discharging = BatteryManager.BATTERY_STATUS_DISCHARGING;
        // Trace: 21 gives no alert, the first 20 alerts, the repeated 20 does not, 20 while
        // charging does not, 15 does not, and 10 alerts again, so exactly two notifications are
        // stored.
        battery(21, discharging);
        battery(20, discharging);
        battery(20, discharging);
        battery(20, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(15, discharging);
        battery(10, discharging);
        List<NotificationBean> all = wizard.getAll();
        assertEquals(2, all.size());
        assertEquals(18, all.get(0).getType());
        assertEquals("电量不足20%,请及时充电", all.get(0).getContent());
        assertEquals("电量不足10%,请及时充电", all.get(1).getContent());
        wizard.onDestroy();
    }

    @Test
    public void settingsSwitchesGoToTheWatchServiceAndMobileDataToItsService() throws Exception {
        Settings settings = Settings.getInstance();
        settings.init(app);
        Hosts.idle();
        // Each setter is read back through its getter; the schedule reminder is never set and is
        // expected to stay false.
        settings.setPowerReminder(true);
        settings.setSedentarinessReminder(true);
        settings.setConstantLight(true);
        settings.setClickScreenLight(true);
        assertTrue(settings.getPowerReminder());
        assertTrue(settings.getSedentarinessReminder());
        assertFalse(settings.getScheduleReminder());
        assertTrue(settings.isConstantLight());
        assertTrue(settings.isClickScreenLight());
        // The switches just set are also visible through the api object from getM_api_msg, whose
        // modem query is expected to return 1 here.
        assertEquals(1, settings.getM_api_msg().talriza_api_getlcmevent_modem(app));

        // Mobile data is switched on and then off, so the state must follow each call both ways.
        settings.setMobileData(true);
        assertTrue(settings.isMobileData());
        settings.setMobileData(false);
        assertFalse(settings.isMobileData());

        // Sway-wrist lock is on by default.
        assertTrue(settings.isSwayWristLockScreen());
        settings.setSwayWristLockScreen(false);
        assertFalse(settings.isSwayWristLockScreen());
        // Product name and CMIT id are fixed strings; the serial number mirrors Build.SERIAL.
        assertEquals("5F", settings.getProductName());
        assertEquals("2016CP4001", settings.getCMIT_ID());
        assertEquals(android.os.Build.SERIAL, settings.getSERIAL_NUMBER());
        assertTrue(settings.getSD_CARD().startsWith("可用"));
        settings.onDestroy();
    }

    @Test
    public void payCodeAndItsImagesComeOnlyWhenBound() throws Exception {
        Alipay alipay = Alipay.getInstance();
        alipay.initAlipay(app);
        Hosts.idle();
        // The code exists before binding, but while unbound the facade must not expose it.
        hosts.alipay.code = "286512345678901234";
        assertFalse(alipay.isBinded());
        // With no binding, getBarImage returns null rather than an image.
        assertNull(alipay.getBarImage(400, 120));

        hosts.alipay.bound = true;
        assertEquals("286512345678901234", alipay.getScanCode());
        Bitmap bar = alipay.getBarImage(400, 120);
        int[] pixels = new int[bar.getWidth() * bar.getHeight()];
        bar.getPixels(pixels, 0, bar.getWidth(), 0, 0, bar.getWidth(), bar.getHeight());
        // Decoding with ZXing's Code128Reader proves the bitmap really encodes the scan code, not
        // merely that some image came back.
        assertEquals("286512345678901234", new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bar.getWidth(), bar.getHeight(), pixels)))).getText());
        // A 20x20 logo bitmap is passed in; the returned QR image has the requested width of 300.
        Bitmap qr = alipay.getQRImage(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), 300, 300);
        assertNotNull(qr);
        assertEquals(300, qr.getWidth());

        // the pay app's service dies: the next call binds again, in place of the dropped connection
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        // Right after the disconnect, and before the rebind, the scan code is null.
        assertNull(alipay.getScanCode());
        Hosts.idle();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals("286512345678901234", alipay.getScanCode());
        // Unlike the other facades, Alipay's onDestroy takes the context.
        alipay.onDestroy(app);
    }
}
