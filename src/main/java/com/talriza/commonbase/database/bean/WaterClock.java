/*
 * Holds the drinking-water reminder settings (an on/off flag, an interval and a time window) with
 * a Long id, and implements Parcelable so an instance can travel inside an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order (id, flag,
 * interval, window), and CREATOR rebuilds instances through that constructor. DaoSession registers
 * the class with WaterClockDao.
 */
package com.talriza.commonbase.database.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WaterClock implements Parcelable {

    private Long id;
    private boolean isOpen = true;// 控制饮用水提醒闹钟开启关闭状态
    private int drinkWaterInterval = 3;// 提醒时间间隔
    /**
     * A single string in start-end form; nothing in this class parses or checks it.
     */
    private String remindTime = "08:00-21:00";// 提醒时间段


    public WaterClock(Long id, boolean isOpen, int drinkWaterInterval,
            String remindTime) {
        this.id = id;
        this.isOpen = isOpen;
        this.drinkWaterInterval = drinkWaterInterval;
        this.remindTime = remindTime;
    }
    public WaterClock() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public boolean getIsOpen() {
        return this.isOpen;
    }
    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }
    public int getDrinkWaterInterval() {
        return this.drinkWaterInterval;
    }
    public void setDrinkWaterInterval(int drinkWaterInterval) {
        this.drinkWaterInterval = drinkWaterInterval;
    }
    public String getRemindTime() {
        return this.remindTime;
    }
    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    @Override
    public String toString() {
        return "WaterClock{" +
                "id=" + id +
                ", isOpen=" + isOpen +
                ", drinkWaterInterval=" + drinkWaterInterval +
                ", remindTime='" + remindTime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with the value, so a null id survives the round trip and
        // readValue later returns null.
        dest.writeValue(this.id);
        // Stored as one byte, 1 for true and 0 for false; the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        dest.writeInt(this.drinkWaterInterval);
        dest.writeString(this.remindTime);
    }

    protected WaterClock(Parcel in) {
        // Reads must follow the write order exactly; reading the int before the byte, for example,
        // would misalign every later field.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.isOpen = in.readByte() != 0;
        this.drinkWaterInterval = in.readInt();
        this.remindTime = in.readString();
    }

    /**
     * Android looks up this static field to unparcel instances; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<WaterClock> CREATOR = new Parcelable.Creator<WaterClock>() {
        @Override
        public WaterClock createFromParcel(Parcel source) {
            return new WaterClock(source);
        }

        @Override
        public WaterClock[] newArray(int size) {
            return new WaterClock[size];
        }
    };
}
