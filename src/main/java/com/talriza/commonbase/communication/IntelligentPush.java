/*
 * Single shared transmitter that puts a JPush channel and a BLE channel behind ITransmitter. The
 * BLE class is chosen by API level when the instance is built. initIntelligentPush must run first,
 * because isConnected and sendMessage read mContext, which only that method sets. sendMessage
 * tries BLE first, then JPush when a network is up, then one BLE connect on the calling thread.
 * Listener registration and removal go to both channels, and onResume/onPause flip the static
 * JPush.isForeground flag.
 */
package com.talriza.commonbase.communication;

import android.content.Context;
import android.os.Build;

import cn.jpush.android.api.JPushInterface;

import com.talriza.commonbase.communication.bluetooth.ble.BlePush;
import com.talriza.commonbase.communication.bluetooth.ble.impl.BlePushCompatible;
import com.talriza.commonbase.communication.bluetooth.ble.impl.BlePushLollipop;
import com.talriza.commonbase.communication.exception.PushException;
import com.talriza.commonbase.communication.jpush.JPush;
import com.talriza.commonbase.communication.listener.CommonTransmitListener;
import com.talriza.commonbase.communication.listener.ConnectionStateListener;
import com.talriza.commonbase.communication.message.Compatable;
import com.talriza.commonbase.communication.utils.NetWorkUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IntelligentPush<T> implements ITransmitter<T> {

    private Context mContext;

    // 极光
    private JPush mJPush;
    // 本地蓝牙
    private BlePush mBlePush;

    private static IntelligentPush sIntelligentPush;

    private IntelligentPush() {
        // Compatable setup runs before either channel instance is fetched.
        Compatable.initCompatable();
        // 极光
        mJPush = JPush.getInstance();
        // ble
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上
            mBlePush = BlePushLollipop.getInstance();
        } else {
            mBlePush = BlePushCompatible.getInstance();
        }
    }

    /**
     * 获取IntelligentPush单例对象
     */
    @SuppressWarnings("unchecked")
    public static IntelligentPush getInstance() {
        if (sIntelligentPush == null) {
            sIntelligentPush = new IntelligentPush();
        }
        return sIntelligentPush;
    }

    /**
     * Returns the same lazily created object as getInstance, typed as the interface.
     */
    public static ITransmitter getTransmitter() {
        if (sIntelligentPush == null) {
            sIntelligentPush = new IntelligentPush();
        }
        return sIntelligentPush;
    }

    public BlePush getBlePush() {
        return mBlePush;
    }


    /**
     * 注册传输工具 极光
     *
     */
    public void initIntelligentPush(Context context) {
        // Keeps the application context, so the long-lived singleton holds no Activity.
        mContext = context.getApplicationContext();
        JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志.
        JPushInterface.init(mContext);     // 初始化 JPush
        mJPush.initJP(mContext);
        mBlePush.initBlePush(mContext);
    }

    private ExecutorService connectService;

    /**
     * 获取默认连接
     */
    public void getDefaultConnection() {
        // Any earlier executor is stopped with shutdownNow, which interrupts its connect. A new
        // single-thread executor then runs mBlePush.connect() off the caller's thread.
        if (connectService != null) {
            connectService.shutdownNow();
            connectService = null;
        }
        connectService = Executors.newSingleThreadExecutor();
        connectService.execute(new Runnable() {
            @Override
            public void run() {
                mBlePush.connect();
            }
        });
    }

    /**
     * 判断是否已经连接
     *
     * @return true 代表已经连接上，false 代表连接断开了
     */
    public boolean isConnected() {
        // True when either the BLE link is up or a network connection exists, even if only one
        // channel could deliver.
        return mBlePush.isConnected() || NetWorkUtils.isNetworkConnected(mContext);
    }

    @Override
    public void setRole(int role) {
        mBlePush.setRole(role);
    }

    /**
     * 设置极光传送的别名
     */
    public void setAlias(String alias) {
        mJPush.setAlias(alias, mContext);
    }

    /**
     * 设置极光传送token
     */
    public void setToken(String token) {
        mJPush.setToken(token);
    }

    /**
     * 获取本机的 BLE MAC 地址
     */
    public String getBluetoothMacAddress() {
        return mBlePush.getLocalMacAddress();
    }

    @Override
    public void setOnReceiveMessageListener(CommonTransmitListener<T> onReceiveMessageListener, Class<T> clazzType) {
        // One listener goes on both channels, so messages arriving by BLE or by JPush reach the
        // same callback.
        mBlePush.setOnReceiveMessageListener(onReceiveMessageListener, clazzType);
        mJPush.setOnReceiveMessageListener(onReceiveMessageListener,clazzType);
    }

    /**
     * 极光设置前台状态
     */
    public void onResume() {
        JPush.isForeground = true;
    }

    /**
     * 极光设置后台状态
     */
    public void onPause() {
        JPush.isForeground = false;
    }

    /**
     * 推送传送 优先 蓝牙
     */
    @Override
    public void sendMessage(Object message) throws PushException {
        // Example: with BLE down and the network up, the message goes through mJPush. With both
        // down, it falls through to the direct connect below.
        if (mBlePush.isConnected()) {
            mBlePush.sendMessage(message);
        } else if (NetWorkUtils.isNetworkConnected(mContext)) {
            mJPush.sendMessage(message);
        } else {
            // This connect blocks the caller, unlike getDefaultConnection. If BLE is still down
            // afterwards, the caller gets a PushException carrying COMMON_ERROR.
            mBlePush.connect();
            if (mBlePush.isConnected()) {
                mBlePush.sendMessage(message);
            } else {
                throw new PushException(ITransmitter.COMMON_ERROR);
            }
        }
    }

    @Override
    public void onConnectionStateChanged(ConnectionStateListener stateListener) {
        mBlePush.onConnectionStateChanged(stateListener);
        mJPush.onConnectionStateChanged(stateListener);
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        // Shuts down both channels and the connect executor. sIntelligentPush is not cleared, so
        // getInstance later returns this same object.
        mJPush.onDestroy();
        mBlePush.onDestroy();
        if (connectService != null) {
            connectService.shutdownNow();
            connectService = null;
        }
    }


    /**
     * The varargs array goes unchanged to both channels.
     */
    public void removeReceiveMessageListener(CommonTransmitListener... listeners) {
        mBlePush.removeReceiveMessageListener(listeners);
        mJPush.removeReceiveMessageListener(listeners);
    }

    public void removeConnectionStateChanged(ConnectionStateListener... stateListeners) {
        mBlePush.removeConnectionStateChanged(stateListeners);
        mJPush.removeConnectionStateChanged(stateListeners);
    }

    /**
     * Clears listeners on both channels in one call.
     */
    public void removeAllListener() {
        mBlePush.removeAllListener();
        mJPush.removeAllListener();
    }
}
