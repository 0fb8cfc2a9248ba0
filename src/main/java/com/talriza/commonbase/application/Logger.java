/*
 * Thin wrapper over android.util.Log.e that logs an error message with its stack trace under a
 * tag.
 */
package com.talriza.commonbase.application;

import android.util.Log;

/**
 * 日志
 */
public class Logger {
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
