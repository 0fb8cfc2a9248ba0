/*
 * init takes a Context and returns a boolean, and weather results go to the listener given to
 * either setter.
 */
package com.talriza.watchbase.weather;

import android.content.Context;

/**
 * 天气: the weather JSON, from its one-hour cache or fetched fresh.
 */
public interface IWeather {
    boolean init(Context context);

    void setOnGetWeatherListener(OnGetWeatherListener listener);

    void setOnForcedGetWeatherListener(onForcedGetWeatherListener listener);
}
