/*
 * Singleton that implements BlePush by forwarding each call to the shared BleServer instance.
 * initBlePush must run before the other calls: it stores the application context and initializes
 * BleServer, and onDestroy later reuses that stored context. connect first makes sure the adapter
 * is on, then starts a service scan. findMyWatch starts the same scan without that check. setRole
 * keeps no state, so every call takes the same path whatever role is passed.
 */
package com.talriza.commonbase.communication.bluetooth.ble.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import com.talriza.commonbase.communication.bluetooth.ble.BlePush;
import com.talriza.commonbase.communication.bluetooth.ble.central.BleServer;
import com.talriza.commonbase.communication.bluetooth.utils.ClsUtils;
import com.talriza.commonbase.communication.exception.PushException;
import com.talriza.commonbase.communication.listener.CommonTransmitListener;
import com.talriza.commonbase.communication.listener.ConnectionStateListener;

import java.util.Set;

public class BlePushCompatible<T> implements BlePush<T> {

    /**
     * Shared BleServer singleton, obtained once in the constructor; every delegated call goes to
     * it.
     */
    private BleServer mBleServer;
    private static BlePushCompatible sBlePush;
    private Context mContext;

    private BlePushCompatible() {
        mBleServer = BleServer.getInstance();
    }

    /**
     * Creation is lazy and synchronized, so concurrent first callers still share one instance; the
     * raw return type leaves T unchecked at the call site.
     */
    public synchronized static BlePushCompatible getInstance() {
        if (sBlePush == null) {
            sBlePush = new BlePushCompatible();
        }
        return sBlePush;
    }

    @Override
    public void initBlePush(Context context) {
        // The application context is kept rather than the argument, so this long-lived singleton
        // does not pin a shorter-lived component such as an Activity.
        this.mContext = context.getApplicationContext();
        mBleServer.initBleServer(mContext);
    }

    @Override
    public void setRole(int mRole) {

    }

    @Override
    public void setOnReceiveMessageListener(CommonTransmitListener<T> commonTransimitListener, Class<T> clazzType) {
        mBleServer.setOnReceiveMessageListener(commonTransimitListener, clazzType);
    }

    @Override
    public void sendMessage(Object message) throws PushException {
        mBleServer.sendMessage(message);
    }

    @Override
    public void onConnectionStateChanged(ConnectionStateListener connectionStateListener) {
        mBleServer.onConnectionStateChanged(connectionStateListener);
    }

    @Override
    public void connect() {
        if (!mBleServer.isEnabaled()) {
            // When enabling is refused nothing is scanned. Otherwise this blocks the calling
            // thread, polling every 100 ms, until the adapter reports STATE_ON, so scanning only
            // starts on an enabled adapter.
            if (!mBleServer.openBluetooth()) {
                return;
            }
            while (mBleServer.getBluetoothAdapter().getState() != BluetoothAdapter.STATE_ON) {
                SystemClock.sleep(100);
            }
            mBleServer.startScanByService();
        } else {
            mBleServer.startScanByService();
        }
    }

    @Override
    public boolean isConnected() {
        return mBleServer.isConnected();
    }

    @Override
    public boolean findMyWatch() {
        // Starts the service scan directly and returns its result; unlike connect, it does not
        // turn the adapter on or wait for it.
        return mBleServer.startScanByService();
    }

    @Override
    public boolean isSupportBle() {
        return mBleServer.isSupportBle();
    }

    @Override
    public String getLocalMacAddress() {
        // Read through the ClsUtils reflection helper rather than from BleServer.
        return ClsUtils.getBtAddressViaReflection();
    }

    @Override
    public boolean openBluetooth() {
        return mBleServer.openBluetooth();
    }

    @Override
    public void closeBluetooth() {
        mBleServer.closeBluetooth();
    }

    @Override
    public Set<BluetoothDevice> getBondedDevices() {
        return mBleServer.getBondedDevices();
    }

    @Override
    public void removeReceiveMessageListener(CommonTransmitListener... commonTransmitListener) {
        mBleServer.removeReceiveMessageListener(commonTransmitListener);
    }

    @Override
    public void removeConnectionStateChanged(ConnectionStateListener... connectionStateListener) {
        mBleServer.removeConnectionStateChanged(connectionStateListener);
    }

    @Override
    public void removeAllListener() {
        mBleServer.removeAllListener();
    }

    @Override
    public void onDestroy() {
        // Re-runs BleServer initialization with the context saved by initBlePush; if that method
        // was never called, the field is still null here.
        mBleServer.initBleServer(mContext);
    }
}
