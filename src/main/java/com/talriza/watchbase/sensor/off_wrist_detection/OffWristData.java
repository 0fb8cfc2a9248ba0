/*
 * Read-only holder for one off-body reading, fixed at construction. toString prints the raw int.
 */
package com.talriza.watchbase.sensor.off_wrist_detection;

/**
 * 离腕数据: 0 off the wrist, 1 on it
 */
public class OffWristData {
    private final int type;

    public OffWristData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "OffWristData{" + "type=" + type + '}';
    }
}
