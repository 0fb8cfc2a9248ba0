/*
 * Mutable holder pairing an id with a system type string; getters and setters store values as
 * given, and toString prints both fields.
 */
package com.talriza.commonbase.database.bean;

/**
 * 手机系统类型: "iPhone" or "Android" (wire type 11)
 */
public class PhoneType {

    private Long id;
    /**
     * The constructor and setter accept any string or null, so nothing limits this to a fixed set
     * of values.
     */
    private String systemType;

    public PhoneType() {
    }

    public PhoneType(Long id, String systemType) {
        this.id = id;
        this.systemType = systemType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    @Override
    public String toString() {
        return "PhoneType{" +
                "id=" + id +
                ", systemType='" + systemType + '\'' +
                '}';
    }
}
