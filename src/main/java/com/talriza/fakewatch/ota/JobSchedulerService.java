/*
 * Runs one update check each time the service is started: onStartCommand collects the installed
 * apps' package names and versions and the build display string, serializes them to JSON and posts
 * them with the device IMEI through OtaApi. The reply arrives on the main thread and goes first to
 * the static listener that OTAWizard installs. If the reply reports success with a non-empty list,
 * it also becomes a notification sent over the AIDL channel. onCreate re-arms a daily exact alarm,
 * and the JobService callbacks only finish the job through a handler. In-flight requests are
 * tracked in one CompositeDisposable, which onDestroy clears.
 */
package com.talriza.fakewatch.ota;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talriza.commonbase.application.Logger;
import com.talriza.commonbase.application.bean.ApplicationInformation;
import com.talriza.commonbase.application.common.ApplicationUtils;
import com.talriza.commonbase.communication.aidl.AidlCommunicate;
import com.talriza.commonbase.communication.utils.GsonUtil;
import com.talriza.commonbase.communication.utils.WeakHandler;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.http.RetrofitWizard;
import com.talriza.fakewatch.ota.api.OtaApi;
import com.talriza.fakewatch.ota.api.bean.OTA;
import com.talriza.fakewatch.ota.api.bean.OTAUpdate;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    private static final String TAG = "JobSchedulerService";
    /**
     * Built in the constructor so onStartJob can always post to it; onStopJob empties its queue.
     */
    private JobHandler mJobHandler;
    private AidlCommunicate mAidlCommunicate;//aidl通信

    /**
     * Static so OTAWizard can register it before any service instance exists; it is read in the
     * observer callbacks on the main thread, so it survives across service instances.
     */
    private static OTAUpdateListener sOTAUpdateListener;
    /**
     * Keeps running requests so onDestroy can dispose them; each observer removes itself on its
     * terminal event, so the set does not grow with every start.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public JobSchedulerService() {
        mJobHandler = new JobHandler(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The AIDL link must be set up here because onNext later calls sendNotification on the
        // same instance.
        mAidlCommunicate = AidlCommunicate.getInstance();
        mAidlCommunicate.initAIDL(this);
        //============================
        Intent intent = new Intent();
        intent.setPackage(getPackageName());
        intent.setAction("com.talriza.watchbase.otaclock");
        // Same package, action and request code 0 as OTAWizard.setExactHourAlarmS, so both build
        // the same PendingIntent; the cancel below therefore also drops an alarm armed there, and
        // only one such alarm stays set.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        //设置于20时运行
        int hour = 20;
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        // The time becomes 20:00:00 today and then always moves one day ahead: created at 09:15 or
        // at 22:30, the alarm fires at 20:00 the next day, so today's 20:00 is skipped even when
        // still ahead; milliseconds keep the current value.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        //次日启动
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        alarmManager.cancel(pendingIntent);
        // One-shot wall-clock alarm that wakes the device; it is only re-armed when onCreate or
        // OTAWizard.init runs again.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        //=============================
        Log.i(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Every app's package name and version goes into the request, so the server sees the whole
        // installed set.
        List<ApplicationInformation> appInfos = ApplicationUtils.queryAppInfo(this);
        List<OTA.AppInfo> infoList = new ArrayList<>();
        OTA.AppInfo otaAppinfo;
        for (ApplicationInformation appInfo : appInfos) {
            otaAppinfo = new OTA.AppInfo(appInfo.getPkgName(), appInfo.getVersion());
            infoList.add(otaAppinfo);
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei == null) {//无法获得imei时不检测更新
            // Nothing is sent and the listener is never called on this path.
            return super.onStartCommand(intent, flags, startId);
        }
        // Build.DISPLAY identifies the system build alongside the app list.
        OTA ota = new OTA(Build.DISPLAY, infoList);
        OtaApi otaApi = RetrofitWizard.jsonRetrofit(this, OtaApi.BASE_URL).create(OtaApi.class);
        String otaJson = GsonUtil.toJson(ota);
        // Removes every literal &quot; sequence from the JSON text before it is sent as a form
        // field.
        otaJson = otaJson.replaceAll("&quot;","");
        Log.d(TAG, "http param --> imei: " + imei + " otaJson: " + otaJson);
        // The request runs on the IO scheduler, and results return on the main thread, where the
        // listener and the AIDL call run.
        mCompositeDisposable.add(otaApi.getOSUpdateInfo(imei, otaJson)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<OTAUpdate>() {
                    @Override
                    public void onNext(OTAUpdate otaUpdate) {
                        Log.i(TAG, "onNext: " + otaUpdate.toString());
                        // The listener gets every reply, including ones with isOk false, before
                        // the notification check.
                        if (sOTAUpdateListener != null) sOTAUpdateListener.onOTAUpdate(otaUpdate);
                        if(otaUpdate.getIsOk()){
                            List<OTAUpdate.DatasEntity> otaUpdateDatas = otaUpdate.getDatas();
                            Log.d(TAG, "onNext: otaUpdateDatas.size() = "+otaUpdateDatas.size());
                            if (otaUpdateDatas.size() > 0) {//判断列表值有值则进行系统框提示
                                // The text carries the entry count, so two entries give "2个系统更新".
                                NotificationBean notifiBean = new NotificationBean(null, Integer.MIN_VALUE,
                                        7, "系统更新", otaUpdateDatas.size() + "个系统更新",
                                        "", System.currentTimeMillis(), "nk_jss_com.talriza.wearablesettings",
                                        "com.talriza.wearablesettings", "设置", false, false);
                                // Targets the settings app's SystemUpdateActivity component.
                                notifiBean.setComponentClassName("SystemUpdateActivity");
                                mAidlCommunicate.sendNotification(notifiBean);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "onError", e);
                        if (sOTAUpdateListener != null) sOTAUpdateListener.onOTAError();
                        // RxJava delivers either onError or onComplete, never both, so each
                        // request leaves the set exactly once.
                        mCompositeDisposable.remove(this);
                    }

                    @Override
                    public void onComplete() {
                        boolean remove = mCompositeDisposable.remove(this);
                        Log.d(TAG, "onComplete: remove subscriber" + remove);
                    }
                })
        );
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Finish the job through the handler.
        mJobHandler.sendMessage(Message.obtain(mJobHandler, 0, params));
        // True keeps the job open past this call; it stays running until the handler calls
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Drops a finish message not yet handled; returning false asks the system not to
        // reschedule the job.
        mJobHandler.removeMessages(0);
        return false;
    }

    private static class JobHandler extends WeakHandler<JobSchedulerService> {

        JobHandler(JobSchedulerService owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.e("handler", "job service");
                    // False tells the scheduler not to retry, so a job ends right after it starts.
                    getOwner().jobFinished((JobParameters) msg.obj, false);
                    break;
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every pending request, so no callback reaches the listener or AIDL after the
        // service is gone.
        mCompositeDisposable.clear();
    }

    /**
     * 设置OTA更新监听
     */
    public static void setOTAUpdateListener(OTAUpdateListener listener) {
        // Holds one listener at a time; each call replaces the previous one.
        sOTAUpdateListener = listener;
    }

    public interface OTAUpdateListener {
        void onOTAUpdate(OTAUpdate otaUpdate);

        void onOTAError();
    }
}
