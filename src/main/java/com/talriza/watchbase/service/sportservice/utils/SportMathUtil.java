/*
 * Decimal arithmetic through Double.toString. For example, sub(0.3, 0.1) gives 0.2 instead of
 * 0.19999999999999998, and round(2.0005, 3) rounds half up to 2.001.
 */
package com.talriza.watchbase.service.sportservice.utils;

import java.math.BigDecimal;

/**
 * 精确计算
 */
public class SportMathUtil {

    public static double sub(double a, double b) {
        return new BigDecimal(Double.toString(a)).subtract(new BigDecimal(Double.toString(b))).doubleValue();
    }

    public static double round(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
