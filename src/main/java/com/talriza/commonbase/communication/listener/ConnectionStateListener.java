/*
 * Connection callback. The four constants are ready-made names to pass to onConnected.
 * onDisconnected carries no argument.
 */
package com.talriza.commonbase.communication.listener;

public interface ConnectionStateListener {

    String BLE_SERVER = "BLE_SERVER_CONNECTED";
    String BLE_ADVERTISE = "BLE_ADVERTISE_CONNECTED";
    String JPUSH = "JPUSH_CONNECTED";
    String BT = "BT_CONNECTED";

    /**
     * 连接成功
     * @param name 连接类型
     */
    void onConnected(String name);

    /**连接断开**/
    void onDisconnected();
}
