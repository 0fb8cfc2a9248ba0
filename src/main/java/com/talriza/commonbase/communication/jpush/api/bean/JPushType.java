/*
 * Plain mutable holder for two string values, usermessageid and busiid, with no checks.
 */
package com.talriza.commonbase.communication.jpush.api.bean;

public class JPushType {
    private String usermessageid;

    public void setUsermessageid(String usermessageid) {
        this.usermessageid = usermessageid;
    }

    public String getUsermessageid() {
        return usermessageid;
    }

    public void setBusiid(String busiid) {
        this.busiid = busiid;
    }

    public String getBusiid() {
        return busiid;
    }

    /**
     * This field is declared below its accessors, which Java allows.
     */
    private String busiid;
}
