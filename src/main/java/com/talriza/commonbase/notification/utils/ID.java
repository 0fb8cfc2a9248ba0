package com.talriza.commonbase.notification.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ID {
    private static long tmpID = 0;
    private static boolean tmpIDlocked = false;

    public synchronized static long nextId() {
        while (tmpIDlocked) ;
        tmpIDlocked = true;
        // The 15-digit time is multiplied by 10000, leaving four low digits to count calls that
        // fall in the same millisecond.
        long ltime = Long.valueOf(new SimpleDateFormat("yyMMddHHmmssSSS", Locale.getDefault()).format(new Date())) * 10000;
        if (tmpID < ltime) {
            tmpID = ltime;
        } else {
            tmpID++;
            ltime = tmpID;
        }
        tmpIDlocked = false;
        return ltime;
    }
}
