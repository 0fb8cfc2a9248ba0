/*
 * Holds the push server's answer, a success flag and an info text, with getters only and a
 * toString for logging.
 */
package com.talriza.commonbase.communication.jpush.api.bean;

/**
 * The push server's answer.
 */
public class PushServerApiBean {
    private boolean isOk;
    private String info;

    public boolean isIsOk() {
        return isOk;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "PushServerApiBean{" + "isOk=" + isOk + ", info='" + info + '\'' + '}';
    }
}
