/*
 * Contract for a BLE transmitter of type T: extends ITransmitter<T> with setup, connection checks,
 * adapter on and off control, bonded-device lookup, listener removal and teardown through
 * onDestroy.
 */
package com.talriza.commonbase.communication.bluetooth.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.talriza.commonbase.communication.ITransmitter;
import com.talriza.commonbase.communication.listener.CommonTransmitListener;
import com.talriza.commonbase.communication.listener.ConnectionStateListener;

import java.util.Set;

public interface BlePush<T> extends ITransmitter<T> {

    void initBlePush(Context context);
    void connect();
    boolean isConnected();
    boolean findMyWatch();
    boolean isSupportBle();
    String getLocalMacAddress();
    boolean openBluetooth();
    void closeBluetooth();
    Set<BluetoothDevice> getBondedDevices();

    /**
     * Takes any number of listeners so several can be removed in one call.
     */
    void removeReceiveMessageListener(CommonTransmitListener ...listeners);
    void removeConnectionStateChanged(ConnectionStateListener... listeners);
    void removeAllListener();

    void onDestroy();
}
