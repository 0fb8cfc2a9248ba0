package co.lujun.lmbluetoothsdk.base;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for lmbluetoothsdk's listener base (the library is not served): the adapter, discovery,
 * scan-mode and connection callbacks. Connection states: 0 none, 1 listen, 2 connecting,
 * 3 connected, 4 disconnected, 5 unknown, 6 characteristics found.
 */
public interface BaseListener {
    void onActionStateChanged(int preState, int state);

    void onActionDiscoveryStateChanged(String discoveryState);

    void onActionScanModeChanged(int preScanMode, int scanMode);

    void onBluetoothServiceStateChanged(int state);

    void onActionDeviceFound(BluetoothDevice device, short rssi);
}
