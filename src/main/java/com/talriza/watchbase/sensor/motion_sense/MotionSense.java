/*
 * Singleton reader of the platform motion-detect sensor. The first event value is cast to an int,
 * which drops any fraction, and is carried as MotionSenseData's type.
 */
package com.talriza.watchbase.sensor.motion_sense;

import android.hardware.Sensor;

import com.talriza.watchbase.sensor.ISensor;

/**
 * 运动状态: the motion detector; its type is the detector's value.
 */
public class MotionSense extends ISensor<MotionSenseData> {
    private static final MotionSense INSTANCE = new MotionSense();

    private MotionSense() {
        super(Sensor.TYPE_MOTION_DETECT);
    }

    public static MotionSense getInstance() {
        return INSTANCE;
    }

    @Override
    protected MotionSenseData toData(float[] values) {
        return new MotionSenseData((int) values[0]);
    }
}
