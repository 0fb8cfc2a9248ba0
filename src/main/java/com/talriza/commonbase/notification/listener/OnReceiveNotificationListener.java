/*
 * Single-method callback that is handed one NotificationBean when the sender calls
 * onReceiveNotification.
 */
package com.talriza.commonbase.notification.listener;

import com.talriza.commonbase.database.bean.NotificationBean;

public interface OnReceiveNotificationListener {

     void onReceiveNotification(NotificationBean notificationBean);
}
