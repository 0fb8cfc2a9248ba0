/*
 * Wraps one JSON string without parsing it; nothing here reads or checks the content, and toString
 * prints it whole.
 */
package com.talriza.commonbase.communication.message.transmite;

/**
 * 天气: the weather server's JSON, relayed by the phone
 */
public class Weather {
    private String weatherJson;

    public String getWeatherJson() {
        return weatherJson;
    }

    public void setWeatherJson(String weatherJson) {
        this.weatherJson = weatherJson;
    }

    @Override
    public String toString() {
        return "Weather{" + "weatherJson='" + weatherJson + '\'' + '}';
    }
}
