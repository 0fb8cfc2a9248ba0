/*
 * Reads the system clock in milliseconds and spins until it moves past a given value.
 */
package com.talriza.commonbase.notification.utils;

/**
 * 时间工具 for the id generator.
 */
public class TimeUtil {

    public static long timeGen() {
        return System.currentTimeMillis();
    }

    /**
     * Waits until the clock has passed the given millisecond and returns the new one.
     */
    public static long tilNextMillis(long lastTimestamp) {
        long timestamp = timeGen();
        // Busy-waits without sleeping. For example, with lastTimestamp 1000 it loops until the
        // clock reads at least 1001.
        while (timestamp <= lastTimestamp) {
            timestamp = timeGen();
        }
        return timestamp;
    }
}
