/*
 * Typed wrapper over the private SharedPreferences file "sport". Every instance reads and writes
 * the same store.
 */
package com.talriza.watchbase.service.sportservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 运动配置: the sport's stored settings; a missing int or float reads 0, a missing string "".
 */
public class HProfile {
    private final SharedPreferences mPrefs;

    public HProfile(Context context) {
        mPrefs = context.getSharedPreferences("sport", Context.MODE_PRIVATE);
    }

    public void setInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background. A get right
        // afterwards sees the value, but a crash just after the call may lose it.
        mPrefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        // Reading a key that was stored under another type throws ClassCastException instead of
        // returning the default.
        return mPrefs.getInt(key, 0);
    }

    public void setFloat(String key, float value) {
        mPrefs.edit().putFloat(key, value).apply();
    }

    public float getFloat(String key) {
        return mPrefs.getFloat(key, 0f);
    }

    public void setString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return mPrefs.getString(key, "");
    }
}
