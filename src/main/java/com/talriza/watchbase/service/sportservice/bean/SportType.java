/*
 * Each mode carries a fixed code from 1 to 5, read through getCode. Codes start at 1 while
 * ordinal() starts at 0, so storing ordinal() instead of getCode() would shift every value by one.
 */
package com.talriza.watchbase.service.sportservice.bean;

/**
 * 运动模式: codes below 3 are indoor (no GPS), above 2 outdoor, 5 is riding.
 */
public enum SportType {
    INDOOR_WALK(1), INDOOR_RUN(2), OUTDOOR_WALK(3), OUTDOOR_RUN(4), RIDE(5);

    private final int code;

    SportType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
