/*
 * Shares one Gson instance, set up with the date pattern yyyy-MM-dd HH:mm:ss and with HTML
 * escaping turned off, for converting objects to and from JSON.
 */
package com.talriza.commonbase.communication.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

/**
 * JSON处理
 */
public class GsonUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final Gson gson = new GsonBuilder()
            .setDateFormat(PATTERN)
            .disableHtmlEscaping()
            .create();

    /**
     * Java类型转换为JSON格式
     */
    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    /**
     * 将JSON解析为实体类
     */
    public static <T> T parseJson(String jsonData, Class<T> entityType) {
        return gson.fromJson(jsonData, entityType);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> parseJsonArray(String jsonArrayData, TypeToken<List<T>> typeToken) {
        // The TypeToken carries the full List<T> type, so the elements come back as T.
        return gson.fromJson(jsonArrayData, typeToken.getType());
    }

    public static <T> List<T> parseJsonArray(String json, Class<T[]> type) {
        // Builds a new default Gson instead of the shared one. Arrays.asList returns a fixed-size
        // list backed by the parsed array.
        T[] list = new Gson().fromJson(json, type);
        return Arrays.asList(list);
    }

}
