/*
 * Stateless helpers for the sport code: appending to a per-day private log file, formatting dates
 * and durations, rounding decimal text and drawing random ids.
 */
package com.talriza.watchbase.service.sportservice.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 运动工具: the day's log file, times and ids.
 */
public class SystemUtil {
    private static final String ID_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Appends to the app's log file of today, "s" + yyyyMMdd + ".txt".
     */
    public static void writeFileData(Context context, String content) {
        // The file name comes from the current date, so writes after midnight go to a new file. An
        // IOException is only printed, and that content is lost.
        try (FileOutputStream out = context.openFileOutput("s" + getYMD(System.currentTimeMillis()) + ".txt",
                Context.MODE_APPEND)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getSystemDateStr() {
        // Uses the default locale and time zone, as getYMD does.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public static String getYMD(long millis) {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(millis));
    }

    /** Seconds as HH:mm:ss. */
    public static String transLongToString(int seconds) {
        // 3725 s gives 01:02:05. Hours are not capped, so 100 hours widens to three digits.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static double formatDouble(int scale, String number) {
        // BigDecimal(String) throws NumberFormatException for text that is not a number. "1.235"
        // at scale 2 gives 1.24.
        return new BigDecimal(number).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** Seconds as a pace, mm'ss". */
    public static String secToTime(int seconds) {
        // 330 s gives 05'30". Minutes go past 59 rather than rolling into hours.
        return String.format(Locale.US, "%02d'%02d\"", seconds / 60, seconds % 60);
    }

    public static String createRandomId(int length) {
        StringBuilder id = new StringBuilder();
        // There are 36 symbols per position, so length 8 gives 36^8 ≈ 2.8 × 10^12 possible ids.
        // Length 0 yields an empty string.
        for (int i = 0; i < length; i++) id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        return id.toString();
    }
}
