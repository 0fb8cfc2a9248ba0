/*
 * Abstract Android ServiceConnection that holds one listener. Subclasses implement the connection
 * callbacks and can notify the app through mOnServiceConnectedListener.
 */
package com.talriza.commonbase.communication.utils;

import android.content.ServiceConnection;

/**
 * 服务连接
 */

public abstract class CommonServiceConnection implements ServiceConnection {

    // APP 通过注册这个监听获取 是否 Bind成功
    protected OnServiceConnectedListener mOnServiceConnectedListener;

    // 注册监听
    public void setOnServiceConnectedListener(OnServiceConnectedListener l) {
        // Replaces any earlier listener, and passing null clears it.
        this.mOnServiceConnectedListener = l;
    }

    public interface OnServiceConnectedListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }
}
