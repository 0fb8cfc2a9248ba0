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
        String before = new SimpleDateFormat("yyMMddHHmm", Locale.getDefault()).format(new Date());
        Set<Long> seen = new HashSet<>();
        long last = 0;
        for (int i = 0; i < 500; i++) {
            long id = ID.nextId();
            assertTrue(id > last);
            last = id;
            seen.add(id);
        }
        assertEquals(500, seen.size());
        assertTrue(String.valueOf(last).compareTo(before) >= 0);
    }
}
