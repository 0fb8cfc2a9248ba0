/*
 * Mutable holder for one app entry: an id, the app's display name, its package name and a flag
 * that marks the app as blacklisted. It has plain getters and setters and a toString that prints
 * all four fields. No field is checked, so any of the object fields may be null.
 */
package com.talriza.commonbase.database.bean;

/**
 * 应用黑名单 (wire type 3)
 */
public class NotificationList {

    private Long id;
    private String appName;
    private String appPkg;
    /**
     * Primitive, so it defaults to false when the object is built with the no-arg constructor.
     */
    private boolean isBlacklist;

    public NotificationList() {
    }

    public NotificationList(Long id, String appName, String appPkg, boolean isBlacklist) {
        this.id = id;
        this.appName = appName;
        this.appPkg = appPkg;
        this.isBlacklist = isBlacklist;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPkg() {
        return appPkg;
    }

    public void setAppPkg(String appPkg) {
        this.appPkg = appPkg;
    }

    public boolean getIsBlacklist() {
        return isBlacklist;
    }

    public void setIsBlacklist(boolean isBlacklist) {
        this.isBlacklist = isBlacklist;
    }

    @Override
    public String toString() {
        return "NotificationList{" +
                "id=" + id +
                ", appName='" + appName + '\'' +
                ", appPkg='" + appPkg + '\'' +
                ", isBlacklist=" + isBlacklist +
                '}';
    }
}
