/*
 * Static helpers that read a system property by reflection and get external storage totals from
 * StatFs.
 */
package com.talriza.commonbase.application.common;

import android.os.Environment;
import android.os.StatFs;

import java.lang.reflect.Method;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * The system property's value ("" when unset), read through the hidden SystemProperties.
     */
    public static String getWatchType(android.content.Context context, String sysPropKey) {
        try {
            // The context parameter is not used; any lookup or invoke failure lands in the catch
            // and gives "".
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            // The method is static, so the receiver is null; "" is passed as the default value.
            return (String) get.invoke(null, sysPropKey, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * External storage size in MB.
     */
    public static long getSDAllSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Long arithmetic keeps large sizes from overflowing, and integer division truncates:
        // 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which gives 3906 MB.
        return stat.getBlockCountLong() * stat.getBlockSizeLong() / 1024 / 1024;
    }

    /**
     * Free external storage in MB.
     */
    public static long getSDFreeSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 / 1024;
    }
}
