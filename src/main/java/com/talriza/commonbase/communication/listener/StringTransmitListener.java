/*
 * Callback that receives one string per call to onReadData.
 */
package com.talriza.commonbase.communication.listener;

public interface StringTransmitListener {

    void onReadData(String s);
}
