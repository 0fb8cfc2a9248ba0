/*
 * Keeps the byte array passed to the constructor by reference, so later changes to that array show
 * through getDatas.
 */
package com.talriza.commonbase.communication.message.transmite.bytemessage;

/**
 * Raw bytes sent over BLE without JSON. Subclasses keep a public (byte[]) constructor: the
 * receiving side builds them by reflection.
 */
public abstract class ByteMessage {
    private byte[] datas;

    public ByteMessage(byte[] datas) {
        this.datas = datas;
    }

    public byte[] getDatas() {
        return datas;
    }
}
