/*
 * Reads one string from Settings.System through the context's content resolver.
 */
package com.talriza.commonbase.application;

import android.content.Context;
import android.provider.Settings;

/**
 * 系统设置读取; null when the key is unset.
 */
public class SystemSettingsUtils {
    public static String getString(Context context, String key) {
        return Settings.System.getString(context.getContentResolver(), key);
    }
}
