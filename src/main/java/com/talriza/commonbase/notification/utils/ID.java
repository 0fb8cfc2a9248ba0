/*
 * Returns increasing ids from the local clock formatted as yyMMddHHmmssSSS times 10000; when that
 * value does not exceed the last id, the last id plus one is used instead, e.g. time value T gives
 * T*10000, and a second call within the same T gives T*10000+1.
 */
package com.talriza.commonbase.notification.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ID {
    private static long lastId = 0;
    private static boolean lastIdLocked = false;

    public synchronized static long nextId() {
        while (lastIdLocked) ;
        lastIdLocked = true;
        long ltime = Long.valueOf(new SimpleDateFormat("yyMMddHHmmssSSS", Locale.getDefault()).format(new Date())) * 10000;
        if (lastId < ltime) {
            lastId = ltime;
        } else {
            lastId++;
            ltime = lastId;
        }
        lastIdLocked = false;
        return ltime;
    }
}
