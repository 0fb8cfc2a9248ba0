// Contract of the outside watch service app: a notification it updated, as JSON.
package com.talriza.watchservice.notification;

interface OnUpdataNotificationListener {
    void onUpdataNotification(String notificationJson);
}
