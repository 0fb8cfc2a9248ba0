/*
 * Wraps a raw byte array as a watch-face message by handing it to ByteMessage.
 */
package com.talriza.commonbase.communication.message.transmite.bytemessage;

/**
 * 表盘
 */

public class WatchFaceByteMsg extends ByteMessage {

    public WatchFaceByteMsg(byte[] datas) {
        super(datas);
    }
}
