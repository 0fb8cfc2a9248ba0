/*
 * Holds a list of NotificationList entries as one message payload; the no-argument constructor
 * starts it empty, while the other constructor and the setter keep whatever list reference they
 * are given, null included.
 */
package com.talriza.commonbase.communication.message.transmite;

import com.talriza.commonbase.database.bean.NotificationList;

import java.util.ArrayList;
import java.util.List;

public class BlackAndWhiteList {

    private List<NotificationList> bwList;

    public BlackAndWhiteList() {
        bwList = new ArrayList<>();
    }

    public BlackAndWhiteList(List<NotificationList> bwList) {
        this.bwList = bwList;
    }

    public List<NotificationList> getBwList() {
        return bwList;
    }

    public void setBwList(List<NotificationList> bwList) {
        this.bwList = bwList;
    }

    @Override
    public String toString() {
        return "BlackAndWhiteList{" +
                "bwList=" + bwList +
                '}';
    }
}
