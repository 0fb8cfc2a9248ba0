/*
 * Watch theme helpers: a fixed primary color and a check for one model.
 */
package com.talriza.commonbase.application.watch;

import android.graphics.Color;

import com.talriza.commonbase.application.common.DeviceUtils;

/**
 * 腕表主题
 */
public class ThemeUtils {
    private static final int PRIMARY_COLOR = Color.rgb(0x00, 0x96, 0x88);

    /**
     * Always returns the constant, whatever the device.
     */
    public static int getCurrentPrimaryColor() {
        return PRIMARY_COLOR;
    }

    public static boolean isProductG7() {
        // The null context is harmless because getWatchType ignores it; an unset property gives ""
        // and so false.
        return "g7".equalsIgnoreCase(DeviceUtils.getWatchType(null, "ro.product.watch"));
    }
}
