/*
 * Read-only step count. Distance and calories are derived on every call rather than stored. For
 * 10,000 steps, getDistance gives 10,000 × 0.0007 = 7.0 km and getCal gives 10,000 × 0.04 = 400
 * kcal, both subject to ordinary double rounding.
 */
package com.talriza.watchbase.sensor.pedometer;

/**
 * 计步数据: steps counted since boot, the distance they cover in km (0.7 m a step) and their
 * calories in kcal (0.04 a step).
 */
public class PedometerData2 {
    private static final double KM_PER_STEP = 0.0007;
    private static final double KCAL_PER_STEP = 0.04;
    private final int steps;

    public PedometerData2(int steps) {
        this.steps = steps;
    }

    public int getSteps() {
        return steps;
    }

    public double getDistance() {
        return steps * KM_PER_STEP;
    }

    public double getCal() {
        return steps * KCAL_PER_STEP;
    }

    @Override
    public String toString() {
        return "PedometerData2{" + "steps=" + steps + ", distance=" + getDistance() + ", cal=" + getCal() + '}';
    }
}
