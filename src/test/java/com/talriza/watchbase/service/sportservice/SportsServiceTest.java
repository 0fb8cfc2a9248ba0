/*
 * Runs SportsService under Robolectric with step-counter and heart-rate sensors and the watch
 * service from Hosts. Sensor events and location fixes are fed to the service, and each node it
 * reports through IDataChangedListener is collected with its goal flags. The tests then check what
 * SportDBHelper stored, what was zipped and sent to the phone when the link is up, and how a reply
 * or a local broadcast clears the stored session. Node delivery happens off the main thread, so
 * awaitNodes polls while idling the main looper.
 */
package com.talriza.watchbase.service.sportservice;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.talriza.commonbase.communication.bluetooth.utils.ByteUtils;
import com.talriza.watchbase.service.sportservice.bean.PartSport;
import com.talriza.watchbase.service.sportservice.bean.SportGoal;
import com.talriza.watchbase.service.sportservice.bean.SportNodeInfo;
import com.talriza.watchbase.service.sportservice.bean.SportType;
import com.talriza.watchbase.service.sportservice.utils.HProfile;
import com.talriza.watchbase.service.sportservice.utils.SportDBHelper;
import com.talriza.watchbase.service.sportservice.utils.SystemUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.Hosts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SportsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each onResult appends a node and its goal flags at the same index.
     */
    private final List<SportNodeInfo> nodes = new ArrayList<>();
    private final List<boolean[]> goals = new ArrayList<>();
    private Hosts hosts;
    private ShadowSensorManager sensors;
    private SportsService service;

    @Before
    public void setUp() {
        hosts = new Hosts(app);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // The sensors are registered before the service is created, so it can find them.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_HEART_RATE));
        // The idle lets the service's bindings complete before the listener is set and a session
        // starts.
        service = Robolectric.buildService(SportsService.class).create().get();
        Hosts.idle();
        service.setDataChangedListener(new IDataChangedListener() {
            @Override
            public void onResult(SportNodeInfo data, boolean[] isDone) {
                nodes.add(data);
                goals.add(isDone);
            }
        });
    }

    private void sensor(int type, float value) {
        Sensor sensor = ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(type);
        // Sends a single-value event of the given type to every registered listener.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{value}).build(), sensor);
    }

    /**
     * Waits up to 200 x 50 ms, about 10 s, without asserting; callers index nodes afterwards, so a
     * timeout shows up as a failure there.
     */
    private void awaitNodes(int count) throws InterruptedException {
        for (int i = 0; i < 200 && nodes.size() < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static SportGoal goal(float km) {
        SportGoal goal = new SportGoal();
        goal.setDistance(km);
        return goal;
    }

    @Test
    public void sessionRecordsSensorsReachesItsGoalAndIsHandedToThePhone() throws Exception {
        service.setMode(SportType.INDOOR_RUN);
        service.setGoal(goal(0.5f));
        service.startSport();
        // getSportCondition is 1 after start, 2 after pause, 3 after resume and 4 after stop.
        assertEquals(1, service.getSportCondition());
        // The first reading of 100 is the baseline, so 1100 gives 1000 steps. At 0.7 m a step that
        // is 0.7 km, past the 0.5 km goal, so the first goal flag is set and the watch vibrates.
        sensor(Sensor.TYPE_STEP_COUNTER, 100);
        sensor(Sensor.TYPE_HEART_RATE, 96);
        sensor(Sensor.TYPE_STEP_COUNTER, 1100);
        awaitNodes(1);
        SportNodeInfo node = nodes.get(0);
        assertEquals(1000, node.getStep());
        assertEquals(0.7, node.getDistance(), 1e-9);
        assertEquals(96, node.getHeartRate());
        assertArrayEquals(new boolean[]{true, false, false}, goals.get(0));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        service.pauseSport();
        assertEquals(2, service.getSportCondition());
        String paused = service.getSportTime();
        service.resumeSport();
        assertEquals(3, service.getSportCondition());
        service.stopSport();
        assertEquals(4, service.getSportCondition());
        // The time read while paused is under a minute.
        assertTrue(paused, paused.startsWith("00:00:"));

        DbUtils db = SportDBHelper.init(app);
        String id = node.getBelongId();
        List<PartSport> parts = db.findAll(Selector.from(PartSport.class).where("part_belongid", "=", id));
        // The pause splits the session into two parts, and the first one has an end time.
        assertEquals(2, parts.size());
        assertFalse(parts.get(0).getPartEndTime().isEmpty());
        assertEquals(2, db.findAll(Selector.from(SportNodeInfo.class).where("belongid", "=", id)).size());

        // With the link up, saveData zips the session to SPORT_ZIP/<id>.zip and sends its path
        // with a header from shortConvert of 9 plus JSON naming the id.
        hosts.watch.bleConnected = true;
        service.saveData();
        File zip = new File(Environment.getExternalStorageDirectory(), "SPORT_ZIP/" + id + ".zip");
        for (int i = 0; i < 200 && hosts.watch.sent.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(zip.length() > 0);
        String[] sent = hosts.watch.sent.get(0);
        assertEquals(zip.getPath(), sent[2]);
        assertTrue(sent[1], sent[1].startsWith("000009") && sent[1].contains("\"name\":\"" + id + "\""));

        // A success reply of file type 0 for this id deletes its node and part rows and the zip
        // file.
        hosts.watch.transmitListener.onReadData(ByteUtils.shortConvert((short) 9)
                + "{\"fileType\":0,\"name\":\"" + id + "\",\"success\":true}");
        assertTrue(db.findAll(Selector.from(SportNodeInfo.class).where("belongid", "=", id)).isEmpty());
        assertTrue(db.findAll(Selector.from(PartSport.class).where("part_belongid", "=", id)).isEmpty());
        assertFalse(zip.exists());
    }

    @Test
    public void emptySessionIsDeletedAndAFileWithTheLinkDownIsRecordedAsFailed() throws Exception {
        service.setMode(SportType.INDOOR_WALK);
        service.setGoal(goal(0));
        service.startSport();
        // A session with no data is not kept: both tables are empty after saving.
        service.stopSport();
        service.saveData();
        DbUtils db = SportDBHelper.init(app);
        assertTrue(db.findAll(Selector.from(PartSport.class)).isEmpty());
        assertTrue(db.findAll(Selector.from(SportNodeInfo.class)).isEmpty());

        File zip = new File(Environment.getExternalStorageDirectory(), "SPORT_ZIP/abc.zip");
        zip.getParentFile().mkdirs();
        assertTrue(zip.createNewFile());
        // another app's broadcast of the same action is not heard
        app.sendBroadcast(new Intent("com.talriza.pass_single_sport").putExtra("id", "xyz"));
        ShadowLooper.idleMainLooper();
        assertTrue(zip.exists());
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(app);
        // With the link down, both local broadcasts are not sent. Their ids are joined as
        // "abc_def" under upload_id, and the zip for abc is deleted.
        local.sendBroadcast(new Intent("com.talriza.pass_single_sport").putExtra("id", "abc"));
        local.sendBroadcast(new Intent("com.talriza.pass_single_sport").putExtra("id", "def"));
        ShadowLooper.idleMainLooper();
        assertTrue(hosts.watch.sent.isEmpty());
        assertEquals("abc_def", new HProfile(app).getString("upload_id"));
        assertFalse(zip.exists());
    }

    @Test
    public void sessionStoppedWhilePausedCountsItsStepsOnce() throws Exception {
        service.setMode(SportType.INDOOR_WALK);
        service.setGoal(goal(0));
        service.startSport();
        // Baseline 100 and reading 600 give 500 steps. Stopping while paused must not add them
        // again, so the last saved node holds 500, not 1000.
        sensor(Sensor.TYPE_STEP_COUNTER, 100);
        sensor(Sensor.TYPE_STEP_COUNTER, 600);
        service.pauseSport();
        service.stopSport();
        List<SportNodeInfo> saved = SportDBHelper.init(app).findAll(Selector.from(SportNodeInfo.class));
        assertEquals(500, saved.get(saved.size() - 1).getStep());
    }

    @Test
    public void rideTakesItsDistanceFromTheWatchsLocationFixes() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        service.setMode(SportType.RIDE);
        service.setGoal(goal(0));
        service.startSport();
        sensor(Sensor.TYPE_STEP_COUNTER, 10);
        Location first = new Location(LocationManager.GPS_PROVIDER);
        first.setLatitude(30.0);
        first.setLongitude(120.0);
        first.setTime(System.currentTimeMillis());
        first.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(first);
        awaitNodes(1);
        Location second = new Location(first);
        // 0.009 degrees of latitude is about 1.0 km, at roughly 111 km per degree. The fix is 13 s
        // after the first, later than the watch's 12 s interval, so it is used.
        second.setLatitude(30.009);
        // the watch asks for a fix every 12 s
        second.setElapsedRealtimeNanos(first.getElapsedRealtimeNanos() + 13_000_000_000L);
        shadowOf(locations).simulateLocation(second);
        awaitNodes(2);
        service.stopSport();
        SportNodeInfo node = nodes.get(1);
        assertEquals(30.009, node.getLatitude(), 1e-9);
        assertEquals(1.0, node.getDistance(), 0.01);
        // A ride's nodes are stored with type 4.
        assertEquals(4, node.getType());

        // a second ride in the same service counts its own time and starts from its own first fix
        long begun = System.currentTimeMillis();
        service.startSport();
        Location third = new Location(second);
        third.setLatitude(30.018);
        third.setElapsedRealtimeNanos(second.getElapsedRealtimeNanos() + 13_000_000_000L);
        shadowOf(locations).simulateLocation(third);
        awaitNodes(3);
        service.pauseSport();
        String own = SystemUtil.transLongToString((int) ((System.currentTimeMillis() - begun) / 1000));
        assertTrue(service.getSportTime(), service.getSportTime().compareTo(own) <= 0);
        assertEquals(0.0, nodes.get(2).getDistance(), 1e-9);
        service.stopSport();
    }
}
