/*
 * Immutable value for one iPhone notification built by LeService: title, message, the iOS app
 * identifier held as packageName, and the app's display name. toString prints all four fields for
 * logging.
 */
package com.talriza.commonbase.communication.bluetooth.ble.ancs.dataprocess;

/**
 * 苹果通知: one iPhone notification read over ANCS.
 */
public class Notification {
    private String title;
    private String message;
    private String packageName;
    private String appName;

    public Notification(String title, String message, String packageName, String appName) {
        this.title = title;
        this.message = message;
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public String toString() {
        return "Notification{" + "title='" + title + '\'' + ", message='" + message + '\''
                + ", packageName='" + packageName + '\'' + ", appName='" + appName + '\'' + '}';
    }
}
