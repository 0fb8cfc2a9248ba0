/*
 * Single-method callback that is handed a NotificationBean through the onUpdataNotification name.
 */
package com.talriza.commonbase.notification.listener;

import com.talriza.commonbase.database.bean.NotificationBean;

public interface OnUpdataNotificationListener {
    void onUpdataNotification(NotificationBean  notificationBean);
}
