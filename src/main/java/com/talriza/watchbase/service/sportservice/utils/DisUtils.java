/*
 * Haversine distance on a sphere of mean Earth radius, rounded half-up to three decimals, which is
 * whole metres. Example: two points on the same meridian at latitudes 0 and 1 give dLat = 0.017453
 * rad and h = sin²(0.0087266) ≈ 7.6152e-5. The distance is then 2 × 6371.0088 × asin(0.0087265) ≈
 * 111.195 km.
 */
package com.talriza.watchbase.service.sportservice.utils;

import com.talriza.watchbase.service.sportservice.bean.LngLat;

/**
 * 距离: the great-circle distance in km between two points, 0 when either is unset ((0,0) or
 * (-1,-1)).
 */
public class DisUtils {
    private static final double EARTH_RADIUS_KM = 6371.0088;

    private static boolean unset(LngLat p) {
        // The comparison is exact, so a point at (0, 0.0001) counts as set.
        return (p.getLongitude() == 0 && p.getLatitude() == 0) || (p.getLongitude() == -1 && p.getLatitude() == -1);
    }

    public static double calculateLineDistance(LngLat from, LngLat to) {
        if (unset(from) || unset(to)) return 0;
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.getLongitude() - from.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return SportMathUtil.round(2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h)), 3);
    }
}
