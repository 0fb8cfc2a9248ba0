/*
 * Carries a latitude, a longitude and a time as a Parcelable, so the object can travel inside an
 * Intent or Bundle. A Parcel has no field names, so writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.talriza.commonbase.communication.message.transmite;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 手机定位 (epoch ms), sent over BLE and handed on as an Intent extra
 */
public class BTLocation implements Parcelable {
    private double latitude;
    private double longitude;
    private long locationTime;

    public BTLocation() {
    }

    /**
     * Reads in the order writeToParcel writes: latitude, longitude, then locationTime. Swapping
     * the two doubles would swap the coordinates with no error.
     */
    protected BTLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        locationTime = in.readLong();
    }

    /**
     * Android finds this object by the field name CREATOR when it rebuilds a BTLocation from a
     * Parcel.
     */
    public static final Creator<BTLocation> CREATOR = new Creator<BTLocation>() {
        @Override
        public BTLocation createFromParcel(Parcel in) {
            return new BTLocation(in);
        }

        @Override
        public BTLocation[] newArray(int size) {
            return new BTLocation[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(locationTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    @Override
    public String toString() {
        return "BTLocation{" + "latitude=" + latitude + ", longitude=" + longitude + ", locationTime=" + locationTime + '}';
    }
}
