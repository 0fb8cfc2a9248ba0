/*
 * Callback interface delivering a received message's type codes, two strings and raw bytes.
 */
package com.talriza.commonbase.communication.bluetooth.ble.listener;

/**
 * 功  能: 接收到消息的监听
 */
public interface OnMessageReceivedListener {
    void onMessageReceived(byte msgType, short dataType, String data1, String data2, byte[] bytes);
}
