/*
 * Read-only holder for one heart-rate reading, set once in the constructor.
 */
package com.talriza.watchbase.sensor.heartrate;

/**
 * 心率数据
 */
public class HeartRateData {
    private final int heartrate;

    public HeartRateData(int heartrate) {
        this.heartrate = heartrate;
    }

    public int getHeartrate() {
        return heartrate;
    }

    @Override
    public String toString() {
        return "HeartRateData{" + "heartrate=" + heartrate + '}';
    }
}
