/*
 * Data holder for a notification: identifiers, a type code, text, the source app, a time and
 * flags, plus optional launch details and an encoded icon. Values are only set and read through
 * getters and setters; nothing here checks or derives a value. The twelve-argument constructor
 * fills the core fields, and setters fill the rest.
 */
package com.talriza.commonbase.database.bean;

import android.graphics.Bitmap;


/**
 * 通知: a stored row and the payload sent to the watch (wire type 1). Types: 7 update, 9 sweet words,
 * 10 ANCS or Bluetooth error, 11 local notification, SMS or missed call, 12 call and 13 SMS from the phone,
 * 18 low battery.
 */
public class NotificationBean {

    /**
     * A Long so it can be null, and kept separate from notificationId.
     */
    private Long id;
    /**
     * A plain int, apart from the row id; nothing here ties the two together.
     */
    private int notificationId;
    /**
     * Nothing checks the value against the codes listed above, so any int can be set.
     */
    private int type;
    private String title;
    private String content;
    private String iconAddress;
    /**
     * Stored as given; this class fixes no unit.
     */
    private long time;
    private String notificationKey;
    private String pkgName;
    private String appName;
    /**
     * Primitive booleans start as false on a new instance.
     */
    private boolean isRead;
    private boolean isClearable;
    /**
     * The icon as text, filled only by setBitmap64; both constructors leave it null.
     */
    private String bitmap64;
    /**
     * action, componentClassName and intentUri are filled only by their setters, so all three stay
     * null after either constructor.
     */
    private String action;
    private String componentClassName;
    private String intentUri;
    /** Not stored and not serialised. */
    private transient Bitmap iconBitmap;

    public NotificationBean() {
    }

    /**
     * Covers the first twelve fields in declaration order; bitmap64, action, componentClassName,
     * intentUri and iconBitmap stay null. Argument order matters: title and content, and pkgName
     * and appName, are String pairs, so swapping either pair still compiles.
     */
    public NotificationBean(Long id, int notificationId, int type, String title, String content, String iconAddress, long time, String notificationKey, String pkgName, String appName, boolean isRead, boolean isClearable) {
        this.id = id;
        this.notificationId = notificationId;
        this.type = type;
        this.title = title;
        this.content = content;
        this.iconAddress = iconAddress;
        this.time = time;
        this.notificationKey = notificationKey;
        this.pkgName = pkgName;
        this.appName = appName;
        this.isRead = isRead;
        this.isClearable = isClearable;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconAddress() {
        return iconAddress;
    }

    public void setIconAddress(String iconAddress) {
        this.iconAddress = iconAddress;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getNotificationKey() {
        return notificationKey;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Named getIsRead rather than isRead, so code that finds accessors by name must use this form.
     */
    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean getIsClearable() {
        return isClearable;
    }

    public void setIsClearable(boolean isClearable) {
        this.isClearable = isClearable;
    }

    public String getBitmap64() {
        return bitmap64;
    }

    public void setBitmap64(String bitmap64) {
        this.bitmap64 = bitmap64;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getComponentClassName() {
        return componentClassName;
    }

    public void setComponentClassName(String componentClassName) {
        this.componentClassName = componentClassName;
    }

    public String getIntentUri() {
        return intentUri;
    }

    public void setIntentUri(String intentUri) {
        this.intentUri = intentUri;
    }

    /**
     * Null on any instance built by the constructors until setIconBitmap is called.
     */
    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    @Override
    public String toString() {
        // Prints every field except iconBitmap, including bitmap64 in full, so log lines can be
        // very long.
        return "NotificationBean{" +
                "id=" + id +
                ", notificationId=" + notificationId +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", iconAddress='" + iconAddress + '\'' +
                ", time=" + time +
                ", notificationKey='" + notificationKey + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", appName='" + appName + '\'' +
                ", isRead=" + isRead +
                ", isClearable=" + isClearable +
                ", bitmap64='" + bitmap64 + '\'' +
                ", action='" + action + '\'' +
                ", componentClassName='" + componentClassName + '\'' +
                ", intentUri='" + intentUri + '\'' +
                '}';
    }
}
