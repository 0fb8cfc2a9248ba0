/*
 * Builds 64-bit ids from TimeUtil.timeGen's timestamp shifted left by 22 bits, datacenter and
 * worker parts fixed at zero, and a 12-bit per-millisecond sequence in the low bits. Calls within
 * one millisecond increment the sequence; after 4096 of them it wraps to zero and waits for the
 * next millisecond through TimeUtil.tilNextMillis. A clock reading earlier than the last one
 * throws instead of returning an id.
 */
package com.talriza.commonbase.notification.utils;

import java.util.Locale;

public class IdWorker {

    private static long workerIdBits = 5L;
    private static long datacenterIdBits = 5L;
    private static long sequence = 0L;
    private static long sequenceBits = 12L;

    private static long workerIdShift = sequenceBits;
    private static long datacenterIdShift = sequenceBits + workerIdBits;
    /**
     * 12 + 5 + 5 = 22, the shift that places the timestamp above the other fields.
     */
    private static long timestampLeftShift = sequenceBits + workerIdBits + datacenterIdBits;
    /**
     * All ones in the low 12 bits, i.e. 4095.
     */
    private static long sequenceMask = -1L ^ (-1L << sequenceBits);

    private static long lastTimestamp = -1L;

    public synchronized static long nextId() {
        long timestamp = TimeUtil.timeGen();
        if (timestamp < lastTimestamp) {
            throw new RuntimeException(
                    String.format(
                            Locale.getDefault(),
                            "Clock moved backwards.  Refusing to generate id for %d milliseconds",
                            lastTimestamp - timestamp));
        }
        if (lastTimestamp == timestamp) {
            // Masking wraps 4095 + 1 to 0, which means this millisecond is used up.
            sequence = (sequence + 1) & sequenceMask;
            if (sequence == 0) {
                timestamp = TimeUtil.tilNextMillis(lastTimestamp);
            }
        } else {
            sequence = 0L;
        }
        lastTimestamp = timestamp;
        long datacenterId = 0L;
        long workerId = 0L;
        return ((timestamp) << timestampLeftShift)
                | (datacenterId << datacenterIdShift)
                | (workerId << workerIdShift)
                | sequence;
    }
}
