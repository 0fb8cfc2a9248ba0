package com.talriza.watchbase.weather;

/**
 * 强制获取天气回调, always fetched fresh.
 */
public interface onForcedGetWeatherListener extends WeatherListener {
}
