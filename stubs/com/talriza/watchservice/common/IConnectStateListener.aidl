// Contract of the outside watch service app: its link-state callback.
package com.talriza.watchservice.common;

interface IConnectStateListener {
    void bleOrJpushConnect(String state);
    void bleDisconnect();
}
