/*
 * Contract for a transmitter whose listeners receive messages typed as T. It also holds shared
 * constants: marker bytes, advertising values, error texts and the role codes.
 */
package com.talriza.commonbase.communication;

import com.talriza.commonbase.communication.exception.PushException;
import com.talriza.commonbase.communication.listener.CommonTransmitListener;
import com.talriza.commonbase.communication.listener.ConnectionStateListener;

public interface ITransmitter<T> {

    byte[] PACKET_DEFAULT = new byte[]{0x0};
    byte[] PACKET_END = new byte[]{0x1};

    byte DEFAULT = 0x0;
    /**
     * The START_ markers are all negative, so they differ from DEFAULT (0) and END_DEFAUL (1).
     */
    byte START_DEFAULT = -0x1;
    byte START_DEFAULT_GZIP = -0x2;
    byte START_BYTE_MSG = -0x3;
    byte START_BYTE_MSG_GZIP = -0x4;
    byte START_ONE_PACKAGE_MSG = -0x5;
    byte END_DEFAUL = 0x1;





    int MANUFACTURER_ID = 0;
    String ADVERTISE = "adver-con-OK";
    String ADVERTISER_NAME = "Talriza";

    void setRole(int role);

    /**
     * Pairs a listener with the Class object for T.
     */
    void setOnReceiveMessageListener(CommonTransmitListener<T> onReceiveMessageListener, Class<T> clazzType);

    void sendMessage(Object message) throws PushException;

    void onConnectionStateChanged(ConnectionStateListener stateListener);

    String COMMON_ERROR = "请检查蓝牙或网络连接";

    String AIDL_ERROR = "aidl监听异常";


    /**
     * Role codes meant for setRole.
     */
    int PHONE = 0;
    int WATCH = 1;
}
