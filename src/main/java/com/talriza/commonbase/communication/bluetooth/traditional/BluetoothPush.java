/*
 * Sends and receives JSON-encoded objects over a classic Bluetooth connection through one shared
 * instance that wraps BluetoothController. initBT must run first: it creates the controller, a
 * single-thread executor for writes, and the listener that frames incoming bytes, and every other
 * method relies on that controller. Outgoing objects become JSON followed by the END marker and
 * are written on the executor thread. Incoming bytes are buffered until END appears, and each
 * framed message is then parsed into the class registered for each receive listener. setRole
 * decides whether connect dials the saved address or waits as a server.
 */
package com.talriza.commonbase.communication.bluetooth.traditional;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import co.lujun.lmbluetoothsdk.base.BluetoothListener;

import com.talriza.commonbase.communication.ITransmitter;
import com.talriza.commonbase.communication.bluetooth.utils.BtUtils;
import com.talriza.commonbase.communication.bluetooth.utils.ClsUtils;
import com.talriza.commonbase.communication.listener.CommonTransmitListener;
import com.talriza.commonbase.communication.listener.ConnectionStateListener;
import com.talriza.commonbase.communication.utils.GsonUtil;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 蓝牙传输管理类
 */

public class BluetoothPush<T> implements ITransmitter<T> {

    private static BluetoothDevice remoteDevice;
    private static final String TAG = "BluetoothPush";
    private BluetoothController mBluetoothController;
    private Context mContext;
    private ExecutorService mExecutorService;
    /**
     * Each receive listener is paired with the class its messages are parsed into; every framed
     * message is offered to every listener.
     */
    private Map<CommonTransmitListener<T>, Class<T>> mCommonTransmitListener = new HashMap<>();
    private static BluetoothPush sBluetoothPush;
    /**
     * Appended after every outgoing message and searched for in incoming data, so a message body
     * must not contain it, or the reader cuts the body at that point.
     */
    private static final String END = "END-fa87-TalriZa-end";
    /** What was read since the last END, one char per byte. */
    private String mReceived = "";

    /**
     * Stays -1 until setRole is called; connect treats 0 as client and any other value, including
     * -1, as server, and 1 also turns discoverability off once connected.
     */
    private int mRole = -1;


    private BluetoothPush() {
    }

    /**
     * synchronized so that two concurrent first calls cannot create two instances.
     */
    public static synchronized BluetoothPush getInstance() {
        if (sBluetoothPush == null) {
            sBluetoothPush = new BluetoothPush();
        }
        return sBluetoothPush;
    }

    /**
     * 设置蓝牙
     *
     * @param context 上下文
     */

    public void initBT(Context context) {
        mContext = context.getApplicationContext();
        // An executor from an earlier initBT is shut down before it is replaced, so repeated init
        // does not keep a second write thread.
        if (mExecutorService != null) mExecutorService.shutdown();
        mExecutorService = Executors.newSingleThreadExecutor();
        mBluetoothController = BluetoothController.getInstance().build(mContext);
        mBluetoothController.setAppUuid(UUID.fromString("fa87c0d0-afac-12de-8a39-0450200c9a66"));
        mBluetoothController.setBluetoothListener(new BluetoothListener() {
            @Override
            public void onActionStateChanged(int preState, int state) {

            }

            @Override
            public void onActionDiscoveryStateChanged(String discoveryState) {

            }

            @Override
            public void onActionScanModeChanged(int preScanMode, int scanMode) {

            }

            @Override
            public void onBluetoothServiceStateChanged(int state) {
                Log.d(TAG, "bluetooth service state:" + state);
                // 3 表示已连接
                if (state == 3) {
                    Log.i("bluetooth state:", "connected");
                    // Cleared on every new connection so a partial message from an earlier link is
                    // not joined to the new stream.
                    mReceived = "";
                    if (mConnectionStateListener != null) {
                        mConnectionStateListener.onConnected("BT_CONNECTED");
                    }
                    if (mRole == 1) {
                        closeDiscoverableTimeout();
                    }
                }

            }

            @Override
            public void onActionDeviceFound(BluetoothDevice device, short rssi) {
                System.out.println(device);
                // Auto-connects only to the device whose address equals the value saved under
                // "MAC".
                if (device.getAddress().equals(BtUtils.getString(mContext, "MAC", "MAC"))) {
                    mBluetoothController.connect(device.getAddress());
                }
            }

            @Override
            public void onReadData(BluetoothDevice device, byte[] data) {
                // a message may span reads and a read may hold several: each ends with END
                mReceived += new String(data, StandardCharsets.ISO_8859_1);
                int end;
                while ((end = mReceived.indexOf(END)) >= 0) {
                    // ISO-8859-1 maps each byte to one char and back without loss, so multi-byte
                    // characters split across reads are rebuilt here with the platform default
                    // charset. Example: a buffer holding message A, END, then half of B emits A,
                    // keeps the half of B, and the next read completes B.
                    String transmissionData = new String(mReceived.substring(0, end).getBytes(StandardCharsets.ISO_8859_1));
                    mReceived = mReceived.substring(end + END.length());
                    if (mCommonTransmitListener != null) {
                        // 要求接收端的类型必须与发送端类型相同才可能解析成功，不然数据格式有可能搞错。
                        for (Map.Entry<CommonTransmitListener<T>, Class<T>> entry :
                                mCommonTransmitListener.entrySet()) {
                            // A parse failure for one listener is logged and the loop still offers
                            // the message to the rest.
                            try {
                                T t = GsonUtil.parseJson(transmissionData, entry.getValue());
                                entry.getKey().onReadData(t, null);
                            } catch (Exception e) {
                                Log.e("蓝牙", "蓝牙传输数据格式错误");
                                Log.e("蓝牙", transmissionData);
                            }

                        }
                    }
                }
            }
        });


    }


    /**
     * 返回已经配对的蓝牙设备
     *
     * @return set
     */

    public Set<BluetoothDevice> getBondedDevices() {
        return mBluetoothController.getBondedDevices();
    }

    public void startScan() {
        mBluetoothController.startScan();
    }

    /**
     * Turns the adapter on, then acts only if it reports enabled: role 0 dials the saved address,
     * any other role waits for an incoming link.
     */
    public void connect() {
        openBluetooth();
        if (mRole == 0) {

            if (isEnabled()) {
                mBluetoothController.connect(BtUtils.getString(mContext, "MAC", ""));
            }
        } else {
            if (isEnabled()) {
                mBluetoothController.startAsServer();

            }

        }


    }

    public void startAsServer() {
        mBluetoothController.startAsServer();
    }

    public void connect2Server() {
        mBluetoothController.connect(BtUtils.getString(mContext, "MAC", ""));
    }

    /**
     * 开启蓝牙
     */
    public boolean openBluetooth() {

        return mBluetoothController.openBluetooth();
    }

    /**
     * 蓝牙是否可用
     *
     * @return true 可用
     */

    public boolean isAvailable() {
        return mBluetoothController.isAvailable();
    }

    /**
     * 蓝牙是否开启
     *
     * @return true 开启
     */

    public boolean isEnabled() {
        return mBluetoothController.isEnabled();
    }

    public void disconnect() {
        mBluetoothController.disconnect();
    }


    public void reConnect(String mac) {
        mBluetoothController.reConnect(mac);
    }

    public void getAppUuid() {
        mBluetoothController.getAppUuid();
    }

    public void cancelScan() {
        mBluetoothController.cancelScan();
    }

    public BluetoothDevice getConnectedDevice() {
        return mBluetoothController.getConnectedDevice();
    }

    /**
     * True only when the controller reports state 3 and the connected device is the saved "MAC"
     * device; a link to any other device counts as not connected.
     */
    public boolean isConnected() {
        BluetoothDevice connectedDevice = mBluetoothController.getConnectedDevice();
        if (connectedDevice == null) {
            return false;
        }
        String currentMac = connectedDevice.getAddress();
        return (mBluetoothController.getConnectionState() == 3)
                && currentMac.equals(BtUtils.getString(mContext, "MAC", ""));
    }


    public void getConnectionState() {
        mBluetoothController.getConnectionState();
    }

    public String getLocalMacAddress() {
        return ClsUtils.getBtAddressViaReflection();
    }

    /**
     * The single-thread executor keeps writes in call order and off the caller's thread; the body
     * is encoded with the platform default charset.
     */
    private void write(final String data) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                mBluetoothController.write(BtUtils.combine2Bytes(data.getBytes(),
                        BluetoothPush.END.getBytes()));
            }
        });

    }


    private void write(Object src) {
        String json = GsonUtil.toJson(src);
        write(json);

    }

    /**
     * 关闭蓝牙监听，注销广播等
     */
    public void release() {

        // Disconnects only an active link to the saved device, then releases the controller;
        // afterwards the controller is null, so initBT must run again before any other call.
        if (isEnabled()) {
            if (isConnected()) {
                mBluetoothController.disconnect();
            }
        }
        mBluetoothController.release();
        mBluetoothController = null;
        mExecutorService.shutdown();

    }

    /**
     * 设置蓝牙可被扫描的时间
     *
     * @param timeout second
     */
    public static void setDiscoverableTimeout(int timeout) {
        // Both adapter setters are reached by reflection; any failure, such as a missing method,
        // is only printed.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);

            setDiscoverableTimeout.invoke(adapter, timeout);
            setScanMode.invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same reflection as setDiscoverableTimeout, but leaves the adapter connectable and
     * not discoverable, with a timeout of 1.
     */
    private static void closeDiscoverableTimeout() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
            setDiscoverableTimeout.setAccessible(true);
            Method setScanMode = BluetoothAdapter.class.getMethod("setScanMode", int.class, int.class);
            setScanMode.setAccessible(true);

            setDiscoverableTimeout.invoke(adapter, 1);
            setScanMode.invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ConnectionStateListener mConnectionStateListener;

    /**
     * 设置蓝牙连接模式，目前支持主机,客户机
     *
     * @param role
     */
    @Override
    public void setRole(int role) {
        mRole = role;


    }

    /**
     * 接收消息回调
     *
     * @param commonTransmitListener 接口回调接口（数据回调，连接状态回调）
     * @param clazzType              clazz type
     */

    @Override
    public void setOnReceiveMessageListener(CommonTransmitListener<T> commonTransmitListener, Class<T> clazzType) {
        if (mCommonTransmitListener == null) {
            mCommonTransmitListener = new HashMap<>();
        }
        // Registering the same listener again replaces its class; this class never removes
        // listeners.
        mCommonTransmitListener.put(commonTransmitListener, clazzType);
    }


    /**
     * @param obj 发送数据
     */
    @Override
    public void sendMessage(Object obj) {
        write(obj);

    }


    /**
     * @param connectionStateListener 连接状态回调
     */
    @Override
    public void onConnectionStateChanged(ConnectionStateListener connectionStateListener) {
        // Only one connection listener is kept; a later call replaces it, and it is told when the
        // controller reports state 3.
        mConnectionStateListener = connectionStateListener;

    }


}
