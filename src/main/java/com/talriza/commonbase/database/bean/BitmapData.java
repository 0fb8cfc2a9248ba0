/*
 * A plain row holding an app name, a package name and icon data as text, with a Long id that can
 * be null, an all-fields constructor, and getters and setters.
 */
package com.talriza.commonbase.database.bean;

/**
 * 应用图标缓存: data is a Base64 PNG
 */
public class BitmapData {

    private Long id;
    private String appName;
    private String appPkg;
    private String data;

    public BitmapData() {
    }

    /**
     * Sets every field, id included.
     */
    public BitmapData(Long id, String appName, String appPkg, String data) {
        this.id = id;
        this.appName = appName;
        this.appPkg = appPkg;
        this.data = data;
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints data in full, so an icon string makes the line as long as the encoded image.
        return "BitmapData{" +
                "id=" + id +
                ", appName='" + appName + '\'' +
                ", appPkg='" + appPkg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
