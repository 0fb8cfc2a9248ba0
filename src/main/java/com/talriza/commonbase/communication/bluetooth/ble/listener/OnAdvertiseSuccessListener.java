/*
 * Callback interface with a single notification that an advertisement succeeded.
 */
package com.talriza.commonbase.communication.bluetooth.ble.listener;

/**
 * 功  能: 广播成功监听
 */
public interface OnAdvertiseSuccessListener {
    void onAdvertiseSuccess();
}
