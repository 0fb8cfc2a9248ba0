/*
 * Holds the watch's settings in one process-wide object and passes each read or write to one of
 * two bound services, to direct hardware calls, or to local storage. Binding runs as a chain: init
 * creates a lanralio_msg, its service callback caches the serial number and binds
 * mobiledataservice, and that connection's listener then binds watchservice. Each proxy method
 * tests the matching binder field: if it is null, or the remote call throws, it starts a rebind
 * and returns false or does nothing. Connect and disconnect events from watchservice are forwarded
 * to one optional outside listener.
 */
package com.talriza.fakewatch.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talriza.commonbase.application.common.DeviceUtils;
import com.talriza.commonbase.communication.bluetooth.utils.BtUtils;
import com.talriza.commonbase.communication.bluetooth.utils.ByteUtils;
import com.talriza.commonbase.communication.message.Compatable;
import com.talriza.commonbase.communication.utils.GsonUtil;
import com.talriza.mobiledataservice.IMobileDataAidl;
import com.talriza.watchservice.ICommunicateAidl;

import java.text.DecimalFormat;

import lanralio.lanralio_msg;

/**
 * 设置管理类，有关设置的方法通过这个类来实现
 */

public class Settings {

    /**
     * Created eagerly when the class loads, so the private constructor and its
     * Compatable.initCompatable() call run exactly once per process.
     */
    private static Settings sSettings = new Settings();

    public static Settings getInstance() {
        return sSettings;
    }

    private final String TAG="Settings";

    private Settings() {
        Compatable.initCompatable();
    }

    /**
     * Application context set by init(); the bind helpers skip their work while it is still null.
     */
    private Context mContext;

    /**
     * Outside listener; it may be null and may be set before or after binding, since the forwarder
     * below checks it on every event.
     */
    private WatchServiceConnectListener mStWatchServiceConnectListener;
    private TelephonyManager mTelephonyManager;

    public void setStWatchServiceConnectListener(WatchServiceConnectListener stWatchServiceConnectListener) {
        mStWatchServiceConnectListener = stWatchServiceConnectListener;
    }


    /**
     * Internal forwarder handed to the watchservice connection made in the binding chain; it lets
     * callers swap their listener without touching the connection object.
     */
    private WatchServiceConnectListener mWatchServiceConnectListener = new WatchServiceConnectListener() {
        @Override
        public void onWatchServiceConnected() {
            if (mStWatchServiceConnectListener != null) {
                mStWatchServiceConnectListener.onWatchServiceConnected();
            }
        }

        @Override
        public void onWatchServiceDisconnected() {
            if (mStWatchServiceConnectListener != null) {
                mStWatchServiceConnectListener.onWatchServiceDisconnected();
            }
        }
    };
    /**
     * Second link of the binding chain: watchservice is bound only once mobiledataservice has
     * connected through the connection made in init(). A mobiledataservice disconnect is ignored
     * here.
     */
    private MobileDataServiceConnectListener mMobileDataServiceConnectListener = new MobileDataServiceConnectListener() {
        @Override
        public void onMobileDataServiceConnected() {
            mWatchServiceIntent = new Intent();
            mWatchServiceIntent.setPackage("com.talriza.watchservice");
            mWatchServiceIntent.setAction("com.talriza.aidl.ble.watchservice");
            mWatchServiceConnect = new WatchServiceConnect();
            mWatchServiceConnect.setWatchServiceConnectListener(mWatchServiceConnectListener);
            mContext.startService(mWatchServiceIntent);
            mContext.bindService(mWatchServiceIntent, mWatchServiceConnect, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onMobileDataServiceDisonnected() {

        }
    };

    private Intent mWatchServiceIntent;
    private WatchServiceConnect mWatchServiceConnect;
    /**
     * Null until watchservice connects, and reset to null on disconnect; every watchservice method
     * uses this null test to decide whether the service is bound.
     */
    private ICommunicateAidl mICommunicateAidl;//watchservice 的远程接口
    private Intent mMobileDataIntent;
    private MobileDataServiceConnect mMobileDataServiceConnect;
    private IMobileDataAidl mIMobileDataAidl;//mobiledataservice 的远程接口
    /**
     * Created in init() and cleared by onDestroy(); setConstantLight and setClickScreenLight call
     * it directly, so they need init() first.
     */
    private lanralio_msg m_api_msg;

    /**
     * Rebind path used by autoInit. It unbinds the current connection, then binds a fresh one that
     * has no listener attached, so a connect made this way is not passed to
     * mStWatchServiceConnectListener.
     */
    private void bindWatchservice() {
        if (mContext != null) {
            if (mWatchServiceConnect != null) mContext.unbindService(mWatchServiceConnect);
            mWatchServiceIntent = new Intent();
            mWatchServiceIntent.setPackage("com.talriza.watchservice");
            mWatchServiceIntent.setAction("com.talriza.aidl.ble.watchservice");
            mWatchServiceConnect = new WatchServiceConnect();
            mContext.startService(mWatchServiceIntent);
            mContext.bindService(mWatchServiceIntent, mWatchServiceConnect, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Rebind path for mobiledataservice. The new connection gets no listener, so unlike the
     * connection made in init() it does not go on to bind watchservice.
     */
    private void bindMobileDataService() {
        if (mContext != null) {
            if (mMobileDataServiceConnect != null) mContext.unbindService(mMobileDataServiceConnect);
            mMobileDataIntent = new Intent();
            mMobileDataIntent.setPackage("com.talriza.mobiledataservice");
            mMobileDataIntent.setAction("com.talriza.aidl.mobiledataservice");
            mMobileDataServiceConnect = new MobileDataServiceConnect();
            mContext.startService(mMobileDataIntent);
            mContext.bindService(mMobileDataIntent, mMobileDataServiceConnect, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * The bindings start only after lanralio_msg reports its service connected. Right after init()
     * returns, both binder fields are still null, and proxy calls return false or do nothing until
     * the chain finishes.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        m_api_msg= new lanralio_msg(mContext) {
            @Override
            public void onServiceConnected() {
                super.onServiceConnected();
                // Serial number is cached in BtUtils storage and fetched from lanralio_msg only
                // while the cached value is null or empty; after that getSERIAL_NUMBER reads the
                // cache alone.
                final String serialNumber = BtUtils.getString(mContext, SERIAL_NUMBER, "");
                if(serialNumber==null|| serialNumber.equals("")){
                    String sn = m_api_msg.talriza_api_get_sn();
                    BtUtils.putString(mContext,SERIAL_NUMBER,sn);
                }

                mMobileDataIntent = new Intent();
                mMobileDataIntent.setPackage("com.talriza.mobiledataservice");
                mMobileDataIntent.setAction("com.talriza.aidl.mobiledataservice");
                mMobileDataServiceConnect = new MobileDataServiceConnect();
                mMobileDataServiceConnect.setMobileDataServiceConnectListener(mMobileDataServiceConnectListener);
                mContext.startService(mMobileDataIntent);
                mContext.bindService(mMobileDataIntent, mMobileDataServiceConnect, Context.BIND_AUTO_CREATE);
            }
        };
    }
    /**
     * Recovery hook for every watchservice method; it rebinds only watchservice, never
     * mobiledataservice.
     */
    private void autoInit(){
        if (mContext !=null){
            bindWatchservice();
        }
    }



    /**
     * Each unbind has its own try block, so a failure in one still lets the others run. Fields are
     * set to null after a successful unbind, so a repeated call skips them.
     */
    public void onDestroy() {
        try {
            if (mWatchServiceConnect != null) {
                mContext.unbindService(mWatchServiceConnect);
                mWatchServiceConnect = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ",e );
        }
        try {
            if (mMobileDataServiceConnect != null) {
                mContext.unbindService(mMobileDataServiceConnect);
                mMobileDataServiceConnect = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ",e );
        }
        try {
            if (m_api_msg != null) {
                m_api_msg.unbindService();
                m_api_msg = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ",e );
        }
    }

    /**
     * 获取是否开启数据网络
     *
     * @return true 开启， false 关闭
     */
    public boolean isMobileData() throws RemoteException {
        // A false result can mean either "off" or "service not yet bound"; the rebind is
        // asynchronous, so only a later call can see the real state.
        if (mIMobileDataAidl == null) {
            bindMobileDataService();
            return false;
        }
        // A failed remote call, for example on a dead binder, is logged and followed by a rebind,
        // and false is returned.
        try {
            boolean mobileDataState = mIMobileDataAidl.getMobileDataState();
            Log.v(TAG, "isMobileData: " + mobileDataState);
            return mobileDataState;
        } catch (Exception e) {
            Log.e(TAG, "getSedentarinessReminder: " + e.toString());
            bindMobileDataService();
        }
        return false;

    }

    /**
     * 设置是否开启数据网络
     *
     * @param mobileData true 开启，false 关闭
     */
    public void setMobileData(boolean mobileData) throws RemoteException {
        // While unbound, the requested state is not queued: it is dropped, and only a rebind is
        // started.
        if (mIMobileDataAidl == null) {
            bindMobileDataService();
            return;
        }
        try {
            mIMobileDataAidl.setMobileDataState(mobileData);
            Log.d(TAG, "setMobileData: " + mobileData);
        } catch (Exception e) {
            Log.e(TAG, "getSedentarinessReminder: " + e.toString());
            bindMobileDataService();
        }

    }

    /**
     * Stored locally through BtUtils under "swayWristLockScreen", with true as the default when it
     * was never written; no service is involved.
     */
    public boolean isSwayWristLockScreen() {
        return BtUtils.getBoolean(mContext, "swayWristLockScreen", true);
    }

    public void setSwayWristLockScreen(boolean swayWristLockScreen) {
        BtUtils.putBoolean(mContext, "swayWristLockScreen", swayWristLockScreen);
    }

    /**
     * Reads the flag stored in watchservice, written by saveConstantLight. On a missing binder or
     * a failed call it returns false and starts a rebind.
     */
    public boolean isConstantLight() {
        if (mICommunicateAidl == null) {
            autoInit();
            return false;
        }
        try {
            return mICommunicateAidl.isConstantLight();
        } catch (Exception e) {
            Log.e(TAG, "isConstantLight: "+e.toString() );
            autoInit();
        }
        return false;
    }

    /**
     * The two sysfs writes surround the modem call. Keep all three in this order. The hardware
     * change runs even when watchservice is unbound, but in that case saveConstantLight does not
     * store the flag, so isConstantLight() may disagree with the screen.
     */
    public void setConstantLight(boolean constantLight) {
        m_api_msg.talriza_api_adb(mContext, "echo 40 > /sys/class/lwq/lwq/val");

        m_api_msg.talriza_api_setlcmevent_modem(mContext,constantLight);


        m_api_msg.talriza_api_adb(mContext, "echo 41 > /sys/class/lwq/lwq/val");
        saveConstantLight(constantLight);
    }

    /**
     * Reads the flag that saveClickScreenLight stored in watchservice; it returns false while
     * unbound or after a failed call.
     */
    public boolean isClickScreenLight() {
        if (mICommunicateAidl == null) {
            autoInit();
            return false;
        }
        try {
            return mICommunicateAidl.isClickScreenLight();
        } catch (Exception e) {
            Log.e(TAG, "isClickScreenLight: "+e.toString() );
            autoInit();
        }
        return false;
    }

    /**
     * The modem call changes the touch setting at once, then the flag is stored in watchservice.
     * If watchservice is unbound, only the hardware changes and isClickScreenLight() stays false.
     */
    public void setClickScreenLight(boolean clickScreenLight) {
        m_api_msg.talriza_api_settpevent_modem (mContext,clickScreenLight);
        saveClickScreenLight(clickScreenLight);

    }

    /**
     * This reminder setter and the setter/getter pairs that follow share one pattern: forward to
     * watchservice, and if it is unbound or the call throws, drop the request and call autoInit.
     */
    public void setPowerReminder(boolean b) throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setPowerReminder(b);
        } catch (Exception e) {
            Log.e(TAG, "getSedentarinessReminder: " + e.toString());
            autoInit();
        }

    }

    /**
     * Returns false both when the reminder is off and when watchservice is unavailable.
     */
    public boolean getPowerReminder() throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return false;
        }
        try{
            return mICommunicateAidl.getPowerReminder();
        } catch (Exception e) {
            Log.e(TAG, "getSedentarinessReminder: " + e.toString());
            autoInit();
        }

        return false;
    }

    public void setScheduleReminder(boolean b) throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setScheduleReminder(b);
        } catch (Exception e) {
            Log.e(TAG, "getSedentarinessReminder: " + e.toString());
            autoInit();
        }

    }

    public boolean getScheduleReminder() throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return false;
        }
        try {
            return mICommunicateAidl.getScheduleReminder();
        } catch (Exception e) {
            Log.e(TAG, "getSedentarinessReminder: " + e.toString());
            autoInit();
        }
        return false;

    }

    public void setSweetWordsReminder(boolean b) throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setSweetWordsReminder(b);
        } catch (Exception e) {
            Log.e(TAG, "getSedentarinessReminder: " + e.toString());
            autoInit();
        }

    }

    public boolean getSweetWordsReminder() throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return false;
        }
        try {
            return mICommunicateAidl.getSweetWordsReminder();
        } catch (Exception e) {
            Log.e(TAG, "getSedentarinessReminder: " + e.toString());
            autoInit();
        }

        return false;
    }

    public void setSedentarinessReminder(boolean b) throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setSedentarinessReminder(b);
        } catch (Exception e) {
            Log.e(TAG, "getSedentarinessReminder: " + e.toString());
            autoInit();
        }

    }

    public boolean getSedentarinessReminder() throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return false;
        }
        try {
            return mICommunicateAidl.getSedentarinessReminder();
        } catch (Exception e) {
            Log.e(TAG, "getSedentarinessReminder: " + e.toString());
            autoInit();
        }

        return false;

    }

    /**
     * Same pattern as the other reminders, except that failures print a stack trace instead of
     * going to Log.
     */
    public void setMobileAwayBodyRemind(boolean b) throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setMobileAwayBodyRemind(b);
        } catch (Exception e) {
            e.printStackTrace();
            autoInit();
        }
    }

    public boolean getMobileAwayBodyRemind() throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return false;
        }
        try {
            return mICommunicateAidl.getMobileAwayBodyRemind();
        } catch (Exception e) {
            e.printStackTrace();
            autoInit();
        }
        return false;
    }

    /**
     * Only persists the flag in watchservice; the hardware change is made beforehand by
     * setConstantLight.
     */
    private void saveConstantLight(boolean b) {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setConstantLight(b);
        } catch (Exception e) {
            e.printStackTrace();
            autoInit();
        }
    }

    private void saveClickScreenLight(boolean b) {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setClickScreenLight(b);
        } catch (Exception e) {
            e.printStackTrace();
            autoInit();
        }
    }


    /**
     * The "ro.product.watch" value is compared exactly and is case-sensitive: "g6+" gives "5S",
     * and any other value, such as "G6+" or "g6", gives "5F".
     */
    public String getProductName() {
        String watchType = DeviceUtils.getWatchType(mContext, "ro.product.watch");
        if(watchType.equals("g6+")){
            return "5S";
        }
        return "5F";
    }

    /**
     * The platform's build display string, passed through as it is.
     */
    public String getProductVersion() {
        return Build.DISPLAY;
    }

    /**
     * Fixed constant; no device value is read.
     */
    public String getCMIT_ID() {
        return "2016CP4001";
    }

    /**
     * Reads from the TelephonyManager fetched in init(), so it needs init() first; the platform
     * also requires phone-state permission for this call.
     */
    public String getICCID() {
         return mTelephonyManager.getSimSerialNumber();
    }
    /**
     * Key shared by the write in init()'s lanralio_msg callback and the read in getSERIAL_NUMBER.
     */
    private static final String SERIAL_NUMBER="serialNumber";
    /**
     * Returns "" until the first lanralio_msg connection has stored a serial number.
     */
    public String getSERIAL_NUMBER() {
        return BtUtils.getString(mContext,SERIAL_NUMBER,"");
    }

    public String getIMEI() {
        return mTelephonyManager.getDeviceId();

    }

    /**
     * Both sizes are divided by 1024 and printed with up to two decimals, trailing zeros dropped.
     * For example, free 2560 and total 8192 give "可用2.5G  总共8G".
     */
    public String getSD_CARD() {
        DecimalFormat df = new DecimalFormat("#.##");
        long sdAllSize = DeviceUtils.getSDAllSize();
        long sdFreeSize = DeviceUtils.getSDFreeSize();
        float available = (float) sdFreeSize / 1024f;
        float total = (float) sdAllSize / 1024f;
        return "可用"+df.format(available)+"G  " +"总共"+df.format(total)+"G";
    }

    /**
     * ServiceConnection for watchservice. It writes the binder into the outer field and notifies
     * its listener only if one was attached; the rebind path attaches none.
     */
    private class WatchServiceConnect implements ServiceConnection {
        private WatchServiceConnectListener mWatchServiceConnectListener;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected: Settings -- WatchServiceConnect");
            // Wraps the raw binder in the AIDL proxy; from here on, the null checks in the proxy
            // methods pass.
            mICommunicateAidl = ICommunicateAidl.Stub.asInterface(service);
            if (mWatchServiceConnectListener != null) {
                mWatchServiceConnectListener.onWatchServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "onServiceDisconnected: Settings -- WatchServiceConnect");
            // Clearing the field sends later calls down the autoInit path until a reconnect.
            mICommunicateAidl = null;
            if (mWatchServiceConnectListener != null) {
                mWatchServiceConnectListener.onWatchServiceDisconnected();

            }
        }

        void setWatchServiceConnectListener(WatchServiceConnectListener watchServiceConnectListener) {
            mWatchServiceConnectListener = watchServiceConnectListener;
        }
}

    /**
     * Public callback type for the outside listener registered with
     * setStWatchServiceConnectListener.
     */
    public interface WatchServiceConnectListener {
        void onWatchServiceConnected();

        void onWatchServiceDisconnected();
    }

    /**
     * ServiceConnection for mobiledataservice. When it was created in init(), its connect callback
     * starts the watchservice binding.
     */
    private class MobileDataServiceConnect implements ServiceConnection {
        private MobileDataServiceConnectListener mMobileDataServiceConnectListener;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected: Settings -- MobileDataServiceConnect");
            // Setting this field enables isMobileData and setMobileData; the listener call right
            // after it triggers the watchservice bind.
            mIMobileDataAidl = IMobileDataAidl.Stub.asInterface(service);
            if (mMobileDataServiceConnectListener != null) {
                mMobileDataServiceConnectListener.onMobileDataServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "onServiceDisconnected: Settings -- MobileDataServiceConnect");
            mIMobileDataAidl = null;
            if (mMobileDataServiceConnectListener != null) {
                mMobileDataServiceConnectListener.onMobileDataServiceDisonnected();

            }
        }

        void setMobileDataServiceConnectListener(MobileDataServiceConnectListener mobileDataServiceConnectListener) {
            mMobileDataServiceConnectListener = mobileDataServiceConnectListener;
        }

    }

    /**
     * Package-private, because it is used only internally to link the two bindings.
     */
    interface MobileDataServiceConnectListener {
        void onMobileDataServiceConnected();

        void onMobileDataServiceDisonnected();
    }

    /**
     * Returns null before init() and after onDestroy().
     */
    public lanralio_msg getM_api_msg() {
        return m_api_msg;
    }

    /**
     * Frames the object as the type string from Compatable's table for its class plus its Gson
     * JSON, and queues it through watchservice. Null objects are ignored with a log line.
     */
    public void sendMessage(Object obj, @NonNull String filePath) throws RemoteException {
        if (obj == null) {
            Log.d(TAG, "sendMessage: null");
            return;
        }
        Log.d(TAG, "sendMessage: obj = " + obj+"\n"+"filePath = "+filePath+"\n"+"mICommunicateAidl"+mICommunicateAidl);
        if (mICommunicateAidl != null) {
            try {
                // While BLE is disconnected, the message is dropped silently and no rebind is
                // started.
                if (!mICommunicateAidl.isBleConnect()) {
                    return;
                }
                Compatable.TypeAndCounter dataType = Compatable.getDataType(obj.getClass());
                // A class with no registered type sends nothing and logs nothing; control reaches
                // the plain return below.
                if (dataType != null) {
                    short type = dataType.getType();
                    String typePrefix = ByteUtils.shortConvert(type);
                    mICommunicateAidl.sendMessage(typePrefix+ GsonUtil.toJson(obj), filePath);
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "sendMessage: "+ Log.getStackTraceString(e));
                autoInit();

            }
            return;
        }
        // Binder missing: the message is dropped and watchservice is rebound.
        autoInit();
    }

    /**
     * Same framing and failure handling as sendMessage; only the watchservice method called
     * differs.
     */
    public void sendMessageSliming(Object obj, @NonNull String filePath) throws RemoteException {
        if (obj == null) {
            Log.d(TAG, "sendMessageSliming: null");
            return;
        }
        Log.d(TAG, "sendMessageSliming: obj = " + obj+"\n"+"filePath = "+filePath+"\n"+"mICommunicateAidl"+mICommunicateAidl);
        if (mICommunicateAidl != null) {
            try {
                if (!mICommunicateAidl.isBleConnect()) {
                    return;
                }
                Compatable.TypeAndCounter dataType = Compatable.getDataType(obj.getClass());
                if (dataType != null) {
                    short type = dataType.getType();
                    String typePrefix = ByteUtils.shortConvert(type);
                    mICommunicateAidl.sendMessageSliming(typePrefix+ GsonUtil.toJson(obj), filePath);
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "sendMessageSliming: "+ Log.getStackTraceString(e));
                autoInit();
            }
            return;
        }
        autoInit();
    }

    /**
     * Same framing and failure handling as sendMessage, sent through watchservice's immediate
     * method, and with no RemoteException in its signature.
     */
    public void sendMessageImmediately(Object obj, @NonNull String filePath) {
        if (obj == null) {
            Log.d(TAG, "sendMessageImmediately: null");
            return;
        }
        Log.d(TAG, "sendMessageImmediately: \n" + obj + "\n" + filePath);
        if (mICommunicateAidl != null) {
            try {
                if (!mICommunicateAidl.isBleConnect()) {
                    return;
                }
                Compatable.TypeAndCounter dataType = Compatable.getDataType(obj.getClass());
                if (dataType != null) {
                    short type = dataType.getType();
                    String typePrefix = ByteUtils.shortConvert(type);
                    mICommunicateAidl.sendMessageImmediately(typePrefix+GsonUtil.toJson(obj), filePath);
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "sendMessageImmediately: "+ Log.getStackTraceString(e));
                autoInit();
            }
            return;
        }
        autoInit();


    }

}
