/*
 * String command keys exchanged between peers. Settings keys are built as "settings_" plus a name,
 * and acknowledgment keys as "OK_" plus the key they answer. For example, OK_SMART_REMINDER is
 * "OK_settings_smartReminder". Every value is a compile-time constant expression, so Java copies
 * it into each class that uses it, and changing a value needs those classes to be recompiled too.
 */
package com.talriza.commonbase.communication.message;

public interface RequestCode {

    String SETTINGS = "settings_";

    String OK = "OK_";

    //切换
    String  SWITCHES_ALL = SETTINGS+"setAllSwitches";
    //智能提醒
    String SMART_REMINDER = SETTINGS+"smartReminder";
    //长亮
    String CONSTANT_LIGHT = SETTINGS+"constantLight";
    //点亮屏幕
    String CLICK_SCREEN_LIGHT = SETTINGS+"clickScreenLight";
    //亮屏不推送
    String MOBILE_SCREEN_ON_NOT_PUSH = SETTINGS+"mobileScreenOnNotPush";
    //短信/来电推送
    String MESSAGE_PUSH = SETTINGS+"messagePush";
    //智能推送
    String SMART_PUSH = SETTINGS+"smartPush";
    //日程推送
    String SCHEDULE = SETTINGS+"schedule";
    //久坐提醒
    String SEDENTARINESS = SETTINGS+"sedentariness";
    //贴心提示
    String SWEET_WORDS = SETTINGS+"sweetWords";
    //手机离开body提醒
    String MOBILE_AWAY_BODY_REMIND = SETTINGS+"mobileAwayBodyRemind";
    //手机services
    String COMMUNICATION_SERVICES = SETTINGS+"communicationServices";
    //手机data
    String MOBILE_DATA = SETTINGS+"mobileData";
    //密码服务
    String SERVICE_PASSWORD = SETTINGS+"servicePassword";
    //随腕锁屏
    String SWAY_WRIST_LOCK_SCREEN = SETTINGS+"swayWristLockScreen";


    //get imei
    String IMEI = "getImei";
    //set user info
    String USER_INFO = "setUserInfo";
    //set heart rate
    String HEART_RATE = "setHeartRate";


    String GETALL_NOTIFICATION_LIST = "getAllNotificationList";

    //add contacts ok from watch
    String ADD_CONTACTS_OK = "add_contacts_ok";
    /**
     * These contact acknowledgments end in "_ok" instead of starting with the OK_ prefix, so a
     * test for that prefix does not match them. DELETE_ALL_CONTACTS_OK, by contrast, is
     * "OK_delete_all_contacts".
     */
    String DELETE_PART_CONTACTS_OK = "delete_part_contacts_ok";
    //delete all contacts
    String DELETE_ALL_CONTACTS = "delete_all_contacts";
    //delete all contacts ok
    String DELETE_ALL_CONTACTS_OK =OK + DELETE_ALL_CONTACTS;
    String  WATCH_POWER_STEP = "WATCH_POWER_STEP";
    //天气
    String  WEATHER = "get_weather";
    //地址
    String  LOCATION = "get_location";
    //水杯
    String  WATER_CLOCK = "getWaterClock";
    // os version
    String  OSVERSION = "setOsVersion";
    //音乐
    String  MUSIC = "get_all_music";
    //录音
    String  RECORD = "get_all_recode";
    //networktype
    String  NETWORK_TYPE = "get_networktype";

    String  BT_LOCATION = "get_bt_location";


    //解绑手表
    String UNBOUND_WATCH = "unbound_watch";
    //wearing state
    String OFF_WRIST = "watch_OFF_WRIST";
    String ON_WRIST = "watch_ON_WRIST";

    String WATCH_DISCOVERABLE_CONNECTABLE = "set_disc_conn_able";

    String WATCH_CANCEL_PAIR = "set_watch_cancle_pair";

    //交流电话
    String PHONE_INCOMING_TELEGRAM = "phone_incoming_telegram";
    //手表收到来电
    String WATCH_RECEIVE_CALL = "watch_receive_call";
    //手表拒绝接听
    String WATCH_REJECT_CALL = "watch_reject_call";
    //手表接通电话
    String WATCH_OFFHOOK = "watch_offhook";
    //手表拨打电话
    String WATCH_CALL_BY_PHONE = "watch_call_by_phone";
    //手机准备好接听电话
    String PHONE_CALL_READY = "phone_call_ready";
    //手机接听电话
    String PHONE_OFFHOOK = "phone_offhook";
    //手机挂断电话
    String PHONE_END_CALL = "phone_end_call";
    //通话中
    String WATCH_CALL_STATE_ACTIVE = "watch_CALL_STATE_ACTIVE";
    //挂断电话
    String WATCH_CALL_STATE_TERMINATED = "watch_CALL_STATE_TERMINATED";




    //first connected attribute to tell watch to sync data
    String FIRST_CONNECTED = "first_connected";
    String PASSWORD = "setPassword";

    String START_SYNC_DATA = "start_sync_data";
    String FINISHED_SYNC_DATA = "finished_sync_data";

    /**
     * Evaluates to "OK_setPassword".
     */
    String OK_PWD = OK + PASSWORD;

    /**给peer反馈消息*/
    String OK_SMART_REMINDER = RequestCode.OK + SMART_REMINDER;
    /**
     * Each OK_ constant is OK plus its key; OK_SMART_PUSH, for instance, is
     * "OK_settings_smartPush".
     */
    String OK_CONSTANT_LIGHT = RequestCode.OK + CONSTANT_LIGHT;
    String OK_CLICK_SCREEN_LIGHT = RequestCode.OK + CLICK_SCREEN_LIGHT;
    String OK_MOBILE_SCREEN_ON_NOT_PUSH = RequestCode.OK + MOBILE_SCREEN_ON_NOT_PUSH;
    String OK_SMART_PUSH = RequestCode.OK + SMART_PUSH;
    String OK_MESSAGE_PUSH = RequestCode.OK + MESSAGE_PUSH;
    String OK_SCHEDULE = RequestCode.OK + SCHEDULE;
    /**
     * WATER_CLOCK has no settings_ prefix, so this one is "OK_getWaterClock".
     */
    String OK_WATER_CLOCK = RequestCode.OK + WATER_CLOCK;
    String OK_SEDENTARINESS = RequestCode.OK + SEDENTARINESS;
    String OK_SWEET_WORDS = RequestCode.OK + SWEET_WORDS;
    String OK_MOBILE_AWAY_BODY_REMIND = RequestCode.OK + MOBILE_AWAY_BODY_REMIND;
    String OK_COMMUNICATION_SERVICES = RequestCode.OK + COMMUNICATION_SERVICES;
    String OK_MOBILE_DATA = RequestCode.OK + MOBILE_DATA;
    String OK_SERVICE_PASSWORD = RequestCode.OK + SERVICE_PASSWORD;
    String OK_SWAY_WRIST_LOCK_SCREEN = RequestCode.OK + SWAY_WRIST_LOCK_SCREEN;

    String JPUSH_NEED_GPS = "NEEDGPS";


}
