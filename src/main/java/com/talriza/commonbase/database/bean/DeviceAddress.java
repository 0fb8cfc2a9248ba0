/*
 * Holds one record of a watch's identifying data (IMEI, ICCID, model, certificate ID, product name
 * and version, Bluetooth MAC, serial number and seid) as plain strings, together with a Long id.
 * DaoSession registers this class with DeviceAddressDao, so instances are the rows that DAO reads
 * and writes. The class does no validation, trimming or formatting, and each getter returns
 * exactly the value last passed to its setter or constructor.
 */
package com.talriza.commonbase.database.bean;

public class DeviceAddress {
    /**
     * Boxed Long, so it can be null, as it is after the no-argument constructor; toString then
     * prints id=null.
     */
    private Long id;
    /**
     * Kept as a string, so no time format or unit is enforced here.
     */
    private String watchTimestamp;//时间戳
    private String watchImeiAddress;//imei
    private String watchICCID;//iccid
    private String watchModelNumber;//型号
    private String watchCMIT_ID;//认证证书
    private String watchProductName;//产品名称
    private String productVersion;//产品版本
    private String btMacAddress;//蓝牙mac地址
    private String watchSerialNumber;//出产序列号
    private String seid;

    /**
     * Assigns all eleven fields in declaration order. Ten of the parameters are Strings, so
     * swapping two of them, such as watchImeiAddress and watchICCID, still compiles and silently
     * stores each value in the other field.
     */
    public DeviceAddress(Long id, String watchTimestamp, String watchImeiAddress,
            String watchICCID, String watchModelNumber, String watchCMIT_ID,
            String watchProductName, String productVersion, String btMacAddress,
            String watchSerialNumber, String seid) {
        this.id = id;
        this.watchTimestamp = watchTimestamp;
        this.watchImeiAddress = watchImeiAddress;
        this.watchICCID = watchICCID;
        this.watchModelNumber = watchModelNumber;
        this.watchCMIT_ID = watchCMIT_ID;
        this.watchProductName = watchProductName;
        this.productVersion = productVersion;
        this.btMacAddress = btMacAddress;
        this.watchSerialNumber = watchSerialNumber;
        this.seid = seid;
    }

    /**
     * Leaves every field null; the object can then be filled field by field through the setters.
     */
    public DeviceAddress() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWatchTimestamp() {
        return this.watchTimestamp;
    }

    public void setWatchTimestamp(String watchTimestamp) {
        this.watchTimestamp = watchTimestamp;
    }

    public String getWatchImeiAddress() {
        return this.watchImeiAddress;
    }

    public void setWatchImeiAddress(String watchImeiAddress) {
        this.watchImeiAddress = watchImeiAddress;
    }

    public String getWatchICCID() {
        return this.watchICCID;
    }

    public void setWatchICCID(String watchICCID) {
        this.watchICCID = watchICCID;
    }

    public String getWatchModelNumber() {
        return this.watchModelNumber;
    }

    public void setWatchModelNumber(String watchModelNumber) {
        this.watchModelNumber = watchModelNumber;
    }

    public String getWatchCMIT_ID() {
        return this.watchCMIT_ID;
    }

    public void setWatchCMIT_ID(String watchCMIT_ID) {
        this.watchCMIT_ID = watchCMIT_ID;
    }

    public String getWatchProductName() {
        return this.watchProductName;
    }

    public void setWatchProductName(String watchProductName) {
        this.watchProductName = watchProductName;
    }

    public String getProductVersion() {
        return this.productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getBtMacAddress() {
        return this.btMacAddress;
    }

    public void setBtMacAddress(String btMacAddress) {
        this.btMacAddress = btMacAddress;
    }

    public String getWatchSerialNumber() {
        return this.watchSerialNumber;
    }

    public void setWatchSerialNumber(String watchSerialNumber) {
        this.watchSerialNumber = watchSerialNumber;
    }

    public String getSeid() {
        return this.seid;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    /**
     * Quotes every string value, so a null field shows as 'null' in quotes while an empty string
     * shows as ''; only id is printed without quotes.
     */
    @Override
    public String toString() {
        return "DeviceAddress{" +
                "id=" + id +
                ", watchTimestamp='" + watchTimestamp + '\'' +
                ", watchImeiAddress='" + watchImeiAddress + '\'' +
                ", watchICCID='" + watchICCID + '\'' +
                ", watchModelNumber='" + watchModelNumber + '\'' +
                ", watchCMIT_ID='" + watchCMIT_ID + '\'' +
                ", watchProductName='" + watchProductName + '\'' +
                ", productVersion='" + productVersion + '\'' +
                ", btMacAddress='" + btMacAddress + '\'' +
                ", watchSerialNumber='" + watchSerialNumber + '\'' +
                ", seid='" + seid + '\'' +
                '}';
    }
}
