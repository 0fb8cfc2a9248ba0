/*
 * Mutable point that starts at (0,0). DisUtils treats (0,0) as unset and measures it as 0 km, so
 * both setters must run before measuring.
 */
package com.talriza.watchbase.service.sportservice.bean;

/**
 * 经纬度
 */
public class LngLat {
    private double longitude;
    private double latitude;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
