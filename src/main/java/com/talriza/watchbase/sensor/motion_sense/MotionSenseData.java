/*
 * Read-only holder for one motion-detect reading, fixed at construction.
 */
package com.talriza.watchbase.sensor.motion_sense;

/**
 * 运动状态数据
 */
public class MotionSenseData {
    private final int type;

    public MotionSenseData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MotionSenseData{" + "type=" + type + '}';
    }
}
