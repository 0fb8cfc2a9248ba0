/*
 * Exercises the AidlCommunicate singleton against the watch service that Hosts registers: binding,
 * sending typed objects, routing incoming frames to listeners by type, rebinding after a
 * disconnect, and the bind QR code. A new Hosts is built before each test. Hosts.idle() follows
 * every step that binds, so the connection callbacks have run before anything is asserted.
 * tearDown clears the outside listener and calls onDestroy, so the next test starts from an
 * unbound singleton.
 */
package com.talriza.commonbase.communication.aidl;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;

import com.talriza.commonbase.communication.bluetooth.utils.ByteUtils;
import com.talriza.commonbase.communication.listener.ICommonAidlListener;
import com.talriza.commonbase.communication.message.transmite.SportHealth;
import com.talriza.commonbase.communication.message.transmite.Weather;
import com.talriza.commonbase.zxing.matchconnect.MatchingConnection;
import com.talriza.fakewatch.bind.BindWizard;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AidlCommunicateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Hosts hosts;
    /**
     * A shared singleton, so tearDown must undo what each test binds.
     */
    private final AidlCommunicate communicate = AidlCommunicate.getInstance();

    @Before
    public void setUp() {
        hosts = new Hosts(app);
    }

    @After
    public void tearDown() {
        communicate.setAidlServiceConnectListener(null);
        communicate.onDestroy();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void typedObjectsGoToTheWatchServiceAndComeBackToTheirListener() throws Exception {
        // initAIDL binds to the watch service, and the connection completes only when Hosts.idle()
        // runs the posted work.
        communicate.initAIDL(app);
        Hosts.idle();
        SportHealth health = new SportHealth();
        health.setName("42");
        // While the watch reports no BLE link, the message is not passed to the service at all.
        communicate.sendMessage(health, "");
        assertTrue(hosts.watch.sent.isEmpty());

        hosts.watch.bleConnected = true;
        // isAdvertiserConnect follows the host's bleConnected flag as soon as it changes, with no
        // rebind.
        assertTrue(communicate.isAdvertiserConnect());
        communicate.sendMessage(health, "/tmp/42.zip");
        // Each sent entry holds the frame text at index 1 and the file path at index 2. The frame
        // is a six-character prefix followed by the object's JSON.
        String[] sent = hosts.watch.sent.get(0);
        assertEquals("000009", sent[1].substring(0, 6));
        assertTrue(sent[1].contains("\"name\":\"42\""));
        assertEquals("/tmp/42.zip", sent[2]);

        final List<Weather> received = new ArrayList<>();
        communicate.addOnAidlCallBack(new ICommonAidlListener<Weather>() {
            @Override
            public void onReceiveBleData(Weather data) {
                received.add(data);
            }
        }, Weather.class);
        // Incoming frames are a type code from ByteUtils.shortConvert followed by JSON. Code 10
        // with a weatherJson field reaches the Weather listener. Code 9 does not, and "bad" is
        // dropped without an exception, so exactly one Weather arrives.
        hosts.watch.transmitListener.onReadData(ByteUtils.shortConvert((short) 10) + "{\"weatherJson\":\"sunny\"}");
        hosts.watch.transmitListener.onReadData(ByteUtils.shortConvert((short) 9) + "{\"name\":\"x\"}");
        hosts.watch.transmitListener.onReadData("bad");
        assertEquals(1, received.size());
        assertEquals("sunny", received.get(0).getWeatherJson());
    }

    @Test
    public void disconnectReachesTheOutsideListener() {
        // Slot 0 records the connect callback and slot 1 the disconnect callback.
        final boolean[] calls = new boolean[2];
        communicate.setAidlServiceConnectListener(new AidlCommunicate.WatchServiceConnectListener() {
            @Override
            public void onAidlServiceConnected() {
                calls[0] = true;
            }

            @Override
            public void onAidlServiceDisconnected() {
                calls[1] = true;
            }
        });
        communicate.initAIDL(app);
        Hosts.idle();
        assertTrue(calls[0]);
        // The connection is taken from the shadow and its onServiceDisconnected is called by hand,
        // which simulates the service dropping away.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(new ComponentName("com.talriza.watchservice", "x"));
        assertTrue(calls[1]);
        // the rebind takes the dropped connection's place
        Hosts.idle();
        // After idling, exactly one connection is bound again.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void bindQrCarriesTheAdvertiseDataAndDecodesBack() throws Exception {
        // Set before BindWizard is built, so the QR code is made from this value.
        hosts.watch.advertiseData = "1500000000000";
        BindWizard bind = new BindWizard(app);
        final boolean[] ready = {false};
        // The callback fires only once the QR bitmap is ready, which needs the idle below.
        bind.setOnGetQRCodeBitmapListener(new MatchingConnection.OnGetQRCodeBitmapListener() {
            @Override
            public void onOnGetQRCodeBitmap() {
                ready[0] = true;
            }
        });
        Hosts.idle();
        assertTrue(ready[0]);
        Bitmap qr = bind.getQRCodeBitmap(null);
        // The pixels are read back and decoded with the zxing QRCodeReader, so the test checks
        // what the image actually holds, not the text it was built from.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();

        MatchingConnection matching = new MatchingConnection(app);
        // decodeMac gets the advertise data back from the decoded text, and decodeDownloadURL gets
        // the download address. A URL whose query has no matching key, or text with no query,
        // gives null.
        assertEquals("1500000000000", matching.decodeMac(text));
        assertEquals("http://download.example/app", matching.decodeDownloadURL(text));
        assertNull(matching.decodeMac("http://download.example/app?id=1"));
        assertNull(matching.decodeMac("no-query"));

        // isBind stays false until completeBind is called.
        assertFalse(bind.isBind());
        bind.completeBind();
        assertTrue(bind.isBind());
    }
}
