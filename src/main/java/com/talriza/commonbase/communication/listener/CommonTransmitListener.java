/*
 * Callback receiving one value of type T plus a string flag.
 */
package com.talriza.commonbase.communication.listener;

public interface CommonTransmitListener<T> {
    void onReadData(T s,String flag);
}
