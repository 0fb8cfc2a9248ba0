/*
 * Singleton wrapper for one BLE central connection. The call order is
 * getInstance().build(context), set listeners and the read and write UUIDs, scan, then connect by
 * MAC. The GATT callbacks discover services, pick the two characteristics and enable write.
 * disconnect keeps the client, while release drops it; the callbacks run on a Binder thread, not
 * the main thread.
 */
package com.talriza.commonbase.communication.bluetooth.ble.central.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Set;

/**
 * BLE 中心设备控制: scans and reports every advertisement, connects to one device, finds its
 * services, subscribes to the read characteristic and writes (with response) to the write
 * characteristic. Its callbacks go to a BleCalledAdapter: state 6 once both characteristics are
 * found, 4 on disconnect.
 */
public class BluetoothLEController {
    private static final String TAG = "BluetoothLEController";
    /**
     * Created lazily inside the synchronized getInstance, so there is one controller per process.
     */
    private static BluetoothLEController sInstance;
    private Context mContext;
    private BluetoothAdapter mAdapter;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private String mReadUuid;
    private String mWriteUuid;
    /**
     * Starts as a no-op adapter so callbacks never meet a null listener.
     */
    private BleCalledAdapter mListener = new BleCalledAdapter();
    private OnSearchedBleDeviceListener mSearchedListener;

    public static synchronized BluetoothLEController getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothLEController();
        }
        return sInstance;
    }

    public BluetoothLEController build(Context context) {
        // Application context, so the singleton holds on to no Activity; every other method needs
        // build first or hits null.
        mContext = context.getApplicationContext();
        // getAdapter is null on devices without Bluetooth, which isAvailable reports.
        mAdapter = ((BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return this;
    }

    public void setOnSearchedBleDeviceListener(OnSearchedBleDeviceListener listener) {
        mSearchedListener = listener;
    }

    public void setBluetoothListener(BleCalledAdapter listener) {
        mListener = listener;
    }

    public void setReadCharacteristic(String uuid) {
        mReadUuid = uuid;
    }

    public void setWriteCharacteristic(String uuid) {
        mWriteUuid = uuid;
    }

    public boolean isAvailable() {
        return mAdapter != null;
    }

    public boolean isEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public boolean isSupportBLE() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean openBluetooth() {
        // Short-circuits: enable() runs only when Bluetooth is off, and it returns whether
        // enabling started, not whether it finished.
        return mAdapter.isEnabled() || mAdapter.enable();
    }

    public void closeBluetooth() {
        mAdapter.disable();
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return mAdapter.getBondedDevices();
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (mSearchedListener != null) {
                mSearchedListener.OnSearchBleDevice(result, result.getDevice(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            }
        }
    };

    public boolean startScan() {
        // The scanner is null while Bluetooth is off, which gives false.
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner == null) return false;
        // Unfiltered scan, so every result reaches the listener.
        scanner.startScan(mScanCallback);
        return true;
    }

    public boolean cancelScan() {
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        if (scanner == null) return false;
        // Must pass the same callback instance that startScan used.
        scanner.stopScan(mScanCallback);
        return true;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clears the write target so write() returns false until services are found again.
                mWriteCharacteristic = null;
                mListener.onBluetoothServiceStateChanged(4);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mListener.onDiscoveringServices(gatt.getServices());
            BluetoothGattCharacteristic read = null;
            BluetoothGattCharacteristic write = null;
            // UUID.toString gives the lowercase 128-bit form, so the configured strings must match
            // it exactly; if a UUID appears in several services, the last one wins.
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    String uuid = characteristic.getUuid().toString();
                    if (uuid.equals(mReadUuid)) read = characteristic;
                    if (uuid.equals(mWriteUuid)) write = characteristic;
                }
            }
            // Both are needed; if either is missing, state 6 is never reported and writes stay
            // off.
            if (read != null && write != null) {
                gatt.setCharacteristicNotification(read, true);
                mWriteCharacteristic = write;
                // Reported after the write characteristic is stored, so write works from this
                // callback on.
                mListener.onBluetoothServiceStateChanged(6);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mListener.onDataChanged(characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mListener.onWriteData(characteristic, status);
        }
    };

    public void connect(String mac) {
        // Closes the earlier client so only one connection exists; getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        if (mGatt != null) mGatt.close();
        mGatt = mAdapter.getRemoteDevice(mac).connectGatt(mContext, false, mGattCallback);
    }

    public void disconnect() {
        // Keeps the client; the disconnect callback then reports 4.
        if (mGatt != null) mGatt.disconnect();
    }

    public void release() {
        if (mGatt != null) {
            // No callbacks arrive after close, so 4 is not reported on this path.
            mGatt.close();
            mGatt = null;
        }
        mWriteCharacteristic = null;
    }

    /**
     * Writes with response, or without one when the flag is set.
     */
    public boolean write(byte[] data, boolean withoutResponse) {
        if (mGatt == null || mWriteCharacteristic == null) {
            Log.w(TAG, "write: not connected");
            return false;
        }
        // The write type is set on the shared characteristic on every call, so it always matches
        // the flag.
        mWriteCharacteristic.setWriteType(withoutResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mWriteCharacteristic.setValue(data);
        // False when Android refuses the write, for example while another GATT operation is
        // pending; with response, onWriteData later reports the status.
        return mGatt.writeCharacteristic(mWriteCharacteristic);
    }

    public boolean write(byte[] data) {
        // Defaults to a write with response.
        return write(data, false);
    }
}
