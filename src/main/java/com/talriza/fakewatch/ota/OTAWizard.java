/*
 * Singleton entry point for update checks. init routes the service's static callbacks into a
 * replaceable listener held here, then arms two daily exact alarms: a service intent at 20:00 and
 * a broadcast at 19:00. checkOTA starts JobSchedulerService directly for an immediate check.
 * Because the bridge reads mOTAUpdateListener on each callback, callers may set it before or after
 * init.
 */
package com.talriza.fakewatch.ota;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talriza.fakewatch.ota.api.bean.OTAUpdate;

import java.util.Calendar;

public class OTAWizard {
    private static final String TAG = "OTAWizard";
    private JobSchedulerService.OTAUpdateListener mOTAUpdateListener;//OTA更新监听

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static OTAWizard sOTAWizard = new OTAWizard();

    public static OTAWizard getInstance() {
        return sOTAWizard;
    }

    private OTAWizard() {

    }


    public void init(Context context) {
        // Replaces any listener already set on the service; the anonymous bridge forwards only
        // while mOTAUpdateListener is non-null.
        JobSchedulerService.setOTAUpdateListener(new JobSchedulerService.OTAUpdateListener() {

            @Override
            public void onOTAUpdate(OTAUpdate otaUpdate) {
                if (mOTAUpdateListener != null) mOTAUpdateListener.onOTAUpdate(otaUpdate);
            }

            @Override
            public void onOTAError() {
                if (mOTAUpdateListener != null) mOTAUpdateListener.onOTAError();
            }
        });
        //每日晚上19点、20点定时
        int hour = 20;
        // Uses the caller's package so the service intent matches the one
        // JobSchedulerService.onCreate builds.
        setExactHourAlarmS(context,context.getPackageName(),"com.talriza.watchbase.otaclock",hour);
        hour = 19;
        // No package is set on this broadcast intent.
        setExactHourAlarmB(context,"com.talriza.watchbase.otaclock.nfc",hour);
        Log.i(TAG, "init: ");
    }

    /**
     * 主动检测更新
     */
    public void checkOTA(Context context) {
        Intent otaIntent = new Intent(context, JobSchedulerService.class);
        // Each call runs onStartCommand again and sends a new request, even if one is still
        // pending.
        context.startService(otaIntent);
    }

    /**
     * 设置OTA更新监听
     */
    public void setOTAUpdateListener(JobSchedulerService.OTAUpdateListener listener) {
        mOTAUpdateListener = listener;
    }

    /**
     * 设置固定时间闹钟（启动service）
     */
    private void setExactHourAlarmS(Context context, String pkg,String action,int hour) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent();
        intent.setPackage(pkg);
        intent.setAction(action);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any matching PendingIntent, including
        // one created by JobSchedulerService.onCreate.
        PendingIntent pendingIntent = PendingIntent.getService(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        // Only moves a day ahead when the target is not in the future: at 18:00 the alarm is
        // today's 20:00, and at 21:10 or exactly 20:00:00 it is tomorrow's.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        alarmManager.cancel(pendingIntent);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);


    }

    /**
     * 设置固定时间闹钟（发送广播）
     */
    private void setExactHourAlarmB(Context context,String action,int hour) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(action);
        // Request code 3 keeps this PendingIntent apart from others that share the action but use
        // a different code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 3, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        // Same rollover as the service alarm, with 19:00: calling at 19:30 arms it for 19:00 the
        // next day.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        alarmManager.cancel(pendingIntent);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);


    }
}
