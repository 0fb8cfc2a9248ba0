/*
 * Broadcast receiver that stores the address extra of one action as the city in the serialized
 * WeatherBean file that Weather also uses. It builds a new bean with the incoming city and, when a
 * stored bean exists, copies its lastTime and locationCity, so a city change does not reset the
 * one-hour cache check in Weather.
 */
package com.talriza.watchbase.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Weather广播
 */

public class WeatherReceiver extends BroadcastReceiver {

    String WEATHER_ACTION ="com.talriza.watchservice.settings";
    File fileBean;
    static final String PARENT = "wtData";
    static final String WBEAN = "weatherBean";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this one action is handled; any other broadcast leaves the file unchanged.
        if(intent.getAction().equals(WEATHER_ACTION)){
            setAlwaysCity(intent.getStringExtra("address"));
        }
    }

    private void setAlwaysCity(String address) {
        // A null or empty address leaves the file untouched.
        if(!TextUtils.isEmpty(address)){
            Log.d("WeatherReceiver","收到常驻城市:"+address);
            fileBean = WtFileUtil.creatFile(PARENT, WBEAN);
            if(fileBean ==null){
                return;
            }
            // readObject gives null for an empty or unreadable file, in which case the new bean
            // carries only the city.
            WeatherBean storedBean = (WeatherBean) WtFileUtil.readObject(fileBean);
            WeatherBean weatherBean = new WeatherBean();
            if (storedBean == null) {
                weatherBean.setAlwaysCity(address);
            } else {
                weatherBean.setAlwaysCity(address);
                weatherBean.setLastTime(storedBean.getLastTime());
                weatherBean.setLocationCity(storedBean.getLocationCity());
            }
            WtFileUtil.writeObject(fileBean, weatherBean);
        }
    }
}
