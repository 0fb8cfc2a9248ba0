/*
 * Wraps fastjson parsing and serializing so that failures are logged and returned as null or an
 * empty string instead of being thrown.
 */
package com.talriza.commonbase.communication.utils;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class FastJsonUtils {
    public static <T> T parseObject(String str, Class<T> t) {
        try {
            // Null, empty or whitespace-only input returns null before fastjson is called. Other
            // input is trimmed first, so "  {}  " parses like "{}".
            if (str == null || "".equals(str.trim())) {
                return null;
            }
            return JSONArray.parseObject(str.trim(), t);
        } catch (Exception e) {
            Log.e("数据转换出错", "exception:" + e.getMessage());
            return null;
        }
    }

    public static <T> List<T> parseArray(String str, Class<T> t) {
        try {
            // Uses the same empty-input and trimming rules as parseObject, and a parse error also
            // yields null.
            if (str == null || "".equals(str.trim())) {
                return null;
            }
            return JSONArray.parseArray(str.trim(), t);
        } catch (Exception e) {
            Log.e("数据转换出错", "exception:" + e.getMessage());
            return null;
        }
    }

    public static <T> String toJson(T t) {
        try {
            // Returns an empty string, not null, when serialization throws.
            return JSONObject.toJSONString(t);
        } catch (Exception e) {
            Log.e("数据转换出错", "exception:" + e.getMessage());
            return "";
        }
    }
}
