package com.talriza.commonbase.application.watch;

import android.graphics.Color;

import java.lang.reflect.Method;

/**
 * 腕表主题
 */
public class ThemeUtils {
    private static final int PRIMARY_COLOR = Color.rgb(0x00, 0x96, 0x88);

    public static int getCurrentPrimaryColor() {
        return PRIMARY_COLOR;
    }

    public static boolean isProductG7() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return "g7".equalsIgnoreCase((String) get.invoke(null, "ro.product.watch", ""));
        } catch (Exception e) {
            return false;
        }
    }
}
