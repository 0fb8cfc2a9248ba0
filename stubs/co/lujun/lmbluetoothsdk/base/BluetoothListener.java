package co.lujun.lmbluetoothsdk.base;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for lmbluetoothsdk's classic Bluetooth listener: BaseListener plus the data read from
 * the connected device.
 */
public interface BluetoothListener extends BaseListener {
    void onReadData(BluetoothDevice device, byte[] data);
}
