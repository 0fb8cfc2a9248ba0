/*
 * Drives the IntelligentPush singleton against a push server on push.example:8081. Setting an
 * alias reports a connection state, and a sent object travels through the server and comes back to
 * the listener registered for its class. The tests also check that malformed aliases and tags are
 * refused with toasts. Each test starts a fresh server and registers one listener that records
 * state names. tearDown removes every listener, because the singleton would otherwise carry them
 * into the next test.
 */
package com.talriza.commonbase.communication;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.talriza.commonbase.R;
import com.talriza.commonbase.communication.exception.PushException;
import com.talriza.commonbase.communication.jpush.JPush;
import com.talriza.commonbase.communication.listener.CommonTransmitListener;
import com.talriza.commonbase.communication.listener.ConnectionStateListener;
import com.talriza.commonbase.database.bean.WaterClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.push.PushServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntelligentPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is a process-wide singleton, so its state is shared by all the tests here.
     */
    private final IntelligentPush push = IntelligentPush.getInstance();
    private final List<String> states = new ArrayList<>();
    private final ConnectionStateListener stateListener = new ConnectionStateListener() {
        @Override
        public void onConnected(String name) {
            states.add(name);
        }

        @Override
        public void onDisconnected() {
            states.add("disconnected");
        }
    };
    private PushServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // start returns the base server type. The cast is needed to read lastPost.
        server = (PushServerStandIn) new PushServerStandIn().start("push.example", 8081);
        push.onConnectionStateChanged(stateListener);
    }

    @After
    public void tearDown() {
        push.removeAllListener();
        server.stop();
    }

    /**
     * Polls up to 150 times, 100 ms apart, for at most 15 s. It idles the main looper each time,
     * because the callbacks are posted there.
     */
    private static void await(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 150 && list.size() < size; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void objectSentWithBluetoothDownGoesThroughThePushServerAndComesBackToItsListener() throws Exception {
        // Registering the alias must produce one onConnected call, named JPUSH_CONNECTED.
        push.setAlias("watch_1");
        await(states, 1);
        assertEquals("[JPUSH_CONNECTED]", states.toString());

        final List<WaterClock> received = new ArrayList<>();
        final List<String> extras = new ArrayList<>();
        // The class argument tells the push which type to decode incoming messages into, so this
        // listener receives WaterClock objects.
        push.setOnReceiveMessageListener(new CommonTransmitListener<WaterClock>() {
            @Override
            public void onReadData(WaterClock data, String extra) {
                received.add(data);
                extras.add(extra);
            }
        }, WaterClock.class);
        // The token set here is the one the server must see in the post.
        push.setToken("watch_1");
        push.sendMessage(new WaterClock(null, false, 2, "10:00-20:00"));
        await(received, 1);

        assertEquals(1, received.size());
        assertEquals("10:00-20:00", received.get(0).getRemindTime());
        // The extra text carries usermessageid 4, the same value posted as datatype, with type 1.
        assertTrue(extras.get(0), extras.get(0).contains("\"usermessageid\":\"4\""));
        assertEquals("watch_1", server.lastPost.get("token").get(0));
        assertEquals("1", server.lastPost.get("type").get(0));
        assertEquals("4", server.lastPost.get("datatype").get(0));
    }

    @Test
    public void sendingWithNeitherLinkUpThrowsPushException() {
        // With no active network there is no link to send over, so sendMessage throws
        // PushException with COMMON_ERROR as its message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        push.setToken("watch_1");
        try {
            push.sendMessage(new WaterClock(null, false, 2, "10:00-20:00"));
            fail();
        } catch (PushException e) {
            assertEquals(ITransmitter.COMMON_ERROR, e.getMessage());
        }
    }

    @Test
    public void emptyOrMalformedAliasAndTagsAreRefusedWithTheirToast() {
        // A blank alias gives the alias-empty toast. An alias with a space inside gives
        // error_tag_gs_empty, the same text as a malformed tag.
        push.setAlias("  ");
        assertEquals(app.getString(R.string.error_alias_empty), ShadowToast.getTextOfLatestToast());
        push.setAlias("bad alias");
        assertEquals(app.getString(R.string.error_tag_gs_empty), ShadowToast.getTextOfLatestToast());
        JPush.getInstance().setTag(" ", app);
        assertEquals(app.getString(R.string.error_tag_empty), ShadowToast.getTextOfLatestToast());
        // Tags are split on commas, and one bad tag refuses the whole set.
        JPush.getInstance().setTag("sports,bad tag", app);
        assertEquals(app.getString(R.string.error_tag_gs_empty), ShadowToast.getTextOfLatestToast());
        // Exactly four toasts, one for each refused call.
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void aliasThatCannotBeRegisteredReportsNoConnection() throws Exception {
        // With the server down, registration fails. About 2 s of idling then shows that neither
        // onConnected nor onDisconnected was called.
        server.stop();
        push.setAlias("watch_2");
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(states.isEmpty());
        // A fresh server is started so that the stop in tearDown still has one to stop.
        server = (PushServerStandIn) new PushServerStandIn().start("push.example", 8081);
    }
}
