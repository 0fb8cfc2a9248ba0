/*
 * Singleton reader of the step-counter sensor. The float count is cast to an int, which is exact
 * for any count below 2^24 (16,777,216).
 */
package com.talriza.watchbase.sensor.pedometer;

import android.hardware.Sensor;

import com.talriza.watchbase.sensor.ISensor;

/**
 * 计步: the step counter; distance and calories follow from the steps.
 */
public class Pedometer2 extends ISensor<PedometerData2> {
    private static final Pedometer2 INSTANCE = new Pedometer2();

    private Pedometer2() {
        super(Sensor.TYPE_STEP_COUNTER);
    }

    public static Pedometer2 getInstance() {
        return INSTANCE;
    }

    @Override
    protected PedometerData2 toData(float[] values) {
        return new PedometerData2((int) values[0]);
    }
}
