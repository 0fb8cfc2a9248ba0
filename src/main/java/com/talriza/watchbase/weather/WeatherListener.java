/*
 * A two-way callback: weather JSON text on success, a message on failure.
 */
package com.talriza.watchbase.weather;

/**
 * 天气回调: the weather JSON, or why there is none.
 */
public interface WeatherListener {
    void onSuccess(String json);

    void onFailure(String msg);
}
