/*
 * Callback interface that receives a BLE scan result, the device it came from and an accompanying
 * byte array.
 */
package com.talriza.commonbase.communication.bluetooth.ble.central.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public interface OnSearchedBleDeviceListener {
    void OnSearchBleDevice(ScanResult result, BluetoothDevice bluetoothDevice, byte[] bytes);
}
