/*
 * Validation helpers for push tags and aliases, plus a network check forwarded to NetWorkUtils.
 */
package com.talriza.commonbase.communication.jpush.utils;

import android.content.Context;

import com.talriza.commonbase.communication.utils.NetWorkUtils;

import java.util.regex.Pattern;

/**
 * 极光推送工具
 */
public class JPushUtil {
    /**
     * Must match the whole string: one or more characters from the CJK range U+4E00 to U+9FA5,
     * digits, ASCII letters or the listed symbols, so an empty string does not match.
     */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

    public static boolean isEmpty(String s) {
        // A string of only whitespace counts as empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Letters, digits, Chinese characters and _@!#$&*+=.| only.
     */
    public static boolean isValidTagAndAlias(String s) {
        return TAG_ALIAS.matcher(s).matches();
    }

    public static boolean isConnected(Context context) {
        return NetWorkUtils.isNetworkConnected(context);
    }
}
