/*
 * Callback interface with a single no-argument notification that a message was added.
 */
package com.talriza.commonbase.communication.bluetooth.ble.listener;

/**
 * 功  能: 消息添加监听
 */
public interface OnMessageAddedListener {
    void onMessageAdded();
}
