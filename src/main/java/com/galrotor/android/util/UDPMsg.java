/*
 * Plain data object for one LAN message: sender and receiver names and IPs, a type, a body and a
 * packet id. All of it travels by Java serialisation, so both ends need the same class.
 */
package com.galrotor.android.util;

import java.io.Serializable;

/**
 * 局域网消息, sent Java-serialised. msgType 0 is a presence broadcast, 1 a message. Field and body
 * types stay in java.lang or this package: the receiver accepts no others.
 */
public class UDPMsg implements Serializable {
    /**
     * Kept fixed so both ends can read each other's stream; a mismatch makes deserialisation fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String sendUser;
    private String sendUserIp;
    private String receiveUser;
    private String receiveUserIp;
    private int msgType;
    /**
     * Must itself be serialisable, or writing the message throws NotSerializableException.
     */
    private Object body;
    /**
     * Not set by either constructor; it stays 0 until setPackId.
     */
    private long packId;

    /**
     * Leaves every field null or 0.
     */
    public UDPMsg() {
    }

    public UDPMsg(String sendUser, String sendUserIp, String receiveUser, String receiveUserIp, int msgType, Object body) {
        this.sendUser = sendUser;
        this.sendUserIp = sendUserIp;
        this.receiveUser = receiveUser;
        this.receiveUserIp = receiveUserIp;
        this.msgType = msgType;
        this.body = body;
    }

    public String getSendUser() {
        return sendUser;
    }

    public String getSendUserIp() {
        return sendUserIp;
    }

    public void setSendUserIp(String sendUserIp) {
        this.sendUserIp = sendUserIp;
    }

    public String getReceiveUser() {
        return receiveUser;
    }

    public String getReceiveUserIp() {
        return receiveUserIp;
    }

    public void setReceiveUserIp(String receiveUserIp) {
        this.receiveUserIp = receiveUserIp;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public Object getBody() {
        return body;
    }

    public long getPackId() {
        return packId;
    }

    public void setPackId(long packId) {
        this.packId = packId;
    }
}
