// Contract of the outside watch service app: notifications it removed.
package com.talriza.watchservice.notification;

interface OnDeleteNotificationListener {
    void OnDeleteOneNotification(long id);
    void OnDeleteOneByNotificationKey(String key);
    void OnDeleteAllNotification();
}
