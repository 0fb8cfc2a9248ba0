// Contract of the outside watch service app: a notification it received, as JSON.
package com.talriza.watchservice.notification;

interface OnReceiveNotification {
    void onReceiveNotification(String notificationJson);
}
