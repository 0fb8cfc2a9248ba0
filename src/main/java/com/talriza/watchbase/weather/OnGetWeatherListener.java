package com.talriza.watchbase.weather;

/**
 * 获取天气回调, served from the cache within an hour.
 */
public interface OnGetWeatherListener extends WeatherListener {
}
