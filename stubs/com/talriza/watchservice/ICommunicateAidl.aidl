// Contract of the outside watch service app (com.talriza.watchservice), as its callers here use it.
package com.talriza.watchservice;

import com.talriza.watchservice.common.IConnectStateListener;
import com.talriza.watchservice.common.IStringTransmitListener;
import com.talriza.watchservice.notification.OnReceiveNotification;
import com.talriza.watchservice.notification.OnDeleteNotificationListener;
import com.talriza.watchservice.notification.OnUpdataNotificationListener;

interface ICommunicateAidl {
    boolean isBleConnect();
    void startAdvertiser();
    void stopAdvertiser();
    void setOnReceiveMessageListener(IStringTransmitListener listener);
    void setBleConnectStateListener(IConnectStateListener listener);
    void sendMessage(String message, String filePath);
    void sendMessageSliming(String message, String filePath);
    void sendMessageImmediately(String message, String filePath);
    void sendNotification(String json);
    void setPowerReminder(boolean b);
    boolean getPowerReminder();
    void setScheduleReminder(boolean b);
    boolean getScheduleReminder();
    void setSweetWordsReminder(boolean b);
    boolean getSweetWordsReminder();
    void setSedentarinessReminder(boolean b);
    boolean getSedentarinessReminder();
    void setMobileAwayBodyRemind(boolean b);
    boolean getMobileAwayBodyRemind();
    void setConstantLight(boolean b);
    boolean isConstantLight();
    void setClickScreenLight(boolean b);
    boolean isClickScreenLight();
    String getAdvertiseData();
    String getAll();
    void remove(long id);
    void removeAll();
    void update(long id, String title, String content);
    void setRead(long id);
    void add2Black(String pkgName);
    void setOnReceiveNotification(OnReceiveNotification listener);
    void setOnDeleteNotificationListener(OnDeleteNotificationListener listener);
    void setOnUpdataNotificationListener(OnUpdataNotificationListener listener);
}
