/*
 * Checks the two id generators. ID.nextId gives rising ids whose leading digits carry a yyMMddHHmm
 * time. IdWorker.nextId gives rising ids whose bits above the low 22 hold the current epoch
 * millisecond.
 */
package com.talriza.commonbase.notification.utils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IdTest {
    @Test
    public void idsAreUniqueRisingAndCarryTheTime() {
        // Taken before generating, so comparing the last id's string against it shows the id's
        // time prefix is no earlier.
        String before = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault()).format(new Date());
        Set<Long> seen = new HashSet<>();
        long last = 0;
        for (int i = 0; i < 500; i++) {
            long id = ID.nextId();
            assertTrue(id > last);
            last = id;
            seen.add(id);
        }
        // A set size equal to the call count means no id repeated.
        assertEquals(500, seen.size());
        assertTrue(String.valueOf(last).compareTo(before) >= 0);
    }

    @Test
    public void snowflakeIdsAreUniqueRisingAndCarryTheMillisecond() {
        long start = System.currentTimeMillis();
        Set<Long> seen = new HashSet<>();
        long last = 0;
        for (int i = 0; i < 10000; i++) {
            long id = IdWorker.nextId();
            assertTrue(id > last);
            last = id;
            seen.add(id);
        }
        assertEquals(10000, seen.size());
        // Shifting off 22 bits leaves the millisecond, which must lie between the test's start and
        // now.
        long millis = last >> 22;
        assertTrue(millis >= start && millis <= System.currentTimeMillis());
    }
}
