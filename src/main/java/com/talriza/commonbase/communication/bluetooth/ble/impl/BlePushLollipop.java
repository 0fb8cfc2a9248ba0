/*
 * Singleton BlePush that routes each call by an integer role: 0 sends it to the shared BleServer
 * (central side) and 1 to the shared Advertiser (peripheral side). setRole must come before
 * initBlePush, because only role 0 initializes BleServer there. The role read at each call decides
 * which side gets listeners, messages and teardown. connect enables the adapter if needed, then
 * scans for role 0 or advertises for role 1. Adapter-level work, such as enabling, disabling,
 * bonded devices and the BLE support check, always goes through BleServer whatever the role.
 */
package com.talriza.commonbase.communication.bluetooth.ble.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;

import com.talriza.commonbase.communication.bluetooth.ble.BlePush;
import com.talriza.commonbase.communication.bluetooth.ble.central.BleServer;
import com.talriza.commonbase.communication.bluetooth.ble.periphery.Advertiser;
import com.talriza.commonbase.communication.bluetooth.utils.ClsUtils;
import com.talriza.commonbase.communication.listener.CommonTransmitListener;
import com.talriza.commonbase.communication.listener.ConnectionStateListener;

import java.util.Set;

public class BlePushLollipop<T> implements BlePush<T> {
    private Advertiser mAdvertiser;
    private BleServer mBleServer;
    private static BlePushLollipop sBlePushLollipop;
    /**
     * Starts at -1 until setRole is called. Values other than 0 and 1 make the role-dispatched
     * methods do nothing, except isConnected, which treats any non-zero role as the Advertiser.
     */
    private int mRole = -1;
    private Context mContext;

    private BlePushLollipop() {
        mAdvertiser = Advertiser.getInstance();
        mBleServer = BleServer.getInstance();
    }

    public synchronized static BlePushLollipop getInstance() {
        if (sBlePushLollipop == null) {
            sBlePushLollipop = new BlePushLollipop();
        }
        return sBlePushLollipop;
    }

    @Override
    public void initBlePush(Context context) {
        this.mContext = context.getApplicationContext();
        // With role 1, or an unset role of -1, only the context is stored; BleServer is
        // initialized only when setRole(0) came first.
        if (mRole == 0) {
            mBleServer.initBleServer(mContext);
        }
    }

    @Override
    public void setRole(int mRole) {
        this.mRole = mRole;
    }

    @Override
    public void setOnReceiveMessageListener(CommonTransmitListener<T> commonTransimitListener, Class<T> clazzType) {
        if (mRole == 0) {
            mBleServer.setOnReceiveMessageListener(commonTransimitListener, clazzType);
        } else if (mRole == 1) {
            mAdvertiser.setOnReceiveMessageListener(commonTransimitListener, clazzType);
        }
    }

    @Override
    public void sendMessage(Object message) {
        if (mRole == 0) {
            mBleServer.sendMessage(message);
        } else if (mRole == 1) {
            mAdvertiser.sendMessage(message);
        }
    }

    @Override
    public void onConnectionStateChanged(ConnectionStateListener connectionStateListener) {
        if (mRole == 0) {
            mBleServer.onConnectionStateChanged(connectionStateListener);
        } else if (mRole == 1) {
            mAdvertiser.onConnectionStateChanged(connectionStateListener);
        }
    }

    @Override
    public void connect() {
        if (!mBleServer.isEnabaled()) {
            // When enabling is refused nothing starts. Otherwise this blocks the caller, polling
            // every 100 ms, until the adapter reports STATE_ON.
            if (!mBleServer.openBluetooth()) {
                return;
            }
            while (mBleServer.getBluetoothAdapter().getState() != BluetoothAdapter.STATE_ON) {
                SystemClock.sleep(100);
            }
            // Reached only after the adapter reports STATE_ON. With a role of -1 the adapter is
            // still switched on and the wait still happens, but neither scanning nor advertising
            // starts.
            if (mRole == 0) {
                mBleServer.startScanByService();
            } else if (mRole == 1) {
                mAdvertiser.startAdvertise();
            }
        } else {
            if (mRole == 0) {
                mBleServer.startScanByService();
            } else if (mRole == 1) {
                mAdvertiser.startAdvertise();
            }
        }
    }

    @Override
    public boolean isConnected() {
        if (mRole == 0) {
            return mBleServer.isConnected();
        } else {
            // Any role but 0 lands here, so an unset role of -1 reports the Advertiser's state.
            return mAdvertiser.isConnected();
        }
    }

    @Override
    public boolean findMyWatch() {
        // Ignores the role: even in role 1 this starts a central service scan through BleServer
        // and returns its result.
        return mBleServer.startScanByService();
    }

    @Override
    public boolean isSupportBle() {
        return mBleServer.isSupportBle();
    }

    @Override
    public String getLocalMacAddress() {
        // Read through the ClsUtils reflection helper, not from either role's object.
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
        if (mRole == 0) {
            mBleServer.removeReceiveMessageListener(commonTransmitListener);
        } else if (mRole == 1) {
            mAdvertiser.removeReceiveMessageListener(commonTransmitListener);
        }
    }

    @Override
    public void removeConnectionStateChanged(ConnectionStateListener... connectionStateListener) {
        if (mRole == 0) {
            mBleServer.removeConnectionStateChanged(connectionStateListener);
        } else if (mRole == 1) {
            mAdvertiser.removeConnectionStateChanged(connectionStateListener);
        }
    }

    @Override
    public void removeAllListener() {
        if (mRole == 0) {
            mBleServer.removeAllListener();
        } else if (mRole == 1) {
            mAdvertiser.removeAllListener();
        }
    }

    @Override
    public void onDestroy() {
        // Role 0 re-runs BleServer initialization with the context from initBlePush, and role 1
        // stops advertising; any other role leaves both untouched.
        if (mRole == 0) {
            mBleServer.initBleServer(mContext);
        } else if (mRole == 1) {
            mAdvertiser.stopAdvertise();
        }
    }
}
