/*
 * Callback for removing notifications from a holder, either one at a time by numeric id or by
 * string key, or all at once.
 */
package com.talriza.commonbase.notification.listener;

public interface OnDeleteNotificationListener {

    /** 删除一条消息通知
     * @param notificationId
     */
    void OnDeleteOneNotification(long notificationId);

    /** 删除一条消息通知
     * @param notificationKey
     */
    void OnDeleteOneByNotificationKey(String notificationKey);

    /**
     * 清除所有消息通知
     */
    void OnDeleteAllNotification();
}
