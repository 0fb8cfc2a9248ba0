package com.talriza.commonbase.communication.bluetooth.ble.listener;

import java.util.Set;

/**
 * 功  能: 完成蓝牙解析监听
 */
public interface OnAnalyzeCompleteListener {

    /**
     * 解析完成回调
     *
     * @param timestamp
     * @param length
     * @param msgType
     * @param dataType
     * @param data
     */
    void onAnalyzeComplete(long timestamp,int length, byte msgType, short dataType,String data);
    /**
     * 接收文件回调
     *
     * @param fileNames
     */
    void onReceiveFile(Set<String> fileNames);
}
