/*
 * Holds the watch's on/off settings as fourteen boolean flags plus a Long id, most of them with an
 * explicit starting value at the declaration. Each flag carries a Gson @SerializedName of a single
 * letter, so the JSON form uses the keys "a" through "n" instead of the field names, while id
 * keeps its own name. DaoSession registers the class with SwitchDao, so the same type is both a
 * stored entity and a Gson-mapped object. The all-argument constructor overrides every default,
 * while the no-argument constructor keeps them.
 */
package com.talriza.commonbase.database.bean;

import com.google.gson.annotations.SerializedName;

public class Switch {  //设备的开关键
    /**
     * Not annotated, so Gson writes and reads it under the key "id"; as a boxed Long it can also
     * be null.
     */
    private Long id;
    /**
     * The letter is the JSON key: changing it stops JSON written with the old letter from being
     * read into this field, while renaming the Java field alone leaves the JSON form unchanged.
     * Because the class has a public no-argument constructor, Gson starts from it, so a key
     * missing from the input leaves the default shown here, true for this flag.
     */
    @SerializedName("a")
    private boolean smartReminder = true;   //智能提醒
    @SerializedName("b")
    private boolean constantLight = false;   //常亮，屏幕永久保持，默认关闭
    @SerializedName("c")
    private boolean clickScreenLight = true;   //点亮屏幕，默认开启
    /**
     * The only flag without an initializer; it starts false from the Java default for boolean,
     * which agrees with its note.
     */
    @SerializedName("d")
    private boolean mobileScreenOnNotPush ;   //手机屏幕亮时不推送，默认关闭
    @SerializedName("e")
    private boolean messagePush=true;   //消息推送，默认打开
    @SerializedName("f")
    private boolean schedule=true;  //日程，默认打开
    @SerializedName("g")
    private boolean sedentariness=true;    //久坐
    @SerializedName("h")
    private boolean sweetWords=true;   //甜言蜜语
    @SerializedName("i")
    private boolean powerReminder=true;   //电量提醒
    @SerializedName("j")
    private boolean mobileAwayBodyRemind=false;   //手机远离身体提醒
    @SerializedName("k")
    private boolean communicationServices=true;  //通讯服务
    /**
     * Unlike most flags here it defaults to false, so an object from the no-argument constructor,
     * or JSON without key "l", reports it off.
     */
    @SerializedName("l")
    private boolean mobileData=false;    //移动数据
    @SerializedName("m")
    private boolean servicePassword=true;    //服务密码
    @SerializedName("n")
    private boolean swayWristLockScreen=true; //晃腕锁屏


    /**
     * Sets every field, so none of the declaration defaults apply to objects built here. The
     * fourteen boolean parameters follow one another, so passing two of them out of order gives no
     * compile error and silently flips the wrong settings.
     */
    public Switch(Long id, boolean smartReminder, boolean constantLight,
            boolean clickScreenLight, boolean mobileScreenOnNotPush,
            boolean messagePush, boolean schedule, boolean sedentariness,
            boolean sweetWords, boolean powerReminder, boolean mobileAwayBodyRemind,
            boolean communicationServices, boolean mobileData, boolean servicePassword,
            boolean swayWristLockScreen) {
        this.id = id;
        this.smartReminder = smartReminder;
        this.constantLight = constantLight;
        this.clickScreenLight = clickScreenLight;
        this.mobileScreenOnNotPush = mobileScreenOnNotPush;
        this.messagePush = messagePush;
        this.schedule = schedule;
        this.sedentariness = sedentariness;
        this.sweetWords = sweetWords;
        this.powerReminder = powerReminder;
        this.mobileAwayBodyRemind = mobileAwayBodyRemind;
        this.communicationServices = communicationServices;
        this.mobileData = mobileData;
        this.servicePassword = servicePassword;
        this.swayWristLockScreen = swayWristLockScreen;
    }

    /**
     * Runs the field initializers, so an object made here starts with smartReminder true,
     * constantLight false, mobileScreenOnNotPush false and mobileData false, for example.
     */
    public Switch() {
    }


    public Long getId() {
        return this.id;
    }


    public void setId(Long id) {
        this.id = id;
    }


    /**
     * Boolean getters use the get prefix rather than is, so anything looking them up by name must
     * use getSmartReminder and the like.
     */
    public boolean getSmartReminder() {
        return this.smartReminder;
    }


    public void setSmartReminder(boolean smartReminder) {
        this.smartReminder = smartReminder;
    }


    public boolean getConstantLight() {
        return this.constantLight;
    }


    public void setConstantLight(boolean constantLight) {
        this.constantLight = constantLight;
    }


    public boolean getClickScreenLight() {
        return this.clickScreenLight;
    }


    public void setClickScreenLight(boolean clickScreenLight) {
        this.clickScreenLight = clickScreenLight;
    }


    public boolean getMobileScreenOnNotPush() {
        return this.mobileScreenOnNotPush;
    }


    public void setMobileScreenOnNotPush(boolean mobileScreenOnNotPush) {
        this.mobileScreenOnNotPush = mobileScreenOnNotPush;
    }


    public boolean getMessagePush() {
        return this.messagePush;
    }


    public void setMessagePush(boolean messagePush) {
        this.messagePush = messagePush;
    }


    public boolean getSchedule() {
        return this.schedule;
    }


    public void setSchedule(boolean schedule) {
        this.schedule = schedule;
    }


    public boolean getSedentariness() {
        return this.sedentariness;
    }


    public void setSedentariness(boolean sedentariness) {
        this.sedentariness = sedentariness;
    }


    public boolean getSweetWords() {
        return this.sweetWords;
    }


    public void setSweetWords(boolean sweetWords) {
        this.sweetWords = sweetWords;
    }


    public boolean getPowerReminder() {
        return this.powerReminder;
    }


    public void setPowerReminder(boolean powerReminder) {
        this.powerReminder = powerReminder;
    }


    public boolean getMobileAwayBodyRemind() {
        return this.mobileAwayBodyRemind;
    }


    public void setMobileAwayBodyRemind(boolean mobileAwayBodyRemind) {
        this.mobileAwayBodyRemind = mobileAwayBodyRemind;
    }


    public boolean getCommunicationServices() {
        return this.communicationServices;
    }


    public void setCommunicationServices(boolean communicationServices) {
        this.communicationServices = communicationServices;
    }


    public boolean getMobileData() {
        return this.mobileData;
    }


    public void setMobileData(boolean mobileData) {
        this.mobileData = mobileData;
    }


    public boolean getServicePassword() {
        return this.servicePassword;
    }


    public void setServicePassword(boolean servicePassword) {
        this.servicePassword = servicePassword;
    }


    public boolean getSwayWristLockScreen() {
        return this.swayWristLockScreen;
    }


    public void setSwayWristLockScreen(boolean swayWristLockScreen) {
        this.swayWristLockScreen = swayWristLockScreen;
    }


    /**
     * Prints the Java field names, not the one-letter JSON keys, so this text does not match the
     * serialized Gson form.
     */
    @Override
    public String toString() {
        return "Switch{" +
               "id=" + id +
               ", smartReminder=" + smartReminder +
               ", constantLight=" + constantLight +
               ", clickScreenLight=" + clickScreenLight +
               ", mobileScreenOnNotPush=" + mobileScreenOnNotPush +
               ", messagePush=" + messagePush +
               ", schedule=" + schedule +
               ", sedentariness=" + sedentariness +
               ", sweetWords=" + sweetWords +
               ", powerReminder=" + powerReminder +
               ", mobileAwayBodyRemind=" + mobileAwayBodyRemind +
               ", communicationServices=" + communicationServices +
               ", mobileData=" + mobileData +
               ", servicePassword=" + servicePassword +
               ", swayWristLockScreen=" + swayWristLockScreen +
               '}';
    }
}
