/*
 * Callback base class: subclasses override only the events they need, and BluetoothLEController
 * calls the rest as no-ops.
 */
package com.talriza.commonbase.communication.bluetooth.ble.central.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * BLE 连接回调: every callback of BluetoothLEController, each doing nothing until overridden.
 * States: 4 disconnected, 6 connected with all characteristics found.
 */
public class BleCalledAdapter {

    /**
     * Called with every discovered service before the controller searches for its characteristics.
     */
    public void onDiscoveringServices(List<BluetoothGattService> gattServices) {
    }

    public void onBluetoothServiceStateChanged(int newState) {
    }

    public void onDataChanged(BluetoothGattCharacteristic characteristic) {
    }

    /**
     * errorStatus is the GATT status, where 0 means success.
     */
    public void onWriteData(BluetoothGattCharacteristic characteristic, int errorStatus) {
    }
}
