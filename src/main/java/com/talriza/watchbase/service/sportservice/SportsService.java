/*
 * Runs one workout session on the watch and stores its samples. The control calls (setMode,
 * setGoal, then startSport, pauseSport, resumeSport, stopSport and saveData) start and stop the
 * sensors and several timers. Those timers turn pedometer, heart-rate and location readings into a
 * shared SportNodeInfo, save it with DbUtils and hand it through mHandler to the registered
 * listener. Most of the session state is held in static fields, so getSportTime and
 * getSportCondition read the same values that the timer callbacks write. A second path receives a
 * sport id by local broadcast and sends that sport's zip file to the phone over the AIDL link. It
 * records ids that fail to send and deletes the generated files.
 */
package com.talriza.watchbase.service.sportservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.talriza.commonbase.communication.aidl.AidlCommunicate;
import com.talriza.commonbase.communication.listener.ICommonAidlListener;
import com.talriza.commonbase.communication.message.transmite.BTLocation;
import com.talriza.commonbase.communication.message.transmite.SportHealth;
import com.talriza.watchbase.location.LocationBean;
import com.talriza.watchbase.location.LocationListener;
import com.talriza.watchbase.location.LocationWizard;
import com.talriza.watchbase.sensor.ISensor;
import com.talriza.watchbase.sensor.SfSensorHub;
import com.talriza.watchbase.sensor.heartrate.HeartRate;
import com.talriza.watchbase.sensor.heartrate.HeartRateData;
import com.talriza.watchbase.sensor.motion_sense.MotionSense;
import com.talriza.watchbase.sensor.motion_sense.MotionSenseData;
import com.talriza.watchbase.sensor.off_wrist_detection.OffWrist;
import com.talriza.watchbase.sensor.off_wrist_detection.OffWristData;
import com.talriza.watchbase.sensor.pedometer.Pedometer2;
import com.talriza.watchbase.sensor.pedometer.PedometerData2;
import com.talriza.watchbase.service.sportservice.bean.LngLat;
import com.talriza.watchbase.service.sportservice.bean.PartSport;
import com.talriza.watchbase.service.sportservice.bean.SportGoal;
import com.talriza.watchbase.service.sportservice.bean.SportNodeInfo;
import com.talriza.watchbase.service.sportservice.bean.SportType;
import com.talriza.watchbase.service.sportservice.timer.SportsTimer;
import com.talriza.watchbase.service.sportservice.timer.SportsTimerTask;
import com.talriza.watchbase.service.sportservice.utils.CompressUtil;
import com.talriza.watchbase.service.sportservice.utils.DisUtils;
import com.talriza.watchbase.service.sportservice.utils.HProfile;
import com.talriza.watchbase.service.sportservice.utils.SportDBHelper;
import com.talriza.watchbase.service.sportservice.utils.SportMathUtil;
import com.talriza.watchbase.service.sportservice.utils.SystemUtil;
import com.talriza.watchbase.service.sportservice.utils.UploadSportUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.TimerTask;

import lanralio.lanralio_msg;

/**
 * setMode and setGoal must be called before startSport, because type and goal are only assigned
 * there. openSensor, initSportData and insertPartSport all dereference them, and getMode or
 * getGoal do not refill these fields.
 */
public class SportsService extends Service implements IService {
    private boolean hasOSConnected;// 系统接口服务是否已连接
    private Context mContext;
    private HProfile sp;
    private IDataChangedListener mListener;
    private SfSensorHub mSfSensorHub;
    private boolean isFirstPedo = false;// 第一次获取运动步数
    private PedometerData2 mPedometerData;
    /**
     * This single record is changed in place by every timer and sensor callback and saved again at
     * each node. It is static, so it keeps its values across service instances until initSportData
     * resets it.
     */
    private static SportNodeInfo mSport = new SportNodeInfo();
    private PartSport mPart = new PartSport();
    private LocationBean mLocationBean = new LocationBean();
    private BTLocation mBTLocation = new BTLocation();
    private LocationWizard mLocation;
    private OffWrist mOffWrist;
    private HeartRate mHeartRate;
    private Pedometer2 mPedometer;
    private DbUtils mDbUtils;
    private MotionSense mMotionSense;
    private lanralio_msg mOsApi;
    private SportType type;
    private SportGoal goal;
    private PhoneGPSReceiver mPhoneGPSReceiver;
    /**
     * Distance held by mSport when the last node was saved. insertSportNodeInfo subtracts it to
     * get the distance covered since then.
     */
    private static double oldDistance;
    private double perDistance;
    /**
     * Step total seen at the previous switch tick. switchForBattery compares against it to measure
     * activity over one interval.
     */
    private static int lastStep;
    protected static String currentSportId;
    /**
     * Each current* value is the running total for the whole sport. Each matching start* value is
     * the pedometer reading at which the current stretch began, so a tick adds only reading minus
     * baseline.
     */
    private static int currentSteps;
    private static int startSteps;
    private static double currentDistance;
    private static double startDistance;
    private static double currentCal;
    private static double startCal;
    /**
     * Values are -1 before any sport, 1 running, 2 paused, 3 running again after a resume, and 4
     * stopped. getSportTime chooses its formula from this value.
     */
    private static int sportCondition = -1;
    /**
     * startTime marks the beginning of the current running stretch. allTime holds the milliseconds
     * from stretches already closed by a pause or a stop.
     */
    private static long startTime = 0;
    private static long allTime = 0;
    private LngLat lastLngLat = new LngLat();
    private LngLat curLngLat = new LngLat();
    /**
     * Each flag latches once its goal is met, so the 500 ms vibration fires only once per goal per
     * sport. initSportData clears the flags.
     */
    boolean isDisReached;
    boolean isTimeReached;
    boolean isCalReached;
    private SportsTimer mTimer;

    /**
     * Main sampling tick. calculateSport updates mSport off the main thread, then a what=1 message
     * lets the handler check the goals and notify the listener.
     */
    private SportsTimerTask mTimerTask = new SportsTimerTask(new TimerTask() {

        @Override
        public void run() {
            calculateSport();
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = mSport;
            mHandler.sendMessage(msg);

        }
    });
    private SportsTimer mSaveTimer;
    /**
     * Saves a node each time it fires. The save timer's 12000 matches the divisor that
     * insertSportNodeInfo uses to turn perDistance into a speed.
     */
    private SportsTimerTask mSaveTask = new SportsTimerTask(new TimerTask() {

        @Override
        public void run() {
            insertSportNodeInfo("定时");
        }
    });
    private SportsTimer mSwitchTimer;
    /**
     * Only posts what=2. switchForBattery then runs on the handler's thread and decides whether
     * the heart-rate sensor and location keep running.
     */
    private SportsTimerTask mSwitchTask = new SportsTimerTask(new TimerTask() {

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = 2;
            mHandler.sendMessage(msg);
        }
    });

    /**
     * Folds the latest pedometer reading into the totals and then moves the baselines forward. For
     * example, steps 1500 with startSteps 1450 and currentSteps 300 gives 350, and startSteps
     * becomes 1500. A ride takes its distance from the gap between the last two location fixes
     * instead of from the pedometer.
     */
    private void calculateSport() {
        Log.d("SportsService", "(mPedometerData==null):" + (mPedometerData == null));
        // The location is refreshed before the null check, so mSport gets coordinates even before
        // the first pedometer reading arrives.
        setLocation();
        if (mPedometerData == null)
            return;
        currentSteps += mPedometerData.getSteps() - startSteps;
        startSteps = mPedometerData.getSteps();
        mSport.setStep(currentSteps);

        if (isRide()) {
            currentDistance += DisUtils.calculateLineDistance(lastLngLat, curLngLat);
            // For a ride, startDistance tracks the GPS total. resumeSport likewise seeds it from
            // mSport's distance rather than from the pedometer.
            startDistance = currentDistance;
            // lastLngLat becomes the point just used. When no fresh fix arrives, the next tick
            // measures between two equal points.
            lastLngLat.setLongitude(curLngLat.getLongitude());
            lastLngLat.setLatitude(curLngLat.getLatitude());
        } else {
            currentDistance += SportMathUtil.sub(mPedometerData.getDistance(), startDistance);
            startDistance = mPedometerData.getDistance();
        }

        mSport.setDistance(SportMathUtil.round(currentDistance, 3));

        currentCal += SportMathUtil.sub(mPedometerData.getCal(), startCal);
        startCal = mPedometerData.getCal();

        mSport.setCal(SportMathUtil.round(currentCal, 1));
    }

    /**
     * Same accumulation as calculateSport, but the start* baselines are left unchanged.
     * resumeSport resets them from the newest reading, and stopSport skips calculateSport while
     * paused, so the pause-time delta is counted only once.
     */
    private void calculatePause() {
        setLocation();
        if (mPedometerData == null)
            return;
        currentSteps += mPedometerData.getSteps() - startSteps;
        mSport.setStep(currentSteps);

        if (isRide()) {
            currentDistance += DisUtils.calculateLineDistance(lastLngLat, curLngLat);
            lastLngLat.setLongitude(curLngLat.getLongitude());
            lastLngLat.setLatitude(curLngLat.getLatitude());
        } else {
            currentDistance += SportMathUtil.sub(mPedometerData.getDistance(), startDistance);
        }
        mSport.setDistance(SportMathUtil.round(currentDistance, 3));

        currentCal += SportMathUtil.sub(mPedometerData.getCal(), startCal);
        mSport.setCal(SportMathUtil.round(currentCal, 1));
    }

    private void setLocation() {
        // Codes below 3 take no location at all. Those sports keep the coordinates -1/-1 that
        // initSportData set.
        if (type.getCode() < 3) {
            Log.d("SportsService", "室内不定位");
            return;
        }

        // A phone fix is used only if it is at most 9 whole seconds old. Integer division means
        // 9999 ms still passes and 10000 ms fails. The phone is preferred over the watch's own
        // fix, which is allowed 12 seconds.
        if ((System.currentTimeMillis() - mBTLocation.getLocationTime()) / 1000 <= 9) {
            Log.d("SportsService", "采用手机定位");
            SystemUtil.writeFileData(mContext, SystemUtil.getSystemDateStr() + "采用手机定位" + "\n");
            mSport.setLongitude(mBTLocation.getLongitude());
            mSport.setLatitude(mBTLocation.getLatitude());
            curLngLat.setLongitude(mBTLocation.getLongitude());
            curLngLat.setLatitude(mBTLocation.getLatitude());

        } else if (mLocationBean.getCallBackTime() != null
                && (System.currentTimeMillis() - Long.valueOf(mLocationBean.getCallBackTime())) / 1000 <= 12) {
            Log.d("SportsService", "采用手表定位");
            SystemUtil.writeFileData(mContext, SystemUtil.getSystemDateStr() + "采用手表定位" + "\n");
            mSport.setLongitude(mLocationBean.getLongitude());
            mSport.setLatitude(mLocationBean.getLatitude());
            curLngLat.setLongitude(mLocationBean.getLongitude());
            curLngLat.setLatitude(mLocationBean.getLatitude());

        } else {
            Log.d("SportsService", "采用上一次定位");
            SystemUtil.writeFileData(mContext, SystemUtil.getSystemDateStr() + "采用上一次定位" + "\n");
        }

    }

    private SportsTimer mCountTimer;
    /**
     * second counts ticks of the count timer, which was built with 1000. setGoalState (second /
     * 60) and the pace figure both read it as whole seconds of running time, and it stops
     * advancing while the timers are paused.
     */
    private SportsTimerTask mCountTask = new SportsTimerTask(new TimerTask() {

        @Override
        public void run() {
            second++;
        }
    });
    private SportsTimer mHeartTimer;
    /**
     * Built only for codes above 2. Each tick asks the phone for a location, and the answer comes
     * back through PhoneGPSReceiver into mBTLocation.
     */
    private SportsTimerTask mHeartTask = new SportsTimerTask(new TimerTask() {

        @Override
        public void run() {
            Log.d("SportsService", "发送心跳包");
            sendHeartBroadcast();
        }
    });
    private int second;

    private void sendHeartBroadcast() {
        // 广播请求手机定位
        Intent intent = new Intent();
        intent.setAction("com.talriza.bt.location");
        sendBroadcast(intent);
    }

    private void registerPhoneGPSReceiver() {
        Log.d("SportsService", "注册手机GPS广播");
        if (null == mPhoneGPSReceiver) {
            mPhoneGPSReceiver = new PhoneGPSReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talriza.bt.location.ok");
        registerReceiver(mPhoneGPSReceiver, intentFilter);
    }

    /**
     * Swallowing the not-registered error lets closeSensor call this when the receiver was never
     * registered or was already removed. Any other IllegalArgumentException is still thrown.
     */
    private void unRegisterPhoneGPSReceiver() {
        Log.d("SportsService", "移除手机GPS广播");
        if (mPhoneGPSReceiver != null) {
            try {
                unregisterReceiver(mPhoneGPSReceiver);
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception. This is exactly what is desired
                } else {
                    // unexpected, re-throw
                    throw e;
                }
            }
        }
    }

    private class PhoneGPSReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if ("com.talriza.bt.location.ok".equals(intent.getAction())) {
                // The parcel replaces mBTLocation as a whole. setLocation then judges freshness by
                // the location time it carries.
                mBTLocation = intent.getParcelableExtra("phone_location_ok");
                Log.d("SportsService", "收到手机定位" + mBTLocation);
            }
        }
    }

    private void vibrate(long milliseconds) {
        Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(milliseconds);
        }

    }

    /**
     * Index 0 is distance, 1 is time in minutes and 2 is calories. A goal of 0 counts as unset and
     * always gives false. For time, second 1799 gives 29 minutes, which misses a 30-minute goal,
     * and 1800 reaches it. BigDecimal is used so that 5.012 against a goal of 5.0 compares as
     * reached.
     */
    private boolean[] setGoalState(SportNodeInfo data) {
        boolean[] isDone = new boolean[3];
        if (goal.getDistance() == 0f) {
            isDone[0] = false;
        } else {
            isDone[0] = new BigDecimal(data.getDistance()).compareTo(new BigDecimal(goal.getDistance())) >= 0;
        }
        if (goal.getTime() == 0) {
            isDone[1] = false;
        } else {
            isDone[1] = Integer.compare(second / 60, goal.getTime()) >= 0;
        }
        if (goal.getCal() == 0) {
            isDone[2] = false;
        } else {
            isDone[2] = new BigDecimal(data.getCal()).compareTo(new BigDecimal(goal.getCal())) >= 0;
        }
        if (isDone[0] && !isDisReached) {
            isDisReached = true;
            vibrate(500);
            Log.d("SportsService", "距离达标");
        }
        if (isDone[1] && !isTimeReached) {
            isTimeReached = true;
            vibrate(500);
            Log.d("SportsService", "时间达标");
        }
        if (isDone[2] && !isCalReached) {
            isCalReached = true;
            vibrate(500);
            Log.d("SportsService", "热量达标");
        }
        return isDone;
    }

    /**
     * Created as a service field, so this Handler is bound to the thread that builds the service.
     * The timer callbacks post here instead of touching the listener and settings from their own
     * thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                SportNodeInfo data = (SportNodeInfo) msg.obj;
                boolean[] isDone = setGoalState(data);
                Log.d("SportsService", "data:" + data);
                if (mListener != null) {
                    mListener.onResult(data, isDone);
                }
                // Publishes the running step total to system settings under "sportSteps" on every
                // sampling tick.
                android.provider.Settings.System.putInt(getContentResolver(), "sportSteps", data.getStep());
                break;
            case 2:
                // Rides never switch sensors for battery, so heart rate and location stay on for
                // the whole ride.
                if (isRide())
                    break;
                switchForBattery();
                break;
            }
        };
    };

    /**
     * Steps added since the last switch tick decide the state. For example, lastStep 1200 and
     * currentSteps 1230 give 30, below 50, so heart rate and location close. A gain of 50 or more
     * reopens them with a 12000 interval. A negative gain, such as after a new sport resets
     * currentSteps, changes nothing except lastStep.
     */
    private void switchForBattery() {
        int add = currentSteps - lastStep;
        lastStep = currentSteps;
        if (add >= 0 && add < 50) {
            Log.d("SportsService", "不满足条件,关闭gps/心率");
            mHeartRate.close();
            if (type.getCode() > 2) {
                mLocation.stopLocation();
                if (hasOSConnected) {
                    mOsApi.talriza_api_setlocation_data(mContext, "0");
                }
            }
        } else if (add >= 50) {
            Log.d("SportsService", "满足条件,开启gps/心率");
            mHeartRate.open();
            if (type.getCode() > 2) {
                if (hasOSConnected) {
                    mOsApi.talriza_api_setlocation_data(mContext, "gps,network");
                }
                mLocation.startLocation(mContext, 12000);
            }
        }
    }

    /**
     * Order matters: init builds the context, DbUtils and sensors that the later steps use.
     * initRemoteService must run before setSportListener, which only registers its callback when
     * mCommunicate exists.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("SportsService", "onCreate");
        init();
        registerSingleSportReceiver(mContext);
        initRemoteService();
        setSportListener();
        detectDate(mContext);
    }

    /**
     * Keeps only today's and yesterday's "s<date>.txt" logs, using 86400000 ms as one day. Every
     * other file in the app's private files directory is deleted, and each result goes to
     * writeFileData.
     */
    private void detectDate(Context context) {
        Log.d("SportsService", "检测日志并删除");
        String[] lists = context.fileList();
        String curFile = "s" + SystemUtil.getYMD(System.currentTimeMillis()) + ".txt";
        String lastFile = "s" + SystemUtil.getYMD(System.currentTimeMillis() - 86400000) + ".txt";
        boolean state;
        for (String str : lists) {
            if (!str.equals(curFile) && !str.equals(lastFile)) {
                state = context.deleteFile(str);
                SystemUtil.writeFileData(context, str + state + "\n");
                Log.d("SportsService", "删除:" + str + state);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("SportsService", "onBind");
        return new SportsBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SportsService", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("SportsService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d("SportsService", "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("SportsService", "onDestroy");
        super.onDestroy();
        unRegisterSingleSportReceiver(mContext);
        if (mCommunicate != null) {
            mCommunicate.onDestroy();
            mCommunicate = null;
        }
        if (mOsApi != null) {
            mOsApi.unbindService();
        }
    }

    @Override
    public void setMode(SportType type) {
        this.type = type;
        sp.setInt("sport_mode", type.getCode());
    }

    @Override
    public int getMode() {
        return sp.getInt("sport_mode");
    }

    @Override
    public void setGoal(SportGoal goal) {
        this.goal = goal;
        sp.setFloat("distance", goal.getDistance());
        sp.setInt("time", goal.getTime());
        sp.setInt("cal", goal.getCal());
    }

    /**
     * Example: 60 s of running, a pause (allTime 60000), then a resume 30 s ago gives state 3 and
     * 90000 ms. That is passed on as 90 seconds. In state 1 allTime is ignored, because startSport
     * clears it through initSportData.
     */
    @Override
    public String getSportTime() {
        long temp = 0;
        if (sportCondition == -1) {
            return "00:00:00";
        } else if (sportCondition == 1) {
            temp = System.currentTimeMillis() - startTime;
            return SystemUtil.transLongToString((int) (temp / 1000));
        } else if (sportCondition == 2) {
            return SystemUtil.transLongToString((int) (allTime / 1000));
        } else if (sportCondition == 3) {
            temp = allTime + System.currentTimeMillis() - startTime;
            return SystemUtil.transLongToString((int) (temp / 1000));
        } else if (sportCondition == 4) {
            return "00:00:00";
        }
        return "00:00:00";
    }

    @Override
    public int getSportCondition() {
        return sportCondition;
    }

    @Override
    public SportGoal getGoal() {
        SportGoal goal = new SportGoal();
        goal.setDistance(sp.getFloat("distance"));
        goal.setTime(sp.getInt("time"));
        goal.setCal(sp.getInt("cal"));
        return goal;
    }

    /**
     * isFirstPedo makes the next pedometer callback set the start* baselines. The PartSport row is
     * saved only after initSportData has created currentSportId, so the first part belongs to the
     * new sport.
     */
    @Override
    public void startSport() {
        Log.d("SportsService", "startSport");
        isFirstPedo = true;
        sportCondition = 1;
        startTime = System.currentTimeMillis();
        startTimer();
        openSensor();
        if (!isRide()) {
            Settings.System.putInt(getContentResolver(), "isSport", 1);
        }
        initSportData();
        insertPartSport();
        initSfSensorHub();
        SystemUtil.writeFileData(mContext, SystemUtil.getSystemDateStr() + "开始:" + currentSportId + "\n");
    }

    @Override
    public void pauseSport() {
        Log.d("SportsService", "pauseSport");
        SystemUtil.writeFileData(mContext, SystemUtil.getSystemDateStr() + "暂停:" + currentSportId + "\n");
        sportCondition = 2;
        // Closes the running stretch into allTime before the timers stop, so getSportTime in state
        // 2 returns a frozen total.
        allTime += (System.currentTimeMillis() - startTime);
        pauseTimer();
        calculatePause();
        updatePartEndTime();
        insertSportNodeInfo("暂停");
    }

    /**
     * Finds the newest PartSport of the current sport by descending id and stamps its end time.
     * Every start or resume opens a part and every pause or stop closes one.
     */
    private void updatePartEndTime() {
        PartSport part;
        try {
            part = mDbUtils.findFirst(
                    Selector.from(PartSport.class).where("part_belongid", "=", currentSportId).orderBy("id", true));
            part.setPartEndTime(SystemUtil.getSystemDateStr());
            mDbUtils.update(part, "part_endtime");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否骑行模式
     * 
     * @return
     */
    private boolean isRide() {
        if (type.getCode() == 5)
            return true;
        return false;
    }

    @Override
    public void resumeSport() {
        Log.d("SportsService", "resumeSport");
        SystemUtil.writeFileData(mContext, SystemUtil.getSystemDateStr() + "继续:" + currentSportId + "\n");
        sportCondition = 3;
        // A new running stretch starts here. allTime already holds the earlier ones, which gives
        // state 3's formula.
        startTime = System.currentTimeMillis();
        // Baselines move to the reading at resume time, so steps, distance and calories made while
        // paused are not added to the sport.
        if (mPedometerData != null) {
            startSteps = mPedometerData.getSteps();
            if (isRide()) {
                startDistance = mSport.getDistance();
            } else {
                startDistance = mPedometerData.getDistance();
            }
            startCal = mPedometerData.getCal();
        }
        resumeTimer();
        insertPartSport();
    }

    @Override
    public void stopSport() {
        Log.d("SportsService", "stopSport");
        SystemUtil.writeFileData(mContext, SystemUtil.getSystemDateStr() + "停止:" + currentSportId + "\n");
        Settings.System.putInt(getContentResolver(), "isSport", 0);
        // A sport stopped while paused already counted its last stretch in pauseSport. Adding time
        // or running calculateSport again would count that stretch a second time.
        boolean paused = sportCondition == 2;
        sportCondition = 4;
        if (!paused) allTime += (System.currentTimeMillis() - startTime);
        stopTimer();
        if (!paused) calculateSport();
        closeSensor();
        updatePartEndTime();
        insertSportNodeInfo("结束");
        isFirstPedo = false;
        // The hub is created anew on every startSport, so it is unbound and dropped here.
        if (mSfSensorHub != null) {
            mSfSensorHub.unbindService();
            mSfSensorHub = null;
        }
    }

    @Override
    public void saveData() {
        Log.d("SportsService", "saveData");
        // A sport with no distance is treated as empty. Its node and part rows are deleted instead
        // of uploaded.
        if (mSport.getDistance() <= 0.00) {
            try {
                mDbUtils.delete(SportNodeInfo.class, WhereBuilder.b("belongid", "=", currentSportId));
                mDbUtils.delete(PartSport.class, WhereBuilder.b("part_belongid", "=", currentSportId));
            } catch (DbException e) {
                e.printStackTrace();
            }

        } else {
            Log.d("SportsService", "上传时id:" + currentSportId);
            new UploadSportUtil(mContext).execute(currentSportId, "false");
        }
    }

    @Override
    public void setDataChangedListener(IDataChangedListener listener) {
        mListener = listener;
    }

    public class SportsBinder extends Binder {
        public SportsService getService() {
            return SportsService.this;
        }
    }

    /**
     * Writes the derived per-node figures into mSport and saves it. The ps label passed by each
     * caller is not used by the body.
     */
    private void insertSportNodeInfo(String ps) {

        double currentDistance = mSport.getDistance();
        // perDistance is the distance gained since the previous saved node, whatever called this
        // method.
        perDistance = currentDistance - oldDistance;
        // Scales the gain over a 12000 ms window up to one hour. A gain of 0.05 gives 0.05 / 12000
        // * 3600000 = 15.
        double speed = SystemUtil.formatDouble(3, (perDistance / 12000) * 3600 * 1000 + "");
        String pace;
        if (mSport.getDistance() <= 0) {
            pace = "00'00\"";
        } else {
            // The pace is seconds per unit of distance. For example, second 600 and distance 2.0
            // round to 300, which secToTime formats.
            long round = Math.round((double) second / mSport.getDistance());
            pace = SystemUtil.secToTime((int) round);
        }
        mSport.setPace(pace);
        oldDistance = currentDistance;
        mSport.setPerDistance(SystemUtil.formatDouble(3, perDistance + ""));
        mSport.setSpeed(speed);
        mSport.setPerEndTime(SystemUtil.getSystemDateStr());

        try {
            mDbUtils.save(mSport);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The location service and the phone receiver are only used for codes above 2. The OS location
     * switch is set only once the lanralio_msg service has connected.
     */
    private void openSensor() {
        if (type.getCode() > 2) {
            if (hasOSConnected) {
                mOsApi.talriza_api_setlocation_data(mContext, "gps,network");
            }
            mLocation.startLocation(mContext, 12000);
            registerPhoneGPSReceiver();
        }
        mPedometer.open();
        mHeartRate.open();
        mMotionSense.open();
        mOffWrist.open();
    }

    private void closeSensor() {
        if (type.getCode() > 2) {
            if (hasOSConnected) {
                mOsApi.talriza_api_setlocation_data(mContext, "0");
            }
            mLocation.stopLocation();
            unRegisterPhoneGPSReceiver();
        }
        mPedometer.close();
        mHeartRate.close();
        mMotionSense.close();
        mOffWrist.close();
    }

    /**
     * Reuses one PartSport object and refills it with the current sport id, mode and goals before
     * each save.
     */
    private void insertPartSport() {
        mPart.setPartBelongId(currentSportId);
        mPart.setPartStartTime(SystemUtil.getSystemDateStr());
        mPart.setPartEndTime("");
        mPart.setMode(type.getCode());
        mPart.setGoalDistance(goal.getDistance());
        mPart.setGoalTime(goal.getTime());
        mPart.setGoalCal(goal.getCal());
        try {
            mDbUtils.save(mPart);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The heart timer follows the same code test as openSensor, so only sports that use location
     * request phone fixes. The four timer methods must stay in step with each other.
     */
    private void startTimer() {
        mTimer.start();
        mSaveTimer.start();
        mSwitchTimer.start();
        mCountTimer.start();
        if (type != null && type.getCode() > 2) {
            mHeartTimer.start();
        }
    }

    private void pauseTimer() {
        mTimer.pause();
        mSaveTimer.pause();
        mSwitchTimer.pause();
        mCountTimer.pause();
        if (type != null && type.getCode() > 2) {
            mHeartTimer.pause();
        }
    }

    private void resumeTimer() {
        mTimer.resume();
        mSaveTimer.resume();
        mSwitchTimer.resume();
        mCountTimer.resume();
        if (type != null && type.getCode() > 2) {
            mHeartTimer.resume();
        }

    }

    private void stopTimer() {
        mTimer.stop();
        mSaveTimer.stop();
        mSwitchTimer.stop();
        mCountTimer.stop();
        if (type != null && type.getCode() > 2) {
            mHeartTimer.stop();
        }
    }

    /**
     * If constructing lanralio_msg throws, mOsApi stays null and hasOSConnected stays false. Every
     * OS location call is guarded by that flag.
     */
    private void init() {
        mContext = getApplicationContext();
        sp = new HProfile(mContext);
        mDbUtils = SportDBHelper.init(mContext);
        try {
            mOsApi = new lanralio_msg(mContext) {
                @Override
                public void onServiceConnected() {
                    super.onServiceConnected();
                    hasOSConnected = true;
                    Log.d("SportsService", "lanralio_msg初始化成功");
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        initTimer();
        initLocation();
        initHeartRate();
        initPedometer();
        initMotionSense();
        initOffWrist();
    }

    private void initSfSensorHub() {
        // mOsApi is handed to the hub and may be null if its setup failed in init.
        mSfSensorHub = new SfSensorHub(mContext, mOsApi, 60 * 1000) {
            @Override
            public void ChangeXl(int iXl1, int iXl2, int iXl3) {
                // Integer division keeps only the part above 10000, so 725000 becomes 72.
                int heart = iXl1 / 10000;
                Log.d("SportsService", "定时获取心率:" + heart);
                mSport.setHeartRate(heart);
                SystemUtil.writeFileData(mContext, SystemUtil.getSystemDateStr() + " 定时心率:" + heart + "\n");
            }
        };
    }

    private void initOffWrist() {
        mOffWrist = OffWrist.getInstance();
        mOffWrist.init(mContext, new ISensor.ISensorDataListener<OffWristData>() {
            @Override
            public void onSensorDataReceived(OffWristData mOffWristData) {
                int type = mOffWristData.getType();
                // 0 离腕，1 非离腕
                switch (type) {
                case 0:
                    // The heart rate is cleared on this event so nodes saved afterwards do not
                    // repeat a stale value.
                    mSport.setHeartRate(0);
                    SystemUtil.writeFileData(mContext, SystemUtil.getSystemDateStr() + " " + "G6离腕" + "\n");
                    break;
                case 1:
                    SystemUtil.writeFileData(mContext, SystemUtil.getSystemDateStr() + "G6非离腕" + "\n");
                    break;
                }
            }
        });
    }

    private void initMotionSense() {
        mMotionSense = MotionSense.getInstance();
        mMotionSense.init(mContext, new ISensor.ISensorDataListener<MotionSenseData>() {
            @Override
            public void onSensorDataReceived(MotionSenseData data) {
                int temp = data.getType();
                Log.d("SportsService", "MotionSenseData:" + temp);
                // The sport's own mode takes precedence: a ride always records node type 4,
                // whatever motion state was sensed. Otherwise motion state 3 maps to 3 and
                // everything else to 2.
                if (type.getCode() == 5) {
                    mSport.setType(4);
                } else if (temp == 3) {
                    mSport.setType(3);
                } else {
                    mSport.setType(2);
                }

                // Each state change saves a node at once, outside the save timer's rhythm.
                insertSportNodeInfo("状态改变");
                SystemUtil.writeFileData(mContext, SystemUtil.getSystemDateStr() + "状态:" + temp + "\n");
            }
        });
    }

    private void initPedometer() {
        mPedometer = Pedometer2.getInstance();
        boolean init = mPedometer.init(mContext, new ISensor.ISensorDataListener<PedometerData2>() {
            @Override
            public void onSensorDataReceived(PedometerData2 data) {
                Log.d("SportsService", "PedometerData2:" + data);
                // Only the first reading after startSport sets the baselines, so the steps,
                // distance and calories counted before the sport are excluded. A ride's distance
                // baseline starts at 0 because its distance comes from location fixes.
                if (isFirstPedo) {
                    // 第一次记录
                    startSteps = data.getSteps();
                    if (isRide()) {
                        startDistance = 0;
                    } else {
                        startDistance = data.getDistance();
                    }
                    startCal = data.getCal();
                    isFirstPedo = false;
                }
                // The newest reading is only stored here. calculateSport and calculatePause read
                // it on their own schedule.
                mPedometerData = data;
                SystemUtil.writeFileData(mContext, SystemUtil.getSystemDateStr() + " " + currentSportId + "数据:"
                        + mPedometerData.toString() + "\n");
            }
        });
        Log.d("SportsService", "init:" + init);
    }

    private void initHeartRate() {
        mHeartRate = HeartRate.getInstance();
        mHeartRate.init(mContext, new ISensor.ISensorDataListener<HeartRateData>() {
            @Override
            public void onSensorDataReceived(HeartRateData data) {
                Log.d("SportsService", "data.getHeartrate():" + data.getHeartrate());
                mSport.setHeartRate(data.getHeartrate());
            }
        });
    }

    private void initLocation() {
        mLocation = LocationWizard.getInstance();
        mLocation.setLocationListener(new LocationListener() {
            @Override
            public void onLocationSuccess(LocationBean locationBean) {
                Log.d("SportsService", "LocationData:" + locationBean);
                if (locationBean != null) {
                    // A null bean is ignored, so setLocation keeps judging the last good fix by
                    // its callback time.
                    mLocationBean = locationBean;
                    Log.d("SportsService", "回调时间:" + mLocationBean.getCallBackTime());
                }
            }

            @Override
            public void onLocationFailure(String locationResult) {
                Log.d("SportsService", "定位失败:" + locationResult);
            }
        });
    }

    private void initTimer() {
        mTimer = new SportsTimer(mTimerTask, 5000, 2000);
        mSaveTimer = new SportsTimer(mSaveTask, 10000, 12000);
        mSwitchTimer = new SportsTimer(mSwitchTask, 180000, 180000);
        mCountTimer = new SportsTimer(mCountTask, 0, 1000);
        mHeartTimer = new SportsTimer(mHeartTask, 0, 5000);
    }

    private void initSportData() {
        // Each sport gets a fresh random id that links its node rows, part rows and log lines.
        currentSportId = SystemUtil.createRandomId(11);
        Log.d("SportsService", "currentSportId" + currentSportId);
        oldDistance = 0;
        currentSteps = 0;
        currentDistance = 0;
        currentCal = 0;
        second = 0;
        allTime = 0;
        lastLngLat = new LngLat();
        curLngLat = new LngLat();
        isDisReached = false;
        isTimeReached = false;
        isCalReached = false;
        // A location time of 0 makes the stored phone fix look stale, so the first ticks wait for
        // a new phone reply.
        mBTLocation.setLatitude(-1);
        mBTLocation.setLongitude(-1);
        mBTLocation.setLocationTime(0);
        // 初始化运动数据
        mSport.setBelongId(currentSportId);
        mSport.setStep(0);
        mSport.setHeartRate(0);
        mSport.setLatitude(-1);
        mSport.setLongitude(-1);
        mSport.setDistance(0);
        mSport.setCal(0);
        mSport.setSpeed(0);
        mSport.setPerDistance(0);
        mSport.setPace("00'00\"");
        if (type.getCode() == 5) {
            mSport.setType(4);
        } else {
            mSport.setType(2);
        }

    }

    void uploadSport(Context context, String id, boolean isBatch) {

        Intent intent = new Intent(context.getApplicationContext(), UploadSportService.class);
        Bundle bundle = new Bundle();
        bundle.putString("sportid", id);
        bundle.putBoolean("isbatch", isBatch);
        intent.putExtras(bundle);
        context.getApplicationContext().startService(intent);
    }

    private final String SPORT_TXT = "SPORT_TXT";
    private final String SPORT_ZIP = "SPORT_ZIP";
    private AidlCommunicate mCommunicate;// 远程AIDL服务
    private boolean hasConnected;// 是否手表与手机经过aidl连接
    private SingleSportReceiver mSingleSportReceiver;// 广播接收者
    /**
     * 单次运动数据监听
     */
    private ICommonAidlListener<SportHealth> mSportHealthListener;

    private void registerSingleSportReceiver(Context context) {
        if (mSingleSportReceiver == null) {
            mSingleSportReceiver = new SingleSportReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talriza.pass_single_sport");
        LocalBroadcastManager.getInstance(context).registerReceiver(mSingleSportReceiver, intentFilter);
    }

    private void unRegisterSingleSportReceiver(Context context) {
        if (mSingleSportReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mSingleSportReceiver);
        }
    }

    private void initRemoteService() {
        // Any earlier AIDL link is torn down first, so only one set of connection callbacks stays
        // active.
        if (mCommunicate != null) {
            mCommunicate.onDestroy();
            mCommunicate = null;
        }
        mCommunicate = AidlCommunicate.getInstance();
        mCommunicate.setAidlServiceConnectListener(new AidlCommunicate.WatchServiceConnectListener() {
            @Override
            public void onAidlServiceConnected() {
                Log.d("SportsService", "aidl已连接");
                hasConnected = true;
            }

            @Override
            public void onAidlServiceDisconnected() {
                Log.d("SportsService", "aidl已断开");
                hasConnected = false;
            }
        });
        mCommunicate.initAIDL(mContext);
    }

    private class SingleSportReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talriza.pass_single_sport".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                String id = bundle.getString("id");

                Log.d("SportsService", "准备上传蓝牙");
                // Sending needs both the connect flag set by the callback and a connected
                // advertiser. Otherwise the id is recorded for a later retry and the generated
                // files are removed.
                if (hasConnected && mCommunicate != null && mCommunicate.isAdvertiserConnect()) {
                    String zipPath = getDesZipPath(SPORT_ZIP, id);
                    // The zip path must sit directly inside the SPORT_ZIP directory after
                    // canonicalizing. An id such as "a/b" resolves to a deeper parent and is
                    // refused.
                    if (!isInParentDir(SPORT_ZIP, zipPath)) {
                        Log.d("SportsService", "无效的运动id:" + id);
                        return;
                    }
                    try {
                        SportHealth sh = new SportHealth();
                        // File type 0 marks a single sport. onReceiveBleData handles replies of
                        // that same type.
                        sh.setFileType(0);
                        sh.setName(id);
                        mCommunicate.sendMessage(sh, zipPath);
                        Log.d("SportsService", "蓝牙上传完成");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Log.d("SportsService", "蓝牙上传异常");
                    }
                } else {
                    setSP(id);
                    deleteAll();
                    Log.d("SportsService", "无连接");
                }
            }
        }

    }

    private String false_id;

    /**
     * 保存上传失败id
     * 
     * @param sportid
     */
    private void setSP(String sportid) {
        false_id = sp.getString("upload_id");
        if (false_id != null) {
            if ("".equals(false_id)) {
                sp.setString("upload_id", sportid);
            } else {
                sp.setString("upload_id", false_id + "_" + sportid);
            }
        }
    }

    /**
     * 手动删除生成文件
     */
    private void deleteAll() {
        CompressUtil.deleteAll(getDeleteSrc(SPORT_TXT));
        CompressUtil.deleteAll(getDeleteSrc(SPORT_ZIP));
    }

    private String getDeleteSrc(String parent) {
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + parent;
        return path;
    }

    /**
     * Both paths are made canonical so that "." or ".." segments and links cannot make a file look
     * as if it sits in the base directory. An IOException counts as outside.
     */
    private boolean isInParentDir(String parent, String path) {
        try {
            File base = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + parent)
                    .getCanonicalFile();
            File file = new File(path).getCanonicalFile();
            return base.equals(file.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The parent directory is created here as a side effect, with a single-level mkdir, before the
     * id is validated.
     */
    private String getDesZipPath(String parent, String child) {
        File filepath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + parent
                + File.separator);
        if (!filepath.exists()) {
            filepath.mkdir();
        }
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator + parent + File.separator
                + child + ".zip";
        return path;
    }

    private void setSportListener() {
        Log.d("SportsService", "设置监听");
        mSportHealthListener = new ICommonAidlListener<SportHealth>() {
            @Override
            public void onReceiveBleData(SportHealth sh) {
                int fileType = sh.getFileType();
                if (fileType == 0) {
                    String name = sh.getName();
                    boolean success = sh.isSuccess();
                    Log.d("SportsService", "蓝牙连接传输单次运动完成" + success);
                    // A confirmed transfer removes the sport's rows from the database. A failure
                    // keeps the rows and records the id, and the generated files are deleted
                    // either way.
                    if (success) {
                        try {
                            mDbUtils.delete(SportNodeInfo.class, WhereBuilder.b("belongid", "=", name));
                            mDbUtils.delete(PartSport.class, WhereBuilder.b("part_belongid", "=", name));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        setSP(name);
                    }
                    deleteAll();
                }
            }
        };
        if (mCommunicate != null && mSportHealthListener != null) {
            mCommunicate.addOnAidlCallBack(mSportHealthListener, SportHealth.class);
        }
    }
}
