/*
 * Checks that Weather, with no network of its own, asks the phone for the weather through the
 * watch service held by Hosts. Setting the listener triggers a request at once: with no link it
 * fails immediately with a message, and with a link it sends "get_weather" under a header from
 * shortConvert of 0. The phone's reply comes back under a header from shortConvert of 10. The
 * weatherJson string inside it is unwrapped and handed to onSuccess after the main looper runs.
 */
package com.talriza.watchbase.weather;

import android.app.Application;

import com.talriza.commonbase.communication.bluetooth.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.Hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The weather when the watch has no network of its own: ping can't run (surefire's "offline"
 * execution runs this class without a PATH), so the weather is asked of the phone over the watch
 * service.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherOfflineTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void weatherIsAskedOfThePhoneOverTheWatchServiceOrFailsWithoutALink() throws Exception {
        Hosts hosts = new Hosts(app);
        Weather.getInstance().init(app);
        Hosts.idle();
        final List<String> answers = new ArrayList<>();
        onForcedGetWeatherListener listener = new onForcedGetWeatherListener() {
            @Override
            public void onSuccess(String json) {
                answers.add(json);
            }

            @Override
            public void onFailure(String msg) {
                answers.add("failure: " + msg);
            }
        };
        // bleConnected is still false here, so the failure arrives before this call returns.
        Weather.getInstance().setOnForcedGetWeatherListener(listener);
        assertEquals("[failure: 蓝牙没有连接!]", answers.toString());

        hosts.watch.bleConnected = true;
        Weather.getInstance().setOnForcedGetWeatherListener(listener);
        // The request is the JSON string "get_weather" prefixed with the type header.
        assertEquals(ByteUtils.shortConvert((short) 0) + "\"get_weather\"", hosts.watch.sent.get(0)[1]);
        // The reply is fed straight into the transmit listener the weather code registered on the
        // watch service.
        hosts.watch.transmitListener.onReadData(ByteUtils.shortConvert((short) 10)
                + "{\"weatherJson\":\"{\\\"isOk\\\":true,\\\"temp\\\":\\\"18\\\"}\"}");
        // The success callback is posted to the main looper, so it only runs after this idle.
        ShadowLooper.idleMainLooper();
        assertEquals(2, answers.size());
        assertTrue(answers.get(1), answers.get(1).contains("\"temp\":\"18\""));
    }
}
