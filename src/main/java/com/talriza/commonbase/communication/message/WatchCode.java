/*
 * Integer event codes, numbered 1 to 4 and 7 to 18, so 5 and 6 are unassigned.
 */
package com.talriza.commonbase.communication.message;

public interface WatchCode {

    //日程推送
    int SCHEDULE = 1;

    //水杯提醒
    int WATER_CLOCK = 2;

    //手机离开body提醒
    int MOBILE_AWAY_BODY_REMIND = 3;

    //久坐提醒
    int SEDENTARINESS = 4;

    int OTA = 7;

    int PHONE_POWER = 8;

    int SWEET_WORDS = 9;

    int PHONE_NOTIFICATION = 10;
    int WATCH_NOTIFICATION = 11;

    int PHONE_MISSED_CALL = 12;
    int PHONE_UNREAD_SMS = 13;

    //天气
    int WEATHER_FORECASTING = 14;

    int FROM_THE_WRIST = 15;

    int RAISE_HAND = 16;

    int OBTAIN_HANDS_DOWN = 17;

    /**
     * Three fixed display texts; LOW_C1 and LOW_C2 mention 20% and 10% levels.
     */
    String LOW_T ="电量低";
    String LOW_C1 = "电量不足20%,请及时充电";
    String LOW_C2 = "电量不足10%,请及时充电";
    int WATCH_LOW_POWER = 18;

}
