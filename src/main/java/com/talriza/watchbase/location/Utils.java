/*
 * Turns a location SDK result (AMapLocation) into either a LocationBean or a multi-line report,
 * treating error code 0 as success. Both paths format times through formatUTC, which lazily builds
 * one shared SimpleDateFormat and re-applies the pattern on each call. Because all three methods
 * are static synchronized, that formatter is never used by two threads at once.
 */
package com.talriza.watchbase.location;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

    public static final int MSG_LOCATION_START = 0;
    public static final int MSG_LOCATION_FINISH = 1;
    public static final int MSG_LOCATION_STOP = 2;

    public static final String KEY_URL = "URL";
    public static final String URL_H5LOCATION = "file:///android_asset/location.html";

    /**
     * Returns null both for null input and for a failed fix, so a null result does not say which
     * happened. The last argument is the callback time as a decimal string.
     */
    public static synchronized LocationBean getLocation(AMapLocation amLocation) {
        if (null == amLocation) {
            return null;
        }
        LocationBean loca = null;
        // Error code 0 is success. The fix time comes from formatUTC, which sets no time zone, so
        // it is in the device's default zone; the callback time is epoch milliseconds.
        if (amLocation.getErrorCode() == 0) {
            loca = new LocationBean(amLocation.getLongitude(),
                    amLocation.getLatitude(),
                    amLocation.getAccuracy(),
                    amLocation.getProvider(),
                    amLocation.getSpeed(),
                    amLocation.getBearing(),
                    amLocation.getSatellites(),
                    amLocation.getCountry(),
                    amLocation.getProvince(),
                    amLocation.getCity(),
                    amLocation.getCityCode(),
                    amLocation.getDistrict(),
                    amLocation.getAdCode(),
                    amLocation.getAddress(),
                    amLocation.getPoiName(),
                    formatUTC(amLocation.getTime(),
                            "yyyy-MM-dd HH:mm:ss"),
                    String.valueOf(System.currentTimeMillis()));
        }
        return loca;
    }

    /**
     * On success writes one labelled line per field plus the fix time; on failure, the error code,
     * info and detail. Both end with the callback time, so non-null input always yields at least
     * five lines.
     */
    public static synchronized String getLocationStr(AMapLocation location) {
        if (null == location) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        //errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
        if (location.getErrorCode() == 0) {
            sb.append("定位成功" + "\n");
            sb.append("定位类型: " + location.getLocationType() + "\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
            sb.append("提供者    : " + location.getProvider() + "\n");

            sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
            sb.append("角    度    : " + location.getBearing() + "\n");
            // 获取当前提供定位服务的卫星个数
            sb.append("星    数    : " + location.getSatellites() + "\n");
            sb.append("国    家    : " + location.getCountry() + "\n");
            sb.append("省            : " + location.getProvince() + "\n");
            sb.append("市            : " + location.getCity() + "\n");
            sb.append("城市编码 : " + location.getCityCode() + "\n");
            sb.append("区            : " + location.getDistrict() + "\n");
            sb.append("区域 码   : " + location.getAdCode() + "\n");
            sb.append("地    址    : " + location.getAddress() + "\n");
            sb.append("兴趣点    : " + location.getPoiName() + "\n");
            //定位完成的时间
            sb.append("定位时间: " + formatUTC(location.getTime(), "yyyy-MM-dd HH:mm:ss") + "\n");
        } else {
            //定位失败
            sb.append("定位失败" + "\n");
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }

        sb.append("回调时间: " + formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + "\n");
        return sb.toString();
    }


    /**
     * Only touched inside the synchronized formatUTC, since SimpleDateFormat keeps mutable state
     * between calls.
     */
    private static SimpleDateFormat sdf = null;

    /**
     * A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss". The formatter is built once
     * with Locale.CHINA, and later calls only switch its pattern.
     */
    private static synchronized String formatUTC(long l, String strPattern) {
        if (TextUtils.isEmpty(strPattern)) {
            strPattern = "yyyy-MM-dd HH:mm:ss";
        }
        if (sdf == null) {
            // A bad pattern throws here and is swallowed, leaving sdf null so the next call tries
            // again.
            try {
                sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
            } catch (Throwable e) {
            }
        } else {
            sdf.applyPattern(strPattern);
        }
        // Returns "NULL" if no formatter exists; otherwise l is epoch milliseconds, e.g. 0 gives
        // "1970-01-01 08:00:00" in a UTC+8 default zone.
        return sdf == null ? "NULL" : sdf.format(l);
    }

}
