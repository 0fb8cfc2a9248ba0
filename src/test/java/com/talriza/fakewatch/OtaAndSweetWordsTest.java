/*
 * Exercises OTAWizard's update check and daily alarm, and SweetWords' QR bind, friend lookup and
 * unbind flow, against local HTTP servers started on fixed host names and ports. That work runs
 * off the main thread, so the await helper polls a result list while pumping the main looper until
 * the expected count arrives. OTA results also reach the watch service held by Hosts as
 * notifications, which getAll returns as JSON. The alarm test changes the JVM-wide default time
 * zone and restores it in finally, so later tests see the original zone.
 */
package com.talriza.fakewatch;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talriza.fakewatch.ota.JobSchedulerService;
import com.talriza.fakewatch.ota.OTAWizard;
import com.talriza.fakewatch.ota.api.bean.OTAUpdate;
import com.talriza.fakewatch.sweetwords.SweetWords;
import com.talriza.fakewatch.sweetwords.api.bean.SweetApiBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import standin.Hosts;
import standin.ota.OtaServerStandIn;
import standin.sweetwords.SweetWordsServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtaAndSweetWordsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls at most 300 times at 20 ms, about 6 s in all, idling the main looper each time so
     * callbacks posted to it run. It stops as soon as the size is reached, and the final assert
     * reports the actual size if time ran out.
     */
    private static void await(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 300 && list.size() < size; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(size, list.size());
    }

    @Test
    public void otaCheckNotifiesTheWatchOfNewerUpdatesOnly() throws Exception {
        Hosts hosts = new Hosts(app);
        // A fixed device id and com.example.chat installed at 1.0.9 give the check known inputs;
        // the version served by the server is compared against this installed one.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.versionName = "1.0.9";
        chat.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).installPackage(chat);
        // The server is stopped in finally so its port is freed even when an assertion fails.
        OtaServerStandIn server = (OtaServerStandIn) new OtaServerStandIn().start("ota.example", 8081);
        final List<OTAUpdate> updates = new ArrayList<>();
        try {
            OTAWizard.getInstance().setOTAUpdateListener(new JobSchedulerService.OTAUpdateListener() {
                @Override
                public void onOTAUpdate(OTAUpdate otaUpdate) {
                    updates.add(otaUpdate);
                }

                @Override
                public void onOTAError() {
                }
            });
            OTAWizard.getInstance().init(app);
            // checkOTA does not run the check inline; it starts JobSchedulerService, and the
            // started intent is captured so the service can be built and run by hand.
            OTAWizard.getInstance().checkOTA(app);
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(JobSchedulerService.class.getName(), started.getComponent().getClassName());

            // The server offers 1.0.10 against the installed 1.0.9. As plain strings "1.0.10"
            // sorts before "1.0.9", so the expected update shows the versions are compared part by
            // part as numbers.
            server.hold("com.example.chat", "1.0.10");
            Robolectric.buildService(JobSchedulerService.class, started).create().startCommand(0, 1);
            Hosts.idle();
            await(updates, 1);
            assertEquals(1, updates.get(0).getDatas().size());
            assertEquals("1.0.10", updates.get(0).getDatas().get(0).getSoftversion());
            // The update also becomes a notification on the watch service, with a title, content
            // carrying the count 1, and type 7.
            JsonObject notification = JsonParser.parseString(hosts.watch.getAll()).getAsJsonArray().get(0).getAsJsonObject();
            assertEquals("系统更新", notification.get("title").getAsString());
            assertEquals("1个系统更新", notification.get("content").getAsString());
            assertEquals(7, notification.get("type").getAsInt());

            // An offer equal to the installed version gives an empty result list and adds no
            // second notification, so the watch still holds one.
            server.hold("com.example.chat", "1.0.9");
            Robolectric.buildService(JobSchedulerService.class, started).create().startCommand(0, 2);
            await(updates, 2);
            assertTrue(updates.get(1).getDatas().isEmpty());
            assertEquals(1, JsonParser.parseString(hosts.watch.getAll()).getAsJsonArray().size());
        } finally {
            server.stop();
        }
    }

    /**
     * Returns an 8x8 single-colour PNG. The width of 8 is what lets the test recognise the
     * server's QR image as "qr 8".
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void dailyOtaAlarmStartsThisAppsJobService() {
        // a zone where it is now past 21:00, later than both alarm hours
        TimeZone zone = TimeZone.getDefault();
        try {
            // The offset moves local time to 21:00. For UTC 10 it is 11, giving GMT+11:00. For UTC
            // 3 it is 18, which is above 14, so it becomes -6, giving GMT-06:00 and keeping the
            // offset in the valid range.
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            int offset = (21 - utcHour + 24) % 24;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
            // now is taken before init, so every alarm must fall strictly after it and within the
            // next 24 hours.
            long now = System.currentTimeMillis();
            OTAWizard.getInstance().init(app);
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            int services = 0;
            // Not every scheduled alarm targets a service; exactly one must, and it has to resolve
            // to this app's JobSchedulerService.
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime < now + 24 * 60 * 60 * 1000L);
                if (shadowOf(alarm.operation).isServiceIntent()) {
                    ResolveInfo info = app.getPackageManager().resolveService(shadowOf(alarm.operation).getSavedIntent(), 0);
                    assertEquals(JobSchedulerService.class.getName(), info.serviceInfo.name);
                    services++;
                }
            }
            assertEquals(1, services);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void sweetWordsQrIsBoundFriendShownAndUnbound() throws Exception {
        // The user id u1 is read from system settings and is the key the server binds under.
        Settings.System.putString(app.getContentResolver(), "userInfo_userId", "u1");
        // The black PNG is served as the QR image and the red PNG as the friend's head image.
        SweetWordsServerStandIn server = new SweetWordsServerStandIn(png(Color.BLACK), png(Color.RED));
        server.start("sweetwords.example", 80);
        final List<String> events = new ArrayList<>();
        final List<SweetApiBean> friends = new ArrayList<>();
        SweetWords sweet = SweetWords.getInstance();
        try {
            sweet.init(app);
            sweet.setSweetWordsListener(new SweetWords.SweetWordsListener() {
                @Override
                public void onBound() {
                    events.add("bound");
                }

                @Override
                public void onUnbind() {
                    events.add("unbound");
                }

                @Override
                public void onBoundFailure() {
                    events.add("bind failed");
                }

                @Override
                public void onUnbindFailure() {
                    events.add("unbind failed");
                }

                @Override
                public void onGetQRBitmap(Bitmap qrBitmap) {
                    events.add("qr " + qrBitmap.getWidth());
                }

                @Override
                public void onGetFriendInfo(SweetApiBean bean) {
                    friends.add(bean);
                }
            });
            sweet.getQRBitmap(app);
            await(events, 1);
            assertEquals("qr 8", events.get(0));
            assertFalse(sweet.isBound(app));
            // The server marks u1 as bound to Lily; SweetWords notices this while polling and
            // fires onBound.
            server.bind("u1", "Lily");
            await(events, 2);
            assertEquals("bound", events.get(1));
            assertTrue(sweet.isBound(app));

            sweet.getFriendInfo();
            await(friends, 1);
            assertEquals("Lily", friends.get(0).getNickname());
            assertNotNull(friends.get(0).getHeadBitmap());
            // The head bitmap is decoded from the red PNG, so its first pixel is red.
            assertEquals(Color.RED, friends.get(0).getHeadBitmap().getPixel(0, 0));

            // The first unbind succeeds and clears the server side; the second has nothing to
            // unbind and reports failure.
            sweet.doUnbound(app);
            await(events, 3);
            assertEquals("unbound", events.get(2));
            assertFalse(sweet.isBound(app));
            assertFalse(server.isBound("u1"));
            sweet.doUnbound(app);
            await(events, 4);
            assertEquals("unbind failed", events.get(3));

            // the server goes away while the bind state is polled
            sweet.getQRBitmap(app);
            // The fifth event is the new QR image; stopping the server then makes the bind poll
            // fail, which yields "bind failed".
            await(events, 5);
            server.stop();
            await(events, 6);
            assertEquals("bind failed", events.get(5));
        } finally {
            // The listener's owner is torn down and the server stopped even on failure; stopping
            // the server a second time follows the earlier stop in the passing path.
            sweet.onDestroy();
            server.stop();
        }
    }
}
