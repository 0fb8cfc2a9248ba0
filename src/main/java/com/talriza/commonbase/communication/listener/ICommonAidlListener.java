/*
 * Callback handed one received data value of type T per call.
 */
package com.talriza.commonbase.communication.listener;

public interface ICommonAidlListener<T>{
    void onReceiveBleData(T data);
}
