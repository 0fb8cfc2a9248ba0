/*
 * Singleton reader of the platform heart-rate sensor. The first value is truncated to an int, so
 * 72.9 becomes 72.
 */
package com.talriza.watchbase.sensor.heartrate;

import android.hardware.Sensor;

import com.talriza.watchbase.sensor.ISensor;

/**
 * 心率: the heart-rate sensor, in beats per minute.
 */
public class HeartRate extends ISensor<HeartRateData> {
    private static final HeartRate INSTANCE = new HeartRate();

    private HeartRate() {
        super(Sensor.TYPE_HEART_RATE);
    }

    public static HeartRate getInstance() {
        return INSTANCE;
    }

    @Override
    protected HeartRateData toData(float[] values) {
        return new HeartRateData((int) values[0]);
    }
}
