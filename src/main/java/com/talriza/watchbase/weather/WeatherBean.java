/*
 * A plain Serializable holder of three values, each with a getter and a setter that do no checks,
 * so the cities may be null and lastTime starts at zero.
 */
package com.talriza.watchbase.weather;

import java.io.Serializable;

/**
 * 天气记录, kept as a file: when the weather was last fetched, the resident city and the located
 * city.
 */
public class WeatherBean implements Serializable {
    /**
     * Fixed at 1 so that files written earlier still deserialize after compatible changes to the
     * class; changing it makes those files unreadable.
     */
    private static final long serialVersionUID = 1L;
    private long lastTime;
    private String alwaysCity;
    private String locationCity;

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getAlwaysCity() {
        return alwaysCity;
    }

    public void setAlwaysCity(String alwaysCity) {
        this.alwaysCity = alwaysCity;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }
}
