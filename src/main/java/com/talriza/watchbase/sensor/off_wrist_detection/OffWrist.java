/*
 * Singleton reader of the low-latency off-body sensor. The first event value is truncated to an
 * int and wrapped in OffWristData.
 */
package com.talriza.watchbase.sensor.off_wrist_detection;

import android.hardware.Sensor;

import com.talriza.watchbase.sensor.ISensor;

/**
 * 离腕检测: the off-body detector, 0 off the wrist and 1 on it.
 */
public class OffWrist extends ISensor<OffWristData> {
    private static final OffWrist INSTANCE = new OffWrist();

    private OffWrist() {
        super(Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT);
    }

    public static OffWrist getInstance() {
        return INSTANCE;
    }

    @Override
    protected OffWristData toData(float[] values) {
        return new OffWristData((int) values[0]);
    }
}
