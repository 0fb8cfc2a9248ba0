/*
 * Keeps one process-wide handle to the system headset (HFP) profile proxy and uses it to connect,
 * disconnect and query devices. initHFP requests the proxy from the default adapter and records in
 * enableHfp whether the request was accepted; the proxy itself arrives later in ProfileListener,
 * which stores it and notifies the registered HFPConnectionListener. Connect and disconnect call
 * hidden proxy methods by reflection, and getSysHfpConnected scans bonded devices through the
 * per-device state check. close disconnects the last device connected here and releases the proxy.
 */
package com.talriza.commonbase.communication.bluetooth.HFP;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.Set;

import net.vidageek.mirror.dsl.Mirror;

public class HFP {

    public static final String TAG = "HFP";
    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static HFP INSTANCE;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    /**
     * Holds getProfileProxy's return value: true means the bind request was accepted, not that the
     * proxy has arrived.
     */
    private boolean enableHfp = false;
    // Device last connected successfully through hfpConnect
    private BluetoothDevice connectedDevice;
    private HFPConnectionListener mHFPConnectionListener;

    private HFP() {
    }
    public boolean isEnableHfp() {
        return enableHfp;
    }

    public synchronized static HFP getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HFP();
        }
        return INSTANCE;
    }

    public void initHFP(Context context) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The proxy is delivered asynchronously to ProfileListener; wait for onHFPConnected before
        // calling hfpConnect.
        enableHfp = mBluetoothAdapter.getProfileProxy(context.getApplicationContext(), new ProfileListener(), BluetoothProfile.HEADSET);
    }

    public interface HFPConnectionListener {
        void onHFPConnected();
        void onHFPDisconnect();
    }

    private class ProfileListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.d(TAG, "onServiceConnected: profile -- " + profile + "  proxy -- " + proxy);
            if (profile == BluetoothProfile.HEADSET) {
                Log.i(TAG, "connect to hfp server");
                // The proxy for the HEADSET profile is a BluetoothHeadset, so the cast holds once
                // the profile id has matched.
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                if (mHFPConnectionListener != null)
                    mHFPConnectionListener.onHFPConnected();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Log.d(TAG, "onServiceDisconnected: profile -- " + profile);
            if (profile == BluetoothProfile.HEADSET) {
                Log.i(TAG, "disconnect to hfp server");
                mBluetoothHeadset = null;
                if (mHFPConnectionListener != null)
                    mHFPConnectionListener.onHFPDisconnect();
            }
        }
    }

    public void hfpConnect(BluetoothDevice bluetoothDevice) {
        try{
            // connect() is hidden in the SDK, so it is called through reflection
            boolean isSuccess = (Boolean) (new Mirror().on(mBluetoothHeadset).invoke().method("connect").withArgs(bluetoothDevice));
            // connectedDevice changes only on a true result; any exception from the reflective
            // call is caught and logged instead.
            if (isSuccess) {
                connectedDevice = bluetoothDevice;
            }
            Log.i(TAG, "hfpConnect: use reflect to connect hfp --> " + isSuccess);
        } catch (Exception e) {
            Log.e(TAG, "hfpConnect: " + e.toString() );
        }
    }

    public void hfpDisconnect(BluetoothDevice bluetoothDevice) {
        try {
            boolean isSuccess = (Boolean) (new Mirror().on(mBluetoothHeadset).invoke().method("disconnect").withArgs(bluetoothDevice));
            Log.i(TAG, "hfpDisconnect: use reflect to disconnect hfp --> " + isSuccess);
        } catch (Exception e){
            Log.e(TAG, "hfpDisconnect: " + e.toString() );
        }
    }

    public void close() {
        if (connectedDevice != null)
            hfpDisconnect(connectedDevice);
        // Uses the adapter directly, so initHFP must have run first.
        mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
    }

    /**
     * @return Current connection status or -1
     */
    public int getHfpState() {
        // Returns the adapter's HEADSET connection state constant, or -1 before initHFP.
        if (mBluetoothAdapter != null)
            return mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        return -1;
    }

    /**
     * Returns the first bonded device whose headset state is connected, or null if none is or the
     * proxy has not arrived; with two bonded devices where only the second is connected, the
     * second is returned.
     */
    public BluetoothDevice getSysHfpConnected() {
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            if (getHfpState(device)) {
                return device;
            }
        }
        return null;
    }

    public boolean getHfpState(BluetoothDevice device) {
        Log.d(TAG, "hfpProfile_-->" + mBluetoothHeadset);
        // Only STATE_CONNECTED counts; connecting and disconnecting states return false.
        if (mBluetoothHeadset != null && mBluetoothHeadset.getConnectionState(device) == BluetoothHeadset.STATE_CONNECTED) {
            return true;
        }
        return false;
    }

    public void setHFPConnectionListener(HFPConnectionListener l) {
        // One listener is held and each call replaces it.
        mHFPConnectionListener = l;
    }
}
