package com.talriza.commonbase.communication.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.talriza.commonbase.communication.bluetooth.A2DP.A2DP;
import com.talriza.commonbase.communication.bluetooth.HFP.HFP;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.content.Intent;
import android.os.IBinder;

import com.talriza.commonbase.communication.bluetooth.ble.ancs.LeService;
import com.talriza.commonbase.communication.bluetooth.ble.ancs.dataprocess.AppAttributeHandler;
import com.talriza.commonbase.communication.bluetooth.ble.central.BleServer;
import com.talriza.commonbase.communication.bluetooth.ble.impl.BlePushCompatible;
import com.talriza.commonbase.communication.bluetooth.ble.impl.BlePushLollipop;
import com.talriza.commonbase.communication.bluetooth.ble.listener.OnAnalyzeCompleteListener;
import com.talriza.commonbase.communication.bluetooth.ble.periphery.Advertiser;
import com.talriza.commonbase.communication.bluetooth.ble.utils.BleByteDataHandler;
import com.talriza.commonbase.communication.bluetooth.traditional.BluetoothController;
import com.talriza.commonbase.communication.bluetooth.traditional.BluetoothPush;
import com.talriza.commonbase.communication.bluetooth.utils.BtUtils;
import com.talriza.commonbase.communication.bluetooth.utils.ByteUtils;
import com.talriza.commonbase.communication.listener.CommonTransmitListener;
import com.talriza.commonbase.communication.listener.ConnectionStateListener;
import com.talriza.commonbase.communication.listener.OnPhoneBleBrokenDownListener;
import com.talriza.commonbase.communication.listener.OnWatchAdvertiserBrokenDownListener;
import com.talriza.commonbase.communication.message.Compatable;
import com.talriza.commonbase.communication.message.MessageType;
import com.talriza.commonbase.database.DatabaseWizard;
import com.talriza.commonbase.database.bean.DeviceAddress;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.database.bean.PhoneType;
import com.talriza.commonbase.database.bean.WaterClock;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    static final String IPHONE = "00:11:22:33:44:55";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final List<String> states = new ArrayList<>();
    final ConnectionStateListener stateListener = new ConnectionStateListener() {
        @Override
        public void onConnected(String name) {
            states.add(name);
        }

        @Override
        public void onDisconnected() {
            states.add("disconnected");
        }
    };

    @Before
    public void setUp() {
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        // as on a device, unbinding calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /** The watch with its record, advertising, and a phone connected to its GATT server. */
    BluetoothGattServerCallback connectedAdvertiser(Advertiser<Object> advertiser, BluetoothDevice phone) {
        DatabaseWizard.getInstance().getDaoSession().getDeviceAddressDao().insertOrReplace(new DeviceAddress(1L,
                "1500000000000", null, null, null, null, null, null, null, null, null));
        advertiser.stopAdvertise();
        advertiser.initAdvertiser(app);
        advertiser.startAdvertise();
        advertiser.onConnectionStateChanged(stateListener);
        BluetoothGattServer server = ReflectionHelpers.getField(advertiser, "mGattServer");
        BluetoothGattServerCallback callback = shadowOf(server).getGattServerCallback();
        callback.onConnectionStateChange(phone, 0, BluetoothProfile.STATE_CONNECTED);
        return callback;
    }

    /** The phone's side of the GATT server: it takes every indication the watch sends. */
    @Implements(BluetoothGattServer.class)
    public static class IndicatedGattServer extends ShadowBluetoothGattServer {
        final List<byte[]> indications = new CopyOnWriteArrayList<>();
        volatile int failures;

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic,
                                                      boolean confirm) {
            if (failures > 0) {
                failures--;
                return false;
            }
            indications.add(characteristic.getValue().clone());
            return true;
        }
    }

    /** Sends through the advertiser and collects the indications, answering each as sent. */
    static List<byte[]> indications(Advertiser<Object> advertiser, BluetoothGattServerCallback callback,
                                    BluetoothDevice phone, Object message, String... files) throws Exception {
        BluetoothGattServer server = ReflectionHelpers.getField(advertiser, "mGattServer");
        IndicatedGattServer shadow = Shadow.extract(server);
        shadow.indications.clear();
        advertiser.sendMsg(message, files);
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
            List<byte[]> written = shadow.indications;
            if (written.size() > packets.size()) {
                packets.add(written.get(packets.size()).clone());
                if (packets.get(packets.size() - 1)[0] == 1) break;
                callback.onNotificationSent(phone, BluetoothGatt.GATT_SUCCESS);
            } else {
                Thread.sleep(5);
            }
        }
        callback.onNotificationSent(phone, BluetoothGatt.GATT_SUCCESS);
        return packets;
    }

    @Test
    @Config(shadows = IndicatedGattServer.class)
    @SuppressWarnings("unchecked")
    public void peripheralSplitsIntoIndicationsAndReassemblesWriteRequests() throws Exception {
        Advertiser<Object> advertiser = Advertiser.getInstance();
        BluetoothDevice phone = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        BluetoothGattServerCallback callback = connectedAdvertiser(advertiser, phone);
        assertEquals("[BLE_ADVERTISE_CONNECTED]", states.toString());
        assertArrayEquals(ByteUtils.long2bytes(1500000000000L), shadowOf(adapter.getBluetoothLeAdvertiser())
                .getLastAdvertisingData().getManufacturerSpecificData().get(0));

        final List<Object[]> received = new ArrayList<>();
        ((Advertiser<WaterClock>) (Advertiser) advertiser).setOnReceiveMessageListener(new CommonTransmitListener<WaterClock>() {
            @Override
            public void onReadData(WaterClock data, String path) {
                received.add(new Object[]{data, path});
            }
        }, WaterClock.class);
        BluetoothGattServer server = ReflectionHelpers.getField(advertiser, "mGattServer");
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(Advertiser.CHAR_WRITE_UUID), 0, 0);

        char[] longText = new char[600];
        Arrays.fill(longText, 'x');
        File file = File.createTempFile("ble", ".bin");
        new FileOutputStream(file).write(new byte[]{7, 8, 9});
        Object[][] cases = {{new WaterClock(1L, true, 3, "08:00-21:00"), new String[]{""}, -1},
                {new WaterClock(2L, true, 3, new String(longText)), new String[]{""}, -2},
                {new WaterClock(3L, false, 1, "with file"), new String[]{file.getPath()}, -1}};
        for (Object[] c : cases) {
            List<byte[]> packets = indications(advertiser, callback, phone, c[0], (String[]) c[1]);
            assertEquals(c[2], (int) packets.get(0)[0]);
            for (byte[] packet : packets) assertTrue(packet.length <= 20);
            int responses = shadowOf(server).getResponses().size();
            for (int i = 0; i < packets.size(); i++) {
                callback.onCharacteristicWriteRequest(phone, i, write, false, true, 0, packets.get(i));
            }
            assertEquals(responses + packets.size(), shadowOf(server).getResponses().size());
        }
        assertEquals(3, received.size());
        assertEquals("08:00-21:00", ((WaterClock) received.get(0)[0]).getRemindTime());
        assertEquals(new String(longText), ((WaterClock) received.get(1)[0]).getRemindTime());
        assertEquals("with file", ((WaterClock) received.get(2)[0]).getRemindTime());
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(new File((String) received.get(2)[1]).toPath()));

        callback.onConnectionStateChange(phone, 0, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(advertiser.isConnected());
        assertEquals("disconnected", states.get(states.size() - 1));
        advertiser.removeAllListener();
        advertiser.stopAdvertise();
    }

    @Test
    @Config(shadows = IndicatedGattServer.class)
    public void senderGoesOnAfterAFailedWriteAndAfterAnUnansweredOne() throws Exception {
        Advertiser<Object> advertiser = Advertiser.getInstance();
        BluetoothDevice phone = adapter.getRemoteDevice("AA:BB:CC:DD:EE:07");
        BluetoothGattServerCallback callback = connectedAdvertiser(advertiser, phone);
        IndicatedGattServer shadow = Shadow.extract(ReflectionHelpers.getField(advertiser, "mGattServer"));
        shadow.failures = 1;
        advertiser.sendMsg(new WaterClock(1L, true, 3, "write fails"), "");
        for (int i = 0; i < 200 && shadow.failures > 0; i++) Thread.sleep(5);
        Thread.sleep(50);
        List<byte[]> packets = indications(advertiser, callback, phone, new WaterClock(2L, true, 3, "after a failure"), "");
        assertEquals(1, packets.get(packets.size() - 1)[0]);

        shadow.indications.clear();
        advertiser.sendMsg(new WaterClock(3L, true, 3, "never confirmed"), "");
        for (int i = 0; i < 200 && shadow.indications.isEmpty(); i++) Thread.sleep(5);
        assertEquals(1, shadow.indications.size());
        Thread.sleep(2500);
        packets = indications(advertiser, callback, phone, new WaterClock(4L, true, 3, "after a timeout"), "");
        assertEquals(1, packets.get(packets.size() - 1)[0]);
        advertiser.stopAdvertise();
    }

    static BluetoothGattCharacteristic ancsCharacteristic(BluetoothGattService service, String uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    static void notify(BluetoothGattCallback callback, BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] data) {
        for (int i = 0; i < data.length; i += 20) {
            c.setValue(Arrays.copyOfRange(data, i, Math.min(data.length, i + 20)));
            callback.onCharacteristicChanged(gatt, c);
        }
    }

    /** A Get Notification Attributes answer: app identifier, title and message. */
    static byte[] ancsAttributes(int uid, String app, String title, String message) throws Exception {
        ByteArrayOutputStream attributes = new ByteArrayOutputStream();
        attributes.write(new byte[]{0, (byte) uid, 0, 0, 0});
        for (Object[] attribute : new Object[][]{{0, app}, {1, title}, {3, message}}) {
            byte[] text = ((String) attribute[1]).getBytes("UTF-8");
            attributes.write(new byte[]{(byte) (int) (Integer) attribute[0], (byte) text.length, 0});
            attributes.write(text);
        }
        return attributes.toByteArray();
    }

    /** A Get App Attributes answer: the app identifier and its display name. */
    static byte[] ancsAppName(String app, String name) throws Exception {
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(1);
        answer.write(app.getBytes("UTF-8"));
        answer.write(new byte[]{0, 0, (byte) name.getBytes("UTF-8").length, 0});
        answer.write(name.getBytes("UTF-8"));
        return answer.toByteArray();
    }

    @Test
    @Config(shadows = IndicatedGattServer.class)
    public void iphoneNotificationArrivesOverAncsAsATypeTenBean() throws Exception {
        DatabaseWizard.getInstance().getDaoSession().getPhoneTypeDao().insertOrReplace(new PhoneType(1L, "iPhone"));
        IBinder binder = Robolectric.buildService(LeService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LeService.class),
                new ComponentName(app, LeService.class), binder);
        Advertiser<Object> advertiser = Advertiser.getInstance();
        final List<NotificationBean> beans = new ArrayList<>();
        advertiser.setANCSCommonTransmitListener(new CommonTransmitListener<NotificationBean>() {
            @Override
            public void onReadData(NotificationBean data, String path) {
                beans.add(data);
            }
        });
        BluetoothDevice iphone = adapter.getRemoteDevice(IPHONE);
        connectedAdvertiser(advertiser, iphone);
        ShadowLooper.idleMainLooper();
        assertTrue(advertiser.isIPhone());
        // a state broadcast without its state is ignored
        app.sendBroadcast(new Intent("state"));
        ShadowLooper.idleMainLooper();

        BluetoothGatt gatt = shadowOf(iphone).getBluetoothGatts().get(0);
        BluetoothGattService ancs = new BluetoothGattService(UUID.fromString("7905f431-b5ce-4e99-a40f-4b1e122d00d0"), 0);
        BluetoothGattCharacteristic source = ancsCharacteristic(ancs, "9fbf120d-6301-42d9-8c58-25e699a21dbd");
        BluetoothGattCharacteristic control = ancsCharacteristic(ancs, "69d1d8f3-45e1-49a8-9821-9bbdfdaad9d9");
        BluetoothGattCharacteristic data = ancsCharacteristic(ancs, "22eac6e9-24d6-4bb5-be44-b36ace7c7bfb");
        shadowOf(gatt).addDiscoverableService(ancs);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        callback.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
        callback.onDescriptorWrite(gatt, data.getDescriptors().get(0), 0);
        callback.onDescriptorWrite(gatt, source.getDescriptors().get(0), 0);

        // notification 7 added; the watch asks for its app, title and message
        notify(callback, gatt, source, new byte[]{0, 0, 4, 1, 7, 0, 0, 0});
        assertArrayEquals(new byte[]{0, 7, 0, 0, 0, 0, 1, (byte) 255, 0, 3, (byte) 255, 0}, control.getValue());
        notify(callback, gatt, data, ancsAttributes(7, "com.tencent.mm", "Tom", "see you at eight tonight"));
        assertEquals("\u0001com.tencent.mm\u0000\u0000", new String(control.getValue(), "UTF-8"));
        notify(callback, gatt, data, ancsAppName("com.tencent.mm", "WeChat"));

        assertEquals(1, beans.size());
        NotificationBean bean = beans.get(0);
        assertEquals(10, bean.getType());
        assertEquals("Tom", bean.getTitle());
        assertEquals("see you at eight tonight", bean.getContent());
        assertEquals("ancs_com.tencent.mm", bean.getNotificationKey());
        assertEquals("WeChat", bean.getAppName());

        // an app answer of exactly one full packet
        notify(callback, gatt, source, new byte[]{0, 0, 4, 1, 8, 0, 0, 0});
        notify(callback, gatt, data, ancsAttributes(8, "com.qq", "Ann", "hi"));
        byte[] appName = ancsAppName("com.qq", "QQ Mobile");
        assertEquals(20, appName.length);
        notify(callback, gatt, data, appName);
        assertEquals(2, beans.size());
        assertEquals("QQ Mobile", beans.get(1).getAppName());
        advertiser.stopANCS();
        advertiser.stopAdvertise();
    }

    @Test
    public void appAttributeHandlerReadsEachAnswerItIsGivenOnItsOwn() throws Exception {
        AppAttributeHandler handler = new AppAttributeHandler();
        handler.setCutLength(20);
        for (String[] answer : new String[][]{{"com.qq", "QQ"}, {"com.tencent.mm", "WeChat"}}) {
            byte[] data = ancsAppName(answer[0], answer[1]);
            int nul = answer[0].length() + 1;
            handler.setHigh(nul);
            handler.setLow(nul);
            handler.init(Arrays.copyOf(data, Math.min(20, data.length)));
            if (data.length > 20) handler.appendData(Arrays.copyOfRange(data, 20, data.length));
            assertTrue(handler.isFinished());
            handler.parseData();
            assertEquals(answer[0], handler.getAppIdentifier());
            assertEquals(answer[1], handler.getAttributeName());
        }
    }

    @Test
    @Config(shadows = IndicatedGattServer.class)
    public void byteFramingCarriesDataAndFilesToTheReader() throws Exception {
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothGattServer server = manager.openGattServer(app, new BluetoothGattServerCallback() {
        });
        IndicatedGattServer sent = Shadow.extract(server);
        BleByteDataHandler writer = new BleByteDataHandler();
        writer.asAdvertiser(server, adapter.getRemoteDevice("AA:BB:CC:DD:EE:06"), 1, 0,
                new BluetoothGattCharacteristic(UUID.fromString(Advertiser.CHAR_NOTIFY_UUID), 0, 0));
        final List<String> analyzed = new ArrayList<>();
        final List<Set<String>> files = new ArrayList<>();
        BleByteDataHandler reader = new BleByteDataHandler();
        reader.setOnAnalyzeCompleteListener(new OnAnalyzeCompleteListener() {
            @Override
            public void onAnalyzeComplete(long timestamp, int length, byte msgType, short dataType, String data) {
                analyzed.add(msgType + " " + dataType + " " + data);
            }

            @Override
            public void onReceiveFile(Set<String> fileNames) {
                files.add(fileNames);
            }
        });
        File file = new File(folder.getRoot(), "route.gpx");
        Files.write(file.toPath(), "a file of some forty bytes, or so long".getBytes("UTF-8"));
        // a name longer than the 46 bytes its field holds keeps its end
        File longName = new File(folder.getRoot(), "a-ride-recorded-on-the-fifteenth-of-december.gpx");
        Files.write(longName.toPath(), "more".getBytes("UTF-8"));
        Compatable.initCompatable();
        writer.write(MessageType.TRANSMISSION, new WaterClock(1L, true, 2, "with file"), file.getPath(), longName.getPath());
        writer.write(MessageType.REQUEST, new WaterClock(2L, false, 3, "data only"));
        for (int i = 0; i < 200 && (sent.indications.isEmpty()
                || sent.indications.get(sent.indications.size() - 1).length != 2); i++) Thread.sleep(10);
        for (byte[] packet : sent.indications) {
            assertTrue(packet.length <= 20);
            reader.read(packet);
        }
        for (int i = 0; i < 200 && files.isEmpty(); i++) Thread.sleep(10);
        assertEquals(2, analyzed.size());
        assertTrue(analyzed.get(0), analyzed.get(0).startsWith("2 4 {") && analyzed.get(0).contains("with file"));
        assertTrue(analyzed.get(1), analyzed.get(1).startsWith("0 4 {") && analyzed.get(1).contains("data only"));
        assertEquals(1, files.size());
        assertEquals(new HashSet<>(Arrays.asList("route.gpx", longName.getName().substring(2))), files.get(0));
        File received = new File(Environment.getExternalStorageDirectory(), "Android/data/bleFile/route.gpx");
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(received.toPath()));
    }

    static byte[] advertisement(long watchId) {
        byte[] data = ByteUtils.long2bytes(watchId);
        byte[] record = new byte[4 + data.length];
        record[0] = (byte) (3 + data.length);
        record[1] = (byte) 0xFF;
        System.arraycopy(data, 0, record, 4, data.length);
        return record;
    }

    @Test
    public void centralConnectsToTheWatchWhoseAdvertisementMatchesTheStoredId() throws Exception {
        BleServer.setWatchBluetoothMac(app, "1500000000000");
        BleServer server = BleServer.getInstance();
        server.initBleServer(app);
        server.onConnectionStateChanged(stateListener);
        final List<String> broken = new ArrayList<>();
        server.setOnPhoneBleBrokenDownListener(new OnPhoneBleBrokenDownListener() {
            @Override
            public void onPhoneBleBrokenDown() {
                broken.add("phone");
            }
        });
        server.setOnWatchAdvertiserBrokenDownListener(new OnWatchAdvertiserBrokenDownListener() {
            @Override
            public void onWatchAdvertiserBrokenDown() {
                broken.add("watch");
            }
        });
        assertTrue(server.startScanByService());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ScanCallback scan = shadowOf(scanner).getScanCallbacks().iterator().next();

        // a matching watch whose GATT lacks the 180a service is dropped, and scanning starts again
        BluetoothDevice stranger = adapter.getRemoteDevice("AA:BB:CC:DD:EE:04");
        scan.onScanResult(1, new ScanResult(stranger, ScanRecord.parseFromBytes(advertisement(1500000000000L)), -50, 0));
        BluetoothGatt strangerGatt = shadowOf(stranger).getBluetoothGatts().get(0);
        shadowOf(strangerGatt).addDiscoverableService(new BluetoothGattService(
                UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"), 0));
        shadowOf(strangerGatt).getGattCallback().onConnectionStateChange(strangerGatt, 0, BluetoothProfile.STATE_CONNECTED);
        assertEquals("[watch]", broken.toString());
        scan = shadowOf(scanner).getScanCallbacks().iterator().next();

        BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        scan.onScanResult(1, new ScanResult(other, ScanRecord.parseFromBytes(advertisement(42L)), -50, 0));
        assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());

        BluetoothDevice watch = adapter.getRemoteDevice("AA:BB:CC:DD:EE:03");
        scan.onScanResult(1, new ScanResult(watch, ScanRecord.parseFromBytes(advertisement(1500000000000L)), -50, 0));
        BluetoothGatt gatt = shadowOf(watch).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(Advertiser.SERVICE_UUID), 0);
        for (String uuid : new String[]{Advertiser.CHAR_READ_UUID, Advertiser.CHAR_WRITE_UUID, Advertiser.CHAR_NOTIFY_UUID}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadowOf(gatt).addDiscoverableService(service);
        BluetoothGattCallback callback = shadowOf(gatt).getGattCallback();
        callback.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
        assertTrue(server.isConnected());
        assertEquals("[BLE_SERVER_CONNECTED]", states.toString());

        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        server.sendMsg(new WaterClock(2L, true, 3, "write fails"), "");
        for (int i = 0; i < 200 && broken.size() < 2; i++) Thread.sleep(5);
        assertEquals("[watch, phone]", broken.toString());
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        server.sendMsg(new WaterClock(1L, true, 3, "08:00-21:00"), "");
        for (int i = 0; i < 200 && shadowOf(gatt).getLatestWrittenBytes() == null; i++) Thread.sleep(5);
        // each write is answered, so the whole message goes out: the last packet is marked 1
        for (int i = 0; i < 200 && shadowOf(gatt).getLatestWrittenBytes()[0] != 1; i++) Thread.sleep(5);
        assertEquals(1, shadowOf(gatt).getLatestWrittenBytes()[0]);
        callback.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(server.isConnected());
        server.shutdownReconnect();
        server.removeAllListener();
    }

    /** An adapter that refuses to be enabled, as when the user or a policy says no. */
    @Implements(BluetoothAdapter.class)
    public static class RefusingAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            return false;
        }
    }

    @Test
    @Config(shadows = RefusingAdapter.class)
    public void connectingWithBluetoothOffAndEnablingRefusedGivesUp() throws Exception {
        // an adapter made now, with this test's shadow, not one an earlier test's thread made
        ReflectionHelpers.setStaticField(BluetoothAdapter.class, "sAdapter", null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        BleServer.setWatchBluetoothMac(app, "1500000000000");
        final BlePushLollipop<Object> lollipop = BlePushLollipop.getInstance();
        lollipop.setRole(0);
        lollipop.initBlePush(app);
        final List<Boolean> scans = new CopyOnWriteArrayList<>();
        Thread connect = new Thread(new Runnable() {
            @Override
            public void run() {
                lollipop.connect();
                BlePushCompatible.getInstance().connect();
                scans.add(BleServer.getInstance().startScanByService());
                scans.add(BleServer.getInstance().startScanByService());
            }
        });
        connect.setDaemon(true);
        connect.start();
        connect.join(10000);
        assertFalse(connect.isAlive());
        assertEquals("[false, false]", scans.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rfcommMessagesAreFramedWithTheEndMarker() throws Exception {
        BtUtils.putString(app, "MAC", "AA:BB:CC:DD:EE:04");
        BluetoothPush<WaterClock> push = BluetoothPush.getInstance();
        push.initBT(app);
        push.setRole(0);
        push.onConnectionStateChanged(stateListener);
        final List<WaterClock> received = new ArrayList<>();
        push.setOnReceiveMessageListener(new CommonTransmitListener<WaterClock>() {
            @Override
            public void onReadData(WaterClock data, String path) {
                received.add(data);
            }
        }, WaterClock.class);
        push.connect();
        BluetoothSocket socket = null;
        for (int i = 0; i < 200 && socket == null; i++) {
            Thread.sleep(10);
            socket = ReflectionHelpers.getField(BluetoothController.getInstance(), "mSocket");
        }
        assertNotNull(socket);
        assertTrue(push.isConnected());
        assertEquals("[BT_CONNECTED]", states.toString());

        push.sendMessage(new WaterClock(5L, true, 3, "sent"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] buffer = new byte[200];
        int n = 0;
        while (!new String(buffer, 0, n).endsWith("END-fa87-TalriZa-end")) n += sink.read(buffer, n, buffer.length - n);
        assertTrue(new String(buffer, 0, n).startsWith("{\"id\":5"));

        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        feeder.write("{\"remindTime\":\"got\"}END-fa87-TalriZa-end".getBytes());
        for (int i = 0; i < 200 && received.isEmpty(); i++) Thread.sleep(10);
        assertEquals("got", received.get(0).getRemindTime());
        // one message over two reads, then two messages in one read
        feeder.write("{\"remindTime\":\"spl".getBytes());
        feeder.flush();
        Thread.sleep(100);
        feeder.write("it\"}END-fa87-TalriZa-end{\"remindTime\":\"a\"}END-fa87-TalriZa-end{\"remindTime\":\"b\"}END-fa87-TalriZa-end".getBytes());
        for (int i = 0; i < 200 && received.size() < 4; i++) Thread.sleep(10);
        assertEquals(4, received.size());
        assertEquals("split", received.get(1).getRemindTime());
        assertEquals("b", received.get(3).getRemindTime());
        push.release();
    }

    @Test
    public void a2dpAndHfpStateComeThroughTheProfileProxies() {
        BluetoothDevice headset = adapter.getRemoteDevice("AA:BB:CC:DD:EE:05");
        BluetoothA2dp a2dpProxy = ReflectionHelpers.callConstructor(BluetoothA2dp.class,
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, app),
                ReflectionHelpers.ClassParameter.from(BluetoothAdapter.class, adapter));
        shadowOf(a2dpProxy).addDevice(headset, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dpProxy);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        final boolean[] a2dpConnected = {false};
        A2DP.getInstance().setA2DPConnectionListener(new A2DP.A2DPConnectionListener() {
            @Override
            public void onA2DPConnected() {
                a2dpConnected[0] = true;
            }

            @Override
            public void onA2DPDisconnected() {
            }
        });
        A2DP.getInstance().initA2DP(app);
        ShadowLooper.idleMainLooper();
        assertTrue(a2dpConnected[0]);
        assertEquals(BluetoothProfile.STATE_CONNECTED, A2DP.getInstance().getA2DPState());
        assertTrue(A2DP.getInstance().getA2dpState(headset));

        BluetoothHeadset hfpProxy = ReflectionHelpers.callConstructor(BluetoothHeadset.class,
                ReflectionHelpers.ClassParameter.from(android.content.Context.class, app),
                ReflectionHelpers.ClassParameter.from(BluetoothAdapter.class, adapter));
        shadowOf(hfpProxy).addConnectedDevice(headset);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, hfpProxy);
        HFP.getInstance().initHFP(app);
        ShadowLooper.idleMainLooper();
        assertTrue(HFP.getInstance().getHfpState(headset));
    }
}
