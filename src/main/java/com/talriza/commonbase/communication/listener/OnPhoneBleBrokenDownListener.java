/*
 * Single no-argument callback that the holder fires through onPhoneBleBrokenDown.
 */
package com.talriza.commonbase.communication.listener;

public interface OnPhoneBleBrokenDownListener {

    /**
     * ble连接broken
     */
    void onPhoneBleBrokenDown();
}
