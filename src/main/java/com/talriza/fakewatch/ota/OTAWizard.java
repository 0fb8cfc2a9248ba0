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

    private static OTAWizard sOTAWizard = new OTAWizard();

    public static OTAWizard getInstance() {
        return sOTAWizard;
    }

    private OTAWizard() {

    }


    public void init(Context context) {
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
        setExactHourAlarmS(context,context.getPackageName(),"com.talriza.watchbase.otaclock",hour);
        hour = 19;
        setExactHourAlarmB(context,"com.talriza.watchbase.otaclock.nfc",hour);
        Log.i(TAG, "init: ");
    }

    /**
     * 主动检测更新
     */
    public void checkOTA(Context context) {
        Intent otaIntent = new Intent(context, JobSchedulerService.class);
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
        Intent intent0 = new Intent();
        intent0.setPackage(pkg);
        intent0.setAction(action);
        PendingIntent pintent0 = PendingIntent.getService(appContext, 0, intent0, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am0 = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar0 = Calendar.getInstance();
        calendar0.setTimeInMillis(System.currentTimeMillis());
        calendar0.set(Calendar.SECOND, 0);
        calendar0.set(Calendar.MINUTE, 0);
        calendar0.set(Calendar.HOUR_OF_DAY, hour);
        if (calendar0.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar0.add(Calendar.DAY_OF_YEAR, 1);
        }
        am0.cancel(pintent0);
        am0.setExact(AlarmManager.RTC_WAKEUP, calendar0.getTimeInMillis(), pintent0);


    }

    /**
     * 设置固定时间闹钟（发送广播）
     */
    private void setExactHourAlarmB(Context context,String action,int hour) {
        Context appContext = context.getApplicationContext();
        Intent intentB = new Intent(action);
        PendingIntent pintent0 = PendingIntent.getBroadcast(appContext, 3, intentB, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am0 = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar0 = Calendar.getInstance();
        calendar0.setTimeInMillis(System.currentTimeMillis());
        calendar0.set(Calendar.SECOND, 0);
        calendar0.set(Calendar.MINUTE, 0);
        calendar0.set(Calendar.HOUR_OF_DAY, hour);
        if (calendar0.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar0.add(Calendar.DAY_OF_YEAR, 1);
        }
        am0.cancel(pintent0);
        am0.setExact(AlarmManager.RTC_WAKEUP, calendar0.getTimeInMillis(), pintent0);


    }
}
