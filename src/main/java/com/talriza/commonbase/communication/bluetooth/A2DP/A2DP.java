/*
 * Keeps one process-wide handle to the system A2DP profile proxy and uses it to connect,
 * disconnect and query audio devices. initA2DP asks the default adapter for the proxy, which
 * arrives later in profileListener; the listener stores it and notifies the registered
 * A2DPConnectionListener. Connect and disconnect go through reflection and are skipped until the
 * proxy is stored. close disconnects the last device connected here, then releases the proxy, so
 * initA2DP must run before close.
 */
package com.talriza.commonbase.communication.bluetooth.A2DP;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import net.vidageek.mirror.dsl.Mirror;

public class A2DP {
    private static final String TAG = "A2DP";
    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls still share
     * one instance.
     */
    private static A2DP INSTANCE;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set when the service connects and cleared on service disconnect or close; while null,
     * a2dpConnect and a2dpDisconnect do nothing.
     */
    private BluetoothA2dp a2dpProfile;
    /**
     * Updated only when the reflective connect returns true; a2dpDisconnect does not clear it, so
     * close disconnects whatever device was last connected here.
     */
    private BluetoothDevice connectedDevice;
    private A2DPConnectionListener mA2DPConnectionListener;

    private A2DP() {
    }

    public synchronized static A2DP getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new A2DP();
        }
        return INSTANCE;
    }

    public void initA2DP(Context context) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getProfileProxy returns before the proxy is usable; the proxy is delivered
        // asynchronously to profileListener, so callers should wait for onA2DPConnected before
        // connecting.
        mBluetoothAdapter.getProfileProxy(context.getApplicationContext(), new profileListener(), BluetoothProfile.A2DP);
    }

    private class profileListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d(TAG, "onServiceConnected: profile -- " + profile + "  proxy -- " + proxy);
            if (profile == BluetoothProfile.A2DP) {
                Log.i(TAG, "connect to a2dp server");
                // The proxy for the A2DP profile is a BluetoothA2dp, so the cast holds once the
                // profile id has matched.
                a2dpProfile = (BluetoothA2dp) proxy;
                if (mA2DPConnectionListener != null)
                    mA2DPConnectionListener.onA2DPConnected();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Log.d(TAG, "onServiceDisconnected: profile -- " + profile);
            if (profile == BluetoothProfile.A2DP) {
                Log.i(TAG, "disconnect to a2dp server");
                a2dpProfile = null;
                if (mA2DPConnectionListener != null)
                    mA2DPConnectionListener.onA2DPDisconnected();
            }
        }
    }

    public void a2dpConnect(BluetoothDevice bluetoothDevice) {
        if(a2dpProfile != null){
            try {
                // connect() is hidden in the SDK, so it is called through reflection
                boolean isSuccess = (Boolean) (new Mirror().on(a2dpProfile).invoke().method("connect").withArgs(bluetoothDevice));
                // Any exception from the reflective call is caught below and logged, leaving
                // connectedDevice unchanged.
                if (isSuccess) {
                    connectedDevice = bluetoothDevice;
                }
                Log.i(TAG, "a2dpConnect: use reflect to connect a2dp --> " + isSuccess);
            } catch (Exception e) {
                Log.e(TAG, "a2dpConnect: " + e.toString() );
            }

        }
    }

    public void a2dpDisconnect(BluetoothDevice bluetoothDevice) {
        if(a2dpProfile != null){
            try {
                boolean isSuccess = (Boolean) (new Mirror().on(a2dpProfile).invoke().method("disconnect").withArgs(bluetoothDevice));
                Log.i(TAG, "a2dpDisconnect: use reflect to disconnect a2dp --> " + isSuccess);
            } catch (Exception e) {
                Log.e(TAG, "a2dpDisconnect: " + e.toString() );
            }
        }
    }

    public void close() {
        if (connectedDevice != null)
            a2dpDisconnect(connectedDevice);
        // After the proxy is released, the field is cleared so later connect and disconnect calls
        // become no-ops until the service connects again.
        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dpProfile);
        a2dpProfile = null;
    }

    /**
     * Returns the adapter's connection state constant for A2DP across all devices, or -1 if
     * initA2DP has not run.
     */
    public int getA2DPState() {
        if (mBluetoothAdapter != null)
            return mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
        return -1;
    }


    /**
     * False while no proxy is stored; connecting or disconnecting states also count as false.
     */
    public boolean getA2dpState(BluetoothDevice device) {
        if (a2dpProfile != null && a2dpProfile.getConnectionState(device) == BluetoothA2dp.STATE_CONNECTED)
            return true;
        return false;
    }

    public interface A2DPConnectionListener {
        void onA2DPConnected();

        void onA2DPDisconnected();
    }

    /**
     * One listener is held and each call replaces it; set it before initA2DP to hear the first
     * connect.
     */
    public void setA2DPConnectionListener(A2DPConnectionListener l) {
        mA2DPConnectionListener = l;
    }
}
