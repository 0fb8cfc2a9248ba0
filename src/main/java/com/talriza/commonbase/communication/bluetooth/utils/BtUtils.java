/*
 * Static helpers for typed reads and writes on one private SharedPreferences file, plus
 * concatenation of byte arrays. Each call looks the preferences up again by name instead of
 * keeping a reference.
 */
package com.talriza.commonbase.communication.bluetooth.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 蓝牙配置存储和字节拼接
 */
public class BtUtils {
    private static final String PREFS = "bluetooth";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk asynchronously, but a read made right after already sees the new
        // value in memory.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * A new array holding a then b.
     */
    public static byte[] combine2Bytes(byte[] a, byte[] b) {
        return combineBytes(a, b);
    }

    /**
     * Works in two passes: it sums the total length, then copies the arrays in order, so {1,2} and
     * {3} give {1,2,3}. No arguments give an empty array, and a null element throws
     * NullPointerException.
     */
    public static byte[] combineBytes(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) length += array.length;
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, pos, array.length);
            pos += array.length;
        }
        return result;
    }
}
