/*
 * Holds a phone's Bluetooth identity as two strings, an iPhoneBluetoothName and an
 * androidBluetoothAddress. Either one may be left null, depending on which constructor is used.
 */
package com.talriza.commonbase.communication.message.transmite;

public class PhoneAddress {

    private String iPhoneBluetoothName;
    private String androidBluetoothAddress;

    public PhoneAddress() {
    }

    /**
     * Sets only the Android address, so iPhoneBluetoothName stays null and toString prints it as
     * 'null'.
     */
    public PhoneAddress(String androidBluetoothAddress) {
        this.androidBluetoothAddress = androidBluetoothAddress;
    }

    public PhoneAddress(String iPhoneBluetoothName, String androidBluetoothAddress) {
        this.iPhoneBluetoothName = iPhoneBluetoothName;
        this.androidBluetoothAddress = androidBluetoothAddress;
    }

    public String getiPhoneBluetoothName() {
        return iPhoneBluetoothName;
    }

    public void setiPhoneBluetoothName(String iPhoneBluetoothName) {
        this.iPhoneBluetoothName = iPhoneBluetoothName;
    }

    public String getAndroidBluetoothAddress() {
        return androidBluetoothAddress;
    }

    public void setAndroidBluetoothAddress(String androidBluetoothAddress) {
        this.androidBluetoothAddress = androidBluetoothAddress;
    }

    @Override
    public String toString() {
        // Wraps each field in single quotes, so a null field shows as 'null' rather than as an
        // empty string.
        return "PhoneAddress{" +
                "iPhoneBluetoothName='" + iPhoneBluetoothName + '\'' +
                ", androidBluetoothAddress='" + androidBluetoothAddress + '\'' +
                '}';
    }
}
