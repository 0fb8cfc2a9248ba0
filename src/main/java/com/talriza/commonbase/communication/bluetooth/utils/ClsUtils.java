/*
 * Static Bluetooth helpers on the default adapter: they start bonding with an address, read the
 * local adapter address through a reflective path with a plain fallback, and forward a
 * discoverable timeout to BluetoothPush.
 */
package com.talriza.commonbase.communication.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.talriza.commonbase.communication.bluetooth.traditional.BluetoothPush;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 蓝牙反射工具
 */
public class ClsUtils {

    public static boolean pair(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) return false;
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // An already bonded device gives true without a new request. Otherwise true only means
        // bonding has started, and the outcome comes later by broadcast.
        return device.getBondState() == BluetoothDevice.BOND_BONDED || device.createBond();
    }

    /**
     * The local MAC through the adapter's hidden service, or the adapter's own answer.
     */
    public static String getBtAddressViaReflection() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return null;
        try {
            // Reads a private field and calls its getAddress. Any exception, including a missing
            // field or blocked access, falls back to adapter.getAddress().
            Field field = BluetoothAdapter.class.getDeclaredField("mService");
            field.setAccessible(true);
            Object service = field.get(adapter);
            Method getAddress = service.getClass().getMethod("getAddress");
            getAddress.setAccessible(true);
            return (String) getAddress.invoke(service);
        } catch (Exception e) {
            return adapter.getAddress();
        }
    }

    public static String getLocalMacAddress() {
        String address = getBtAddressViaReflection();
        // Never returns null: a missing adapter gives the fixed all-zero address string.
        return address == null ? "00:00:00:00:00:00" : address;
    }

    public static void setDiscoverableTimeout(int timeout) {
        // Forwards the value unchanged, with no range check here.
        BluetoothPush.setDiscoverableTimeout(timeout);
    }
}
