/*
 * Runs the device as a BLE peripheral: it opens a GATT server with one primary service holding
 * three characteristics, and advertises with the adapter name plus bytes built from a timestamp
 * stored in the database. Writes from the connected central go to DataSendRunnable.analyze.
 * Decoded messages come back through mOnMessageReceivedListener and are turned into objects for
 * the listeners registered per class. Outgoing messages are queued on the same DataSendRunnable
 * and run on a single-thread executor, and each successful notification callback advances it.
 * initAdvertiser must run before any start call, because it sets the context, adapter, advertiser
 * and server that everything else uses.
 */
package com.talriza.commonbase.communication.bluetooth.ble.periphery;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.talriza.commonbase.application.common.DeviceUtils;
import com.talriza.commonbase.communication.ITransmitter;
import com.talriza.commonbase.communication.bluetooth.ble.ancs.LeService;
import com.talriza.commonbase.communication.bluetooth.ble.ancs.dataprocess.Notification;
import com.talriza.commonbase.communication.bluetooth.ble.listener.OnAdvertiseSuccessListener;
import com.talriza.commonbase.communication.bluetooth.ble.listener.OnMessageReceivedListener;
import com.talriza.commonbase.communication.bluetooth.ble.utils.DataSendRunnable;
import com.talriza.commonbase.communication.bluetooth.utils.ByteUtils;
import com.talriza.commonbase.communication.bluetooth.utils.ClsUtils;
import com.talriza.commonbase.communication.listener.CommonTransmitListener;
import com.talriza.commonbase.communication.listener.ConnectionStateListener;
import com.talriza.commonbase.communication.message.Compatable;
import com.talriza.commonbase.communication.utils.CommonServiceConnection;
import com.talriza.commonbase.communication.utils.GsonUtil;
import com.talriza.commonbase.database.DatabaseWizard;
import com.talriza.commonbase.database.bean.DeviceAddress;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.database.bean.PhoneType;
import com.talriza.commonbase.notification.wizard.NotificationBroadcastWizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.vidageek.mirror.dsl.Mirror;

/**
 * The instance is its own AdvertiseCallback, so startAdvertising and stopAdvertising are both
 * given this, and the start result arrives in onStartSuccess or onStartFailure below.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Advertiser<T> extends AdvertiseCallback implements ITransmitter<T> {
    private static final String TAG = "Advertiser";
    /**
     * The callbacks compare UUIDs by their toString form, which is lowercase, so these constants
     * must stay lowercase or the equality checks never match.
     */
    public static final String SERVICE_UUID = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String CHAR_READ_UUID = "00002a2a-0000-1000-8000-00805f9b34fb";
    public static final String CHAR_WRITE_UUID = "00002a2b-0000-1000-8000-00805f9b34fb";
    public static final String CHAR_NOTIFY_UUID = "00002a2c-0000-1000-8000-00805f9b34fb";
    /**
     * A single raw-typed instance is shared by every caller, so its type parameter T is unchecked
     * across all users of getInstance.
     */
    private static Advertiser sAdvertiser;
    private Context mContext;
    /**
     * These are the characteristic UUIDs that onServiceAdded accepts inside SERVICE_UUID; the
     * service UUID itself is not listed because only characteristics are checked against this
     * list.
     */
    private List<String> uuids = new ArrayList<>();
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGattServer mGattServer;
    private BluetoothLeAdvertiser mAdvertiser;
    /**
     * This is the central from the most recent connect. reboot, stopAdvertise and startANCS all
     * read it, and it is not cleared on disconnect.
     */
    private BluetoothDevice mRemoteDevice;
    /**
     * Each listener is mapped to one class. An incoming message reaches every listener whose class
     * is the very Class object that Compatable returns for the message's dataType.
     */
    private Map<CommonTransmitListener<T>, Class<T>> mListenerClassMap = new ConcurrentHashMap<>();
    private List<ConnectionStateListener> mConnectionStateListener = new CopyOnWriteArrayList<>();
    private OnAdvertiseSuccessListener mOnAdvertiseSuccessListener;
    /**
     * This flag is set true only after the send task has been rebuilt on connect. The three send
     * methods refuse to queue anything while it is false.
     */
    private boolean isConnected;
    private byte[] advertiseBytes;
    private BluetoothGattCharacteristic mCharacteristicNotify;
    private BluetoothGattCharacteristic mCharacteristicNotify2;
    private ScheduledExecutorService mBluetoothScanModeService;
    private ExecutorService mSendMessageThread;
    private DataSendRunnable mDataSendRunnable;
    /**
     * Guards startAdvertise, so that a second call is ignored until stopAdvertise or
     * setStartFlag(false) clears the flag.
     */
    private boolean startFlag;
    /**
     * Set by ancsModule. stopANCS unbinds and stops LeService only when this flag is true.
     */
    private boolean isIPhone;

    /**
     * Lazy creation under the class lock. Field initializers such as uiHandler therefore run on
     * whichever thread calls this first.
     */
    public static synchronized Advertiser getInstance() {
        if (sAdvertiser == null) {
            sAdvertiser = new Advertiser();
        }
        return sAdvertiser;
    }

    /**
     * The list is filled in the same order that gattAddService later creates the characteristics,
     * but onServiceAdded checks membership only, so the order does not matter.
     */
    private Advertiser(){
        uuids.add(CHAR_READ_UUID);
        uuids.add(CHAR_WRITE_UUID);
        uuids.add(CHAR_NOTIFY_UUID);
    }

    private OnMessageReceivedListener mOnMessageReceivedListener = new OnMessageReceivedListener() {
        @Override
        public void onMessageReceived(byte counter, short dataType, String json,String filePath, byte[] msg) {
            Class<T> typeT = null;
            //将dataType转化为Class
            try {
                // When the dataType cannot be mapped, typeT stays null and the whole message is
                // dropped after logging.
                typeT = (Class<T>) Compatable.getDataType(dataType);
            } catch (Exception e) {
                Log.e(TAG, "onMessageReceived: ", e);
            }

            Log.v(TAG, "json: " + json);
            Log.v(TAG, "class: " + typeT);
            Log.v(TAG, "mListenerClassMap: " + mListenerClassMap.size());

            if (typeT != null) {
                T t = null;
                // A non-empty binary payload takes this branch and a null or empty one takes the
                // JSON branch. For example, a file transfer with msg of length 0 is parsed from
                // json instead.
                if (msg != null && msg.length > 0) {
                    for (Map.Entry<CommonTransmitListener<T>, Class<T>> listenerClassEntry : mListenerClassMap.entrySet()) {
                        // The check is reference equality on Class objects, so a listener
                        // registered for a superclass or interface of the decoded type is never
                        // called.
                        if (listenerClassEntry.getValue() == typeT) {
                            try {
                                // The object is built through a constructor that takes a single
                                // byte[] argument. Types without one throw here, the exception is
                                // only printed, and onReadData is still called afterwards.
                                t = new Mirror()
                                        .on(typeT)
                                        .reflect()
                                        .constructor()
                                        .withArgs(byte[].class)
                                        .newInstance(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            listenerClassEntry.getKey().onReadData(t,filePath);
                        }
                    }
                } else {
                    //将json转化为T
                    for (Map.Entry<CommonTransmitListener<T>, Class<T>> listenerClassEntry : mListenerClassMap.entrySet()) {
                        if (listenerClassEntry.getValue() == typeT) {
                            try {
                                // The JSON is parsed into the class the listener registered, which
                                // is the same class as typeT here. When parsing fails, the
                                // listener still receives whatever t holds.
                                t = GsonUtil.parseJson(json, listenerClassEntry.getValue());
                                Log.v(TAG, "T: " + t.toString());
                            } catch (Exception e) {
                                Log.e(TAG, "onMessageReceived: " + Log.getStackTraceString(e));
                            }
                            listenerClassEntry.getKey().onReadData(t,filePath);
                        }
                    }
                }
            }
        }
    };

    private BluetoothGattServerCallback mGattCallback = new BluetoothGattServerCallback() {

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            super.onServiceAdded(status, service);
            Log.v(TAG, "status: " + status);
            // Adding a service is asynchronous, and this callback is where gattAddService's result
            // arrives. A non-success status only produces the error report in factoryReset; no
            // retry is made.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    String serviceUUID = service.getUuid().toString();
                    Log.v(TAG, "onServiceAdded: " + serviceUUID);
                    if (serviceUUID.equals(SERVICE_UUID)) {
                        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                        for (BluetoothGattCharacteristic characteristic : characteristics) {
                            String charaUUID = characteristic.getUuid().toString();
                            Log.v(TAG, "add characteristics: " + charaUUID);
                            // The loop does not stop on a mismatch, so each unexpected
                            // characteristic raises its own factoryReset.
                            if (!uuids.contains(charaUUID)) {
                                Log.e(TAG, "onServiceAdded: uuids not contains charaUUID");
                                factoryReset();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onServiceAdded: " + Log.getStackTraceString(e));
                    factoryReset();
                }
            } else {
                Log.w(TAG, "onServiceAdded: Status: " + status);
                factoryReset();
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothDevice device, final int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.i(TAG, "ADVERTISER CONNECTED");
                        Log.d(TAG, "onConnectionStateChange RemoteDevice address: " + device.getAddress());
                        Log.d(TAG, "onConnectionStateChange RemoteDevice name: " + device.getName());
                        // The order matters. mRemoteDevice must be set before reboot, which hands
                        // it to the new DataSendRunnable. isConnected becomes true only after
                        // reboot, so sendMsg never sees a connection without a send task.
                        // ancsModule comes after both because startANCS needs mRemoteDevice.
                        mRemoteDevice = device;
                        reboot();
                        isConnected = true;
                        ancsModule();
                        for (ConnectionStateListener connectionStateListener : mConnectionStateListener) {
                            connectionStateListener.onConnected("BLE_ADVERTISE_CONNECTED");
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.i(TAG, "ADVERTISER DISCONNECTED");
                        isConnected = false;
                        // The send task is torn down first, so queued data for the old link is
                        // dropped before advertising restarts for the next central.
                        shutDown();
                        // Connection Dropped,Restart Advertising
                        mAdvertiser.stopAdvertising(Advertiser.this);
                        // The one-second pause sits between stop and start and blocks the GATT
                        // callback thread for that time. Restarting here calls startAdvertising
                        // directly, so startFlag is not consulted.
                        SystemClock.sleep(1000);
                        mAdvertiser.startAdvertising(makeAdvertiseSetting(), makeAdvertiseData(), Advertiser.this);
                        for (ConnectionStateListener connectionStateListener : mConnectionStateListener) {
                            connectionStateListener.onDisconnected();
                        }
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "onConnectionStateChange: " + Log.getStackTraceString(e));
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {

            try {
                // Only CHAR_READ_UUID gets an answer, always the same fixed ASCII bytes. A read of
                // any other characteristic gets no response at all.
                if (characteristic.getUuid().toString().equals(CHAR_READ_UUID)) {
                    characteristic.setValue("adver-con-OK".getBytes());
                    mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
                }
            } catch (Exception e) {
                Log.e(TAG, "onCharacteristicReadRequest: " + Log.getStackTraceString(e));
                factoryReset();
            }

        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic
                characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {

            try {
                // Only writes to CHAR_WRITE_UUID are handled. The bytes are analyzed before the
                // response, which echoes the same value back whatever responseNeeded says.
                // preparedWrite is ignored, so each fragment is analyzed as it arrives. A write
                // that comes before any connect finds mDataSendRunnable null and ends in
                // factoryReset.
                if (characteristic.getUuid().toString().equals(CHAR_WRITE_UUID)) {
                    mDataSendRunnable.analyze(value);
                    mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
                }
            } catch (Exception e) {
                Log.e(TAG, "onCharacteristicWriteRequest: " + Log.getStackTraceString(e));
                factoryReset();
            }

        }

        @Override
        public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
            super.onExecuteWrite(device, requestId, execute);
            Log.w(TAG, "onExecuteWrite: " + device + "\n" + requestId + "\n" + execute);
            // The execute-write request is answered with success and no payload. The fragments
            // were already passed to analyze in onCharacteristicWriteRequest, so nothing further
            // is applied here.
            mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
        }

        @Override
        public void onNotificationSent(BluetoothDevice device, int status) {
            super.onNotificationSent(device, status);
            try {
                // This callback is the flow control for outgoing data: each confirmed notification
                // lets next() send the following packet. A non-success status only logs, so that
                // transfer goes no further from here.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (mDataSendRunnable.next()) {
                        Log.w(TAG, "BluetoothGatt Response OK, Status " + status);
                    } else {
                        Log.e(TAG, "Advertiser write failed");
                    }
                } else {
                    Log.e(TAG, "BluetoothGatt Status: " + status);
                }
            } catch (Exception e) {
                Log.e(TAG, "onNotificationSent: " + Log.getStackTraceString(e));
            }
        }
    };

    /**
     * Reads the PhoneType row with key 1 and starts the ANCS path only when its system type equals
     * the string checked. When the row is missing, nothing happens.
     */
    private void ancsModule() {
        PhoneType phoneType = DatabaseWizard.getInstance().getDaoSession().getPhoneTypeDao().load(1l);
        if(phoneType!=null&&phoneType.getSystemType().equals("iPhone")){
            isIPhone = true;
            startANCS();
        }
    }


    /**
     * A single bean is reused for every error report. factoryReset refreshes only its time before
     * each broadcast.
     */
    private NotificationBean notificationBean  = new NotificationBean(
            null
            ,Integer.MIN_VALUE
            ,10
            ,"蓝牙错误"
            ,"蓝牙异常请重新打开蓝牙, 或者重启腕表"
            ,""
            ,System.currentTimeMillis()
            ,"nk_advertiser_talriza.communicate"
            ,"talriza.communicate_bt_error"
            ,"talriza"
            ,false
            ,true);

    /**
     * 蓝牙错误提示
     */
    public void factoryReset() {
        // GATT and advertise callbacks arrive off the main thread, so the toast is posted through
        // uiHandler. factoryReset needs mContext, which initGattServer sets.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "蓝牙错误", Toast.LENGTH_LONG).show();
            }
        });
        notificationBean.setTime(System.currentTimeMillis());
        NotificationBroadcastWizard.getInstance().callback(notificationBean);
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the singleton, so the first
     * getInstance call must come from a thread that has a Looper, or construction throws.
     */
    private Handler uiHandler = new Handler();

    /**
     * 初始化广播
     */
    public void initAdvertiser(Context context) {
        // Runs only while no server exists. stopAdvertise nulls mGattServer, which is what lets
        // onStartFailure build everything again.
        if (mGattServer == null) {
            try {
                initGattServer(context);
            } catch (Exception e) {
                Log.e(TAG, "initAdvertiser: " + Log.getStackTraceString(e));
                factoryReset();
            }
        }
    }

    /**
     * 初始化GattServer
     */
    private void initGattServer(Context context) throws Exception{
        // initAdvertiserData runs first and can block until the database row exists. The name is
        // set before advertising because makeAdvertiseData includes the adapter name. mGattServer
        // must be assigned before gattAddService, which adds the service to it. clearServices
        // removes any service left on the server before the new one is added.
        mContext = context.getApplicationContext();
        initAdvertiserData();
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        setBluetoothName();
        mBluetoothAdapter.startDiscovery();
        mAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        mGattServer = mBluetoothManager.openGattServer(mContext, mGattCallback);
        mGattServer.clearServices();
        gattAddService();
    }

    /**
     * 等待数据库中的腕表时间戳, 作为广播数据
     */
    private void initAdvertiserData() {
        // Polls row 1 every 100 ms with no limit, blocking the caller until another component
        // stores the watch address.
        DeviceAddress deviceAddress = DatabaseWizard.getInstance().getDaoSession().getDeviceAddressDao().load(1l);
        while (deviceAddress == null){
            SystemClock.sleep(100);
            deviceAddress = DatabaseWizard.getInstance().getDaoSession().getDeviceAddressDao().load(1l);
        }
        String timestamp_mac = deviceAddress.getWatchTimestamp();
        Log.v(TAG, deviceAddress.toString());
        Log.v(TAG, "timestamp: " + timestamp_mac);
        // A timestamp that is not a decimal long throws NumberFormatException, which reaches the
        // catch in initAdvertiser and ends in factoryReset.
        Long timestamp = Long.valueOf(timestamp_mac);
        advertiseBytes = ByteUtils.long2bytes(timestamp);
    }

    /**
     * 设置蓝牙名
     */
    private void setBluetoothName() {
        String productName = getProductName();
        String localMacAddress = ClsUtils.getLocalMacAddress();
        // This keeps the last 5 characters of the colon-separated MAC and then drops the colons.
        // For a 17-character MAC, "YY:ZZ" becomes "YYZZ", four hex digits, so that the name fits
        // the advertising payload. The address must be at least 5 characters long.
        localMacAddress = localMacAddress.substring(localMacAddress.length() - 5, localMacAddress.length());
        localMacAddress = localMacAddress.replaceAll(":", "");
        String name = "Talriza" + productName + "_" + localMacAddress;
        Log.i(TAG, "setBluetoothName: " + name);
        mBluetoothAdapter.setName(name);
    }

    /**
     * Counts runs of the task in setDiscoverable; it is reset to 0 when the executor is shut down.
     */
    private int discoverbleTime;

    /**
     * The task first runs at once and then every 100 seconds. Runs at 0, 100 and 200 s push the
     * count to 1, 2 and 3. The run at 300 s sees 3, resets it and shuts the executor down, yet
     * still calls setDiscoverableTimeout once more, so there are four calls in all. Calling this
     * again while the executor is alive schedules a second task on it.
     */
    public void setDiscoverable() {
        if (mBluetoothScanModeService == null
                || mBluetoothScanModeService.isShutdown()
                || mBluetoothScanModeService.isTerminated()) {
            mBluetoothScanModeService = Executors.newSingleThreadScheduledExecutor();
        }
        mBluetoothScanModeService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (discoverbleTime >= 3) {
                    discoverbleTime = 0;
                    mBluetoothScanModeService.shutdownNow();
                }
                ClsUtils.setDiscoverableTimeout(100);
                Log.w(TAG, "BluetoothScanModeService: setDiscoverableTimeout 100");
                discoverbleTime++;
            }
        }, 0, 100, TimeUnit.SECONDS);
    }

    private Lock mLock = new ReentrantLock();

    /**
     * 启动广播
     */
    public void startAdvertise() {
        // The lock makes the check and the setting of startFlag one step, so two concurrent
        // callers cannot both start advertising.
        mLock.lock();
        try {
            if (startFlag) {
                Log.i(TAG, "startAdvertise: return;");
                return;
            } else {
                startFlag = true;
                mAdvertiser.startAdvertising(makeAdvertiseSetting(), makeAdvertiseData(), this);
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        // The listener is optional, and a null listener simply skips the notification.
        super.onStartSuccess(settingsInEffect);
        Log.i(TAG, settingsInEffect.toString());
        if (mOnAdvertiseSuccessListener != null) {
            mOnAdvertiseSuccessListener.onAdvertiseSuccess();
        }
    }

    @Override
    public void onStartFailure(int errorCode) {
        super.onStartFailure(errorCode);
        Log.i(TAG, "errorCode: " + errorCode);
        // stopAdvertise clears startFlag and nulls mGattServer, so the following initAdvertiser
        // rebuilds the server and startAdvertise is not blocked by the flag. Each further failure
        // runs this cycle again.
        try {
            stopAdvertise();
            factoryReset();
            initAdvertiser(mContext);
            startAdvertise();
        } catch (Exception e) {
            Log.e(TAG, "Advertiser onStartFailure: " + Log.getStackTraceString(e));
        }
    }

    /**
     * 广播设置
     */
    private AdvertiseSettings makeAdvertiseSetting() {
        // Connectable advertising is needed for a central to open a GATT connection. A timeout of
        // 0 keeps advertising with no time limit until it is stopped.
        return new AdvertiseSettings.Builder()
                .setConnectable(true)
                .setTimeout(0)
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                .build();
    }

    /**
     * 广播数据
     */
    private AdvertiseData makeAdvertiseData() {
        // The device name and the manufacturer data share the 31-byte legacy advertising payload.
        // The name from setBluetoothName is 14 characters: a 7-character prefix, a 2-character
        // product name, an underscore and 4 hex digits. Making the name or advertiseBytes longer
        // can make the start fail, which lands in onStartFailure.
        return new AdvertiseData.Builder()
                .setIncludeDeviceName(true)
                .addManufacturerData(0, advertiseBytes)
                .build();
    }

    /**
     * 重建数据收发任务
     */
    private void reboot() {
        // Each connection gets a fresh DataSendRunnable and a fresh single-thread executor. The
        // new executor runs queued sends one at a time in submission order, and the notify
        // characteristic passed in is the one created in gattAddService.
        mDataSendRunnable = new DataSendRunnable(mContext);

        mSendMessageThread = Executors.newSingleThreadExecutor();
        mDataSendRunnable.setOnMessageReceivedListener(mOnMessageReceivedListener);
        mDataSendRunnable.asAdvertiser(mGattServer, mRemoteDevice, mCharacteristicNotify);
    }

    /**
     * shutdownNow interrupts a send in progress. Both fields are then nulled, so the send methods
     * return early until the next connect.
     */
    private void shutDown() {
        if (mSendMessageThread != null) {
            mSendMessageThread.shutdownNow();
            mSendMessageThread = null;
        }
        if(mDataSendRunnable!=null){
            mDataSendRunnable.clear();
            mDataSendRunnable = null;
        }
    }

    /**
     * 停止广播
     */
    public void stopAdvertise() {
        // startFlag is cleared first so that a later startAdvertise can proceed. After this call
        // mGattServer and mAdvertiser are null, so initAdvertiser must run again before
        // startAdvertise, startAdver or stopAdver.
        startFlag = false;
        shutDown();
        if (mGattServer != null) {
            if (mRemoteDevice != null)
                mGattServer.cancelConnection(mRemoteDevice);
            mGattServer.clearServices();
            mGattServer.close();
            mGattServer = null;
        }
        if (mAdvertiser != null) {
            if (mBluetoothAdapter.isEnabled()) {
                mAdvertiser.stopAdvertising(this);
            }
            mAdvertiser = null;
        }
        isConnected = false;
    }

    @Override
    public void setRole(int role) {

    }

    @Override
    public void setOnReceiveMessageListener(CommonTransmitListener<T> commonTransmitListener, Class<T> clazzType) {
        if (mListenerClassMap == null) {
            mListenerClassMap = new HashMap<>();
        }
        // put replaces any earlier class for the same listener, so a listener receives messages of
        // one type only.
        mListenerClassMap.put(commonTransmitListener, clazzType);
    }

    @Override
    public void sendMessage(Object obj) {
        // Delegates to sendMsg with a single empty string as the file argument.
        sendMsg(obj, "");
    }

    @Override
    public void onConnectionStateChanged(ConnectionStateListener connectionStateListener) {
        // The copy-on-write list allows callbacks to iterate while listeners are added. The same
        // listener added twice is notified twice.
        mConnectionStateListener.add(connectionStateListener);
    }

    public void setOnAdvertiseSuccessListener(OnAdvertiseSuccessListener l) {
        mOnAdvertiseSuccessListener = l;
    }

    public void removeReceiveMessageListener(CommonTransmitListener... commonTransmitListener) {
        for (CommonTransmitListener transmitListener : commonTransmitListener) {
            if (mListenerClassMap.containsKey(transmitListener)) {
                mListenerClassMap.remove(transmitListener);
            }
        }
    }

    /**
     * List.remove drops only the first occurrence, so a listener added twice needs two removals.
     */
    public void removeConnectionStateChanged(ConnectionStateListener... connectionStateListener) {
        for (ConnectionStateListener stateListener : connectionStateListener) {
            if (mConnectionStateListener.contains(stateListener)) {
                mConnectionStateListener.remove(stateListener);
            }
        }
    }

    public void removeAllListener() {
        mConnectionStateListener.clear();
        mListenerClassMap.clear();
    }

    private void gattAddService() {
        // The notify characteristic is kept in a field because reboot hands it to DataSendRunnable
        // for outgoing packets. The other two characteristics are found again by UUID in the
        // callbacks.
        BluetoothGattService watchService = new BluetoothGattService(
                UUID.fromString(SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY
        );

        mCharacteristicNotify = new BluetoothGattCharacteristic(
                UUID.fromString(CHAR_NOTIFY_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE
                        | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ
                        | BluetoothGattCharacteristic.PERMISSION_WRITE
        );

        BluetoothGattCharacteristic characteristicRead = new BluetoothGattCharacteristic(
                UUID.fromString(CHAR_READ_UUID),
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ
        );

        BluetoothGattCharacteristic characteristicWrite = new BluetoothGattCharacteristic(
                UUID.fromString(CHAR_WRITE_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE
                        | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ
                        | BluetoothGattCharacteristic.PERMISSION_WRITE
        );

        watchService.addCharacteristic(mCharacteristicNotify);
        watchService.addCharacteristic(characteristicRead);
        watchService.addCharacteristic(characteristicWrite);
        // The result of adding the service is reported asynchronously to onServiceAdded, which
        // checks the characteristics against uuids.
        mGattServer.addService(watchService);
    }


    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Nothing is queued unless the adapter is on, a send task and executor exist, and a central is
     * connected; otherwise the message is logged and dropped. Each call submits the same runnable
     * object again, and the single-thread executor runs those submissions one after another.
     */
    public void sendMsg(Object obj, @NonNull String... files) {
        if (obj != null) {
            if (mBluetoothAdapter == null
                    || !mBluetoothAdapter.isEnabled()
                    || mDataSendRunnable == null
                    || mSendMessageThread == null
                    || !isConnected) {
                Log.w(TAG, "sendMsg: " + "obj = " + obj + "\n" + mBluetoothAdapter + "\n" + mDataSendRunnable + "\n" + mSendMessageThread);
                return;
            }
            mDataSendRunnable.putData(obj, files);
            mSendMessageThread.execute(mDataSendRunnable);
            Log.i(TAG, "sendMsg: mSendMessageThread execute");
        } else {
            Log.w(TAG, "sendMsg: " + "obj = " + obj + "\n" + mBluetoothAdapter + "\n" + mDataSendRunnable + "\n" + mSendMessageThread);
        }
    }

    /**
     * Uses the same gate as sendMsg and differs from it only in calling putDataSlim.
     */
    public void sendMsgSlim(Object obj, @NonNull String... files) {
        if (obj != null) {
            if (mBluetoothAdapter == null
                    || !mBluetoothAdapter.isEnabled()
                    || mDataSendRunnable == null
                    || mSendMessageThread == null
                    || !isConnected) {
                Log.w(TAG, "sendMsgSlim: " + "obj = " + obj + "\n" + mBluetoothAdapter + "\n" + mDataSendRunnable + "\n" + mSendMessageThread);
                return;
            }
            mDataSendRunnable.putDataSlim(obj, files);
            mSendMessageThread.execute(mDataSendRunnable);
            Log.i(TAG, "sendMsgSlim: mSendMessageThread execute");
        } else {
            Log.w(TAG, "sendMsgSlim: " + "obj = " + obj + "\n" + mBluetoothAdapter + "\n" + mDataSendRunnable + "\n" + mSendMessageThread);
        }
    }

    /**
     * Uses the same gate as sendMsg and differs from it only in calling putDataTop.
     */
    public void sendMsgImmediately(Object obj, @NonNull String... files) {
        if (obj != null) {
            if (mBluetoothAdapter == null
                    || !mBluetoothAdapter.isEnabled()
                    || mDataSendRunnable == null
                    || mSendMessageThread == null
                    || !isConnected) {
                Log.w(TAG, "sendMsgImmediately: " + "obj = " + obj + "\n" + mBluetoothAdapter + "\n" + mDataSendRunnable + "\n" + mSendMessageThread);
                return;
            }
            mDataSendRunnable.putDataTop(obj, files);
            mSendMessageThread.execute(mDataSendRunnable);
            Log.i(TAG, "sendMsgImmediately: mSendMessageThread execute");
        } else {
            Log.w(TAG, "sendMsgImmediately: " + "obj = " + obj + "\n" + mBluetoothAdapter + "\n" + mDataSendRunnable + "\n" + mSendMessageThread);
        }
    }

    /**
     * Lets a caller clear the guard in startAdvertise without the teardown that stopAdvertise
     * does.
     */
    public void setStartFlag(boolean startFlag) {
        this.startFlag = startFlag;
    }


    /**
     * Unlike startAdvertise, this ignores startFlag and starts advertising on every call. It needs
     * mAdvertiser, which is null after stopAdvertise until initAdvertiser runs again.
     */
    public void startAdver() {
        mLock.lock();
        try{
            mAdvertiser.startAdvertising(makeAdvertiseSetting(), makeAdvertiseData(), this);
        }finally {
            mLock.unlock();
        }
    }

    public void stopAdver() {
        mLock.lock();
        try{
            mAdvertiser.stopAdvertising(this);
        }finally {
            mLock.unlock();
        }
    }

    private class AncsServiceConnection extends CommonServiceConnection{
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "on Ancs Service Connection Connected");
            // The receiver is registered here and unregistered in onServiceDisconnected, or in
            // stopANCS when this side unbinds, so each connect is matched by one of the two.
            mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            // The cast to LocalBinder holds only while LeService runs in this process and returns
            // that binder type.
            mService = (LeService.LocalBinder) service;
            mService.setOnReceiveNotificationListener(mOnReceiveNotificationListener);
            // The listener is the one set in startANCS, which hands the remote device to the
            // service once the binding is up.
            if(mOnServiceConnectedListener!=null){
                mOnServiceConnectedListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "on Ancs Service Connection Disconnected");
            // Clearing mService makes the next startANCS take the listener path again instead of
            // calling the old binder.
            mService = null;
            if(mOnServiceConnectedListener!=null){
                mOnServiceConnectedListener.onServiceDisconnected();
            }

            // 取消广播接收器
            mContext.unregisterReceiver(mGattUpdateReceiver);
        }
    }

    private Intent mLeServiceIntent;
    private LeService.LocalBinder mService;
    private AncsServiceConnection mAncsServiceConnection = new AncsServiceConnection();
    private CommonTransmitListener<NotificationBean> mAncsCommonTransmitListener;

    public void startANCS(){
        // Returns at once when the adapter is off or no central has connected yet.
        if(!mBluetoothAdapter.isEnabled()||mRemoteDevice==null){
            return;
        }

        // 绑定后台服务
        mLeServiceIntent = new Intent(mContext, LeService.class);
        // The service is both started and bound, so it keeps running after an unbind until
        // stopService is called in stopANCS.
        mContext.startService(mLeServiceIntent);
        mContext.bindService(mLeServiceIntent, mAncsServiceConnection, Context.BIND_AUTO_CREATE);

        // When no binder exists yet, the device is handed over from the connection callback.
        // Losing the service calls startANCS again from onServiceDisconnected.
        if(mService==null){
            mAncsServiceConnection.setOnServiceConnectedListener(new CommonServiceConnection.OnServiceConnectedListener() {
                @Override
                public void onServiceConnected() {
                    mService.setDevice(mRemoteDevice);
                    mService.connectToGattServer();
                }

                @Override
                public void onServiceDisconnected() {
                    startANCS();
                }
            });
        }else{
            try {
                mService.setDevice(mRemoteDevice);
                mService.connectToGattServer();
            }catch (Exception e){
                Log.e(TAG, "startANCS: " + Log.getStackTraceString(e));
                // An error on an existing binder calls startANCS again with the same mService.
                startANCS();
            }

        }

    }

    public void stopANCS(){
        try {
            // 停止服务
            if (mService != null) {
                // Errors from the service are logged, and the rest of stopANCS still runs.
                mService.stopLeService();
            }
        }catch (Exception e){
            Log.e(TAG, "stopANCS: ",e );
        }
        if (isIPhone){
            try {
                if (mAncsServiceConnection != null) {
                    mContext.unbindService(mAncsServiceConnection);
                    // unbinding calls no onServiceDisconnected, so the receiver is released here
                    mContext.unregisterReceiver(mGattUpdateReceiver);
                }
            }catch (Exception e){
                Log.e(TAG, "stopANCS: ",e );
            }
            try {
                if(mLeServiceIntent!=null){
                    mContext.stopService(mLeServiceIntent);
                }
            }catch (Exception e){
                Log.e(TAG, "stopANCS: ",e );
            }
        }
    }

    public void setANCSCommonTransmitListener(CommonTransmitListener<NotificationBean> l){
        mAncsCommonTransmitListener = l;
    }

    /**
     * Each notification from LeService becomes a NotificationBean whose identifying fields carry
     * the source package name, with "ancs_" added in front for one of them. The notification is
     * dropped when no ANCS listener is set.
     */
    private LeService.OnReceiveNotificationListener mOnReceiveNotificationListener = new LeService.OnReceiveNotificationListener() {
        @Override
        public void OnReceiveNotification(Notification notification) {
            Log.v(TAG, notification.toString());
            if(mAncsCommonTransmitListener!=null){
                NotificationBean notificationBean =
                        new NotificationBean(
                                null//_id
                                ,Integer.MIN_VALUE//notificationId
                                ,10
                                ,notification.getTitle()
                                ,notification.getMessage()
                                ,"iconAddress"
                                ,System.currentTimeMillis()
                                ,"ancs_"+notification.getPackageName()
                                ,notification.getPackageName()
                                ,notification.getAppName()
                                ,false
                                ,true
                        );
                mAncsCommonTransmitListener.onReadData(notificationBean,"");
            }
        }
    };

    /**
     * Only intents with action "state" are examined. The three known states are printed to
     * standard output, and any other state string is ignored.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("state".equals(action)) {
                String state = intent.getStringExtra("state");
                if (state == null) return;
                switch (state) {
                    case "ANCS DEVICE_FIND":
                        System.out.println("ANCS DEVICE_FIND");
                        break;
                    case "ANCS DISCONNECTED":
                        System.out.println("ANCS DISCONNECTED");
                        break;
                    case "ANCS CONNECT_SUCCESS":
                        System.out.println("ANCS CONNECT_SUCCESS");
                        break;
                }
            }
        }
    };

    /**
     * The filter matches only the plain action "state", which is all that mGattUpdateReceiver
     * looks at.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("state");
        return intentFilter;
    }

    /**
     * Both results are two characters long, which keeps the adapter name at a fixed length.
     * DeviceUtils must not return null here, or equals throws.
     */
    public String getProductName(){
        String watchType = DeviceUtils.getWatchType(mContext, "ro.product.watch");
        if(watchType.equals("g6+")){
            return "5S";
        }else{
            return "5F";
        }
    }

    public boolean isIPhone() {
        return isIPhone;
    }
}
