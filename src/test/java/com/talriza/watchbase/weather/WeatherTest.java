/*
 * Tests the Weather singleton's fetching, caching and resident-city storage against a
 * WeatherServerStandIn on port 8081. setUp makes the bound services reachable, gives the telephony
 * shadow a device ID, starts the server and runs Weather.init with its callbacks drained. Each
 * test registers an Answers listener, which appends one string per result to the shared answers
 * list, then waits in await until the expected count is reached. Answers are held on the server
 * under the device ID before a request is made.
 */
package com.talriza.watchbase.weather;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.Hosts;
import standin.weather.WeatherServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather over HTTP: www.baidu.com answers ping (the hosts setting points it at this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * setUp gives this value to the telephony shadow and the tests hold answers under it, so both
     * sides name the same device.
     */
    static final String IMEI = "860000000000001";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every Answers instance in a test; await counts its entries, so each callback must
     * add exactly one.
     */
    private final List<String> answers = new ArrayList<>();
    private WeatherServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // Comes before init so the service bindings are in place when Weather starts.
        new Hosts(app);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        // start returns a wider type, hence the cast.
        server = (WeatherServerStandIn) new WeatherServerStandIn().start("api.example", 8081);
        Weather.getInstance().init(app);
        // Drains the posted connection callbacks so init has finished before a test asks for
        // weather.
        Hosts.idle();
    }

    @After
    public void tearDown() {
        // Frees the port so the next test's setUp can start a server on it again.
        server.stop();
    }

    /**
     * One class serves both listener types; a failure is stored as "failure: " plus the message,
     * so tests compare plain strings either way.
     */
    private class Answers implements OnGetWeatherListener, onForcedGetWeatherListener {
        @Override
        public void onSuccess(String json) {
            answers.add(json);
        }

        @Override
        public void onFailure(String msg) {
            answers.add("failure: " + msg);
        }
    }

    /**
     * Polls at most 300 times 20 ms (about 6 s), idling the main looper each round so posted
     * callbacks run. It stops as soon as count answers exist, then asserts the exact count, so an
     * extra answer fails as well.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 300 && answers.size() < count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, answers.size());
    }

    @Test
    public void weatherIsFetchedOverHttpThenCachedForAnHourUnlessForced() throws Exception {
        server.hold(IMEI, "{\"city\":\"杭州\",\"temp\":\"21\"}");
        Weather.getInstance().setOnGetWeatherListener(new Answers());
        await(1);
        // The delivered JSON carries the held temperature plus an isOk flag of true.
        assertTrue(answers.get(0), answers.get(0).contains("\"temp\":\"21\"") && answers.get(0).contains("\"isOk\":true"));

        server.hold(IMEI, "{\"city\":\"杭州\",\"temp\":\"25\"}");
        Weather.getInstance().setOnGetWeatherListener(new Answers());
        await(2);
        // The server now holds 25, yet a non-forced request repeats the first answer word for
        // word, so it came from the cache.
        assertEquals(answers.get(0), answers.get(1));

        Weather.getInstance().setOnForcedGetWeatherListener(new Answers());
        await(3);
        // A forced request skips the cache and brings the newly held 25.
        assertTrue(answers.get(2), answers.get(2).contains("\"temp\":\"25\""));
    }

    @Test
    public void serverThatKnowsNoWeatherIsReportedAsAFailure() throws Exception {
        // Nothing is held for this device, so even a forced request ends in onFailure.
        Weather.getInstance().setOnForcedGetWeatherListener(new Answers());
        await(1);
        assertEquals("failure: 未找到该设备的城市", answers.get(0));
    }

    @Test
    public void residentCityIsStoredByTheReceiverAndKeptAcrossAFetch() throws Exception {
        app.sendBroadcast(new Intent("com.talriza.watchservice.settings").putExtra("address", "杭州"));
        // Idling the looper delivers the settings broadcast to its receiver before the file is
        // read.
        ShadowLooper.idleMainLooper();
        WeatherBean bean = (WeatherBean) WtFileUtil.readObject(WtFileUtil.creatFile("wtData", "weatherBean"));
        assertEquals("杭州", bean.getAlwaysCity());

        server.hold(IMEI, "{\"city\":\"杭州\",\"temp\":\"21\"}");
        Weather.getInstance().setOnForcedGetWeatherListener(new Answers());
        await(1);
        bean = (WeatherBean) WtFileUtil.readObject(WtFileUtil.creatFile("wtData", "weatherBean"));
        // The fetch stamps a last time but keeps the resident city already stored.
        assertTrue(bean.getLastTime() > 0);
        assertEquals("杭州", bean.getAlwaysCity());
    }
}
