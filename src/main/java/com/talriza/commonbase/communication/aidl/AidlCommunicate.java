/*
 * Wraps a bound AIDL service in another package so callers can query and control a BLE link to a
 * watch, switch watch reminders on or off, and exchange typed messages. initAIDL starts and binds
 * the service. When the binder arrives, the connection callback stores the proxy and registers two
 * stubs that report incoming data and link-state changes back here. Outgoing objects are prefixed
 * with a type code from Compatable and serialized to JSON; incoming strings are split the same way
 * and handed to listeners registered for the matching class. Most public calls check the proxy
 * first, and if it is null or a remote call fails they call autoInit to bind again with the stored
 * context.
 */
package com.talriza.commonbase.communication.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.talriza.commonbase.application.common.ServiceUtils;
import com.talriza.commonbase.communication.bluetooth.utils.ByteUtils;
import com.talriza.commonbase.communication.listener.ConnectionStateListener;
import com.talriza.commonbase.communication.listener.ICommonAidlListener;
import com.talriza.commonbase.communication.message.Compatable;
import com.talriza.commonbase.communication.utils.GsonUtil;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.watchservice.ICommunicateAidl;
import com.talriza.watchservice.common.IConnectStateListener;
import com.talriza.watchservice.common.IStringTransmitListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * T is the payload type shared by the listeners in mListenerClassMap; getInstance creates the
 * object without a type argument, so T is fixed only by how callers register.
 */
public class AidlCommunicate<T> {
    private final String TAG = "AidlCommunicate";
    /**
     * Rebuilt by each initAIDL call; it targets the service by package and action, not by class
     * name.
     */
    private Intent mWatchServiceIntent;
    /**
     * The live ServiceConnection and the object that gets unbound; it is non-null from initAIDL
     * until onDestroy.
     */
    private AidlCommunicate<T>.WatchServiceConnect mWatchServiceConnect;
    /**
     * Remote proxy set in onServiceConnected and cleared in onServiceDisconnected; while it is
     * null, the calls below return a default and trigger a rebind.
     */
    private ICommunicateAidl mICommunicateAidl;
    private ConnectionStateListener mConnectionStateListener;
    /**
     * Process-wide singleton; onDestroy does not reset it, so later getInstance calls return the
     * same object.
     */
    private static AidlCommunicate instance;
    /**
     * Application context taken in initAIDL; it is null before the first initAIDL and after
     * onDestroy, and then autoInit does nothing.
     */
    private Context mContext;


    /**
     * Rebinds only if initAIDL has supplied a context, so calls made before initialization just
     * get defaults and start no bind. Each rebind unbinds and binds from scratch, because initAIDL
     * releases the previous connection.
     */
    private void autoInit() {
        Log.d(TAG, "autoInit: " + mContext);
        if (mContext != null) {
            initAIDL(mContext);
        }
    }


    /**
     * Synchronized so that concurrent first calls still create exactly one instance.
     */
    public static synchronized AidlCommunicate getInstance() {
        if (instance == null)
            instance = new AidlCommunicate();
        return instance;
    }

    private AidlCommunicate() {
        // Loads the type tables that the send methods and onReadData look up; this runs once, when
        // the singleton is created.
        Compatable.initCompatable();
    }

    public void setAidlServiceConnectListener(WatchServiceConnectListener listener) {
        // A single slot: a later call replaces the earlier listener, and passing null stops the
        // forwarding of bind and unbind events.
        mAidlConnect4Other = listener;
    }



    public void setConnectionStateListener(ConnectionStateListener listener) {
        mConnectionStateListener = listener;
    }


    /**
     * 判断手机与手表是否建立连接   连接：true  未连接：false
     */
    public boolean isAdvertiserConnect() {
        // Returns false both while unbound (after starting a rebind) and when the remote call
        // throws. Binding is asynchronous, so a call made right after autoInit still sees false.
        try {
            if (mICommunicateAidl == null) {
                autoInit();
                return false;
            }
            return mICommunicateAidl.isBleConnect();
        } catch (Exception e) {
            Log.e(TAG, "isAdvertiserConnect: " + Log.getStackTraceString(e));
            autoInit();
        }
        return false;
    }

    /**
     * 让手机可被发现
     */
    public void startAdvertiser() {
        try {
            if (mICommunicateAidl == null) {
                autoInit();
                return;
            }
            // Same guard as isAdvertiserConnect: while unbound, the request is dropped and only a
            // rebind starts.
            mICommunicateAidl.startAdvertiser();
        } catch (Exception e) {
            Log.e(TAG, "startAdvertiser: " + Log.getStackTraceString(e));
            autoInit();
        }
    }

    /**
     * 让手机不可被发现
     */
    public void stopAdvertiser() {
        try {
            if (mICommunicateAidl == null) {
                autoInit();
                return;
            }
            mICommunicateAidl.stopAdvertiser();
        } catch (Exception e) {
            Log.e(TAG, "stopAdvertiser: " + Log.getStackTraceString(e));
            autoInit();
        }
    }

    /**
     * 跳过配对引导页。
     */
    public void skipFte() {
        // Reads mContext, so initAIDL must have run and onDestroy must not have cleared it. The
        // step extra 4 goes as-is to whatever receiver handles this action.
        Intent pairIntent = new Intent("com.talriza.fte.step");
        pairIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pairIntent.putExtra("step", 4);
        mContext.sendBroadcast(pairIntent);
    }

    //蓝牙连接状态监听
    private IConnectStateListener.Stub mIConnectStateListener = new IConnectStateListener.Stub() {

        @Override
        public void bleOrJpushConnect(String state) throws RemoteException {
            // Every state string, these two included, is passed to onConnected unchanged;
            // listeners must interpret it themselves.
            if (state.equals("BLE_ADVERTISE_CONNECTED")||state.equals("JPUSH_CONNECTED")) {
                // 已配对
            }
            if (mConnectionStateListener != null) {
                mConnectionStateListener.onConnected(state);
            }

        }

        // No state string arrives here; a BLE drop maps straight to onDisconnected.
        @Override
        public void bleDisconnect() throws RemoteException {
            if (mConnectionStateListener != null) {
                mConnectionStateListener.onDisconnected();
            }
        }

    };

    /**
     * 当对端设备发送数据到本机则该函数会被调用
     */
    private IStringTransmitListener.Stub mIStringTransmitListener = new IStringTransmitListener.Stub() {

        @Override
        public void onReadData(String json) {
            Log.d(TAG, "onReadData: mListenerClassMap = " + mListenerClassMap);
            try {
                Log.v(TAG, "aidl json onReadData: " + json);
                // Wire format: the first six characters are the type header and the rest is JSON.
                // For "ABCDEF{...}", "ABCDEF" is converted to a short, mapped to a class, and
                // "{...}" is parsed. A string shorter than six characters throws and ends in the
                // catch below.
                String dataType = json.substring(0, 6);
                Short type = ByteUtils.stringConvert(dataType);
                Class<?> clazz = Compatable.getDataType(type.shortValue());
                // Type codes with no mapped class are dropped without notifying any listener.
                if (clazz == null) {
                    return;
                }

                // Matching compares Class objects by identity, so a listener registered for a
                // superclass of the decoded type is not called. Each matching listener parses the
                // JSON itself, so listeners never share one instance.
                for (Map.Entry<ICommonAidlListener<T>, Class<T>> entry : mListenerClassMap.entrySet()) {
                    if (entry.getValue() == clazz) {
                        T t = GsonUtil.parseJson(json.substring(6, json.length()), entry.getValue());
                        entry.getKey().onReceiveBleData(t);
                    }
                }

            } catch (Exception e) {
                // A parse or listener exception is logged and swallowed, so later messages still
                // arrive. Listeners not yet reached for this message are skipped.
                Log.e(TAG, "onReadData: " + Log.getStackTraceString(e));

            }
        }
    };

    private WatchServiceConnectListener mAidlConnect4Other;
    /**
     * Internal bridge from WatchServiceConnect. It registers the two stubs on the fresh proxy,
     * then forwards each event to the listener set through setAidlServiceConnectListener.
     */
    private WatchServiceConnectListener mWatchServiceConnectListener = new WatchServiceConnectListener() {
        @Override
        public void onAidlServiceConnected() {
            try {
                //给蓝牙对象设置收数据的监听对象
                mICommunicateAidl.setOnReceiveMessageListener(mIStringTransmitListener);
                //设置连接状态监听，通过此监听获知目前连接的状态
                mICommunicateAidl.setBleConnectStateListener(mIConnectStateListener);

            } catch (RemoteException e) {
                // If registering the stubs fails, a rebind starts, yet the external listener below
                // is still told the service connected.
                Log.e(TAG, "onAidlServiceConnected: " + Log.getStackTraceString(e));
                autoInit();
            }
            if (mAidlConnect4Other != null) {
                mAidlConnect4Other.onAidlServiceConnected();
            }
        }

        @Override
        public void onAidlServiceDisconnected() {
            // Rebinds first, so a fresh connection is already requested before outside code reacts
            // to the loss.
            autoInit();

            if (mAidlConnect4Other != null) {
                mAidlConnect4Other.onAidlServiceDisconnected();
            }
        }

    };

    /**
     * 启动并绑定手表服务
     */
    public void initAIDL(Context context) {
        Log.d(TAG, "initAIDL: ");
        // The connection made by an earlier call is released, so only one stays bound.
        try {
            // mContext here still holds the context from the previous call, which is the one the
            // old connection was bound with.
            if (mWatchServiceConnect != null) mContext.unbindService(mWatchServiceConnect);
        } catch (Exception e) {
            Log.e(TAG, "initAIDL: ", e);
        }
        // Only the application context is kept, so the long-lived singleton does not hold an
        // Activity.
        mContext = context.getApplicationContext();
        mWatchServiceIntent = new Intent();
        mWatchServiceIntent.setPackage("com.talriza.watchservice");
        mWatchServiceIntent.setAction("com.talriza.aidl.ble.watchservice");
        mWatchServiceConnect = new WatchServiceConnect();
        mWatchServiceConnect.setWatchServiceConnectListener(mWatchServiceConnectListener);
        // If no user handle comes back, nothing is started or bound and mICommunicateAidl stays as
        // it was.
        UserHandle userHandle = ServiceUtils.getUserHandle("CURRENT_OR_SELF");
        if (userHandle != null) {
            ServiceUtils.startServiceAsUser(mContext, mWatchServiceIntent, userHandle);
            // BIND_AUTO_CREATE makes the bind create the service if it is not already running.
            ServiceUtils.bindServiceAsUser(mContext, mWatchServiceIntent, mWatchServiceConnect, Context.BIND_AUTO_CREATE, userHandle);
            Log.d(TAG, "bindService: " + userHandle);
        }
    }


    public interface WatchServiceConnectListener {
        void onAidlServiceConnected();

        void onAidlServiceDisconnected();
    }

    /**
     * Holds no proxy of its own: it writes the outer mICommunicateAidl field and relays both
     * events to the listener it was given.
     */
    private class WatchServiceConnect implements ServiceConnection {
        private WatchServiceConnectListener mWatchServiceConnectListener;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected -- CommunicateService");
            // asInterface returns the local object when the binder lives in this process, and
            // otherwise a proxy that marshals each call across processes.
            mICommunicateAidl = ICommunicateAidl.Stub.asInterface(service);
            if (mWatchServiceConnectListener != null) {
                mWatchServiceConnectListener.onAidlServiceConnected();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "onServiceDisconnected -- CommunicateService");
            // Cleared before the listener runs, so any call made from inside the listener sees the
            // service as gone.
            mICommunicateAidl = null;
            if (mWatchServiceConnectListener != null) {
                mWatchServiceConnectListener.onAidlServiceDisconnected();
            }
        }

        void setWatchServiceConnectListener(WatchServiceConnectListener listener) {
            this.mWatchServiceConnectListener = listener;
        }
    }

    /**
     * 发送消息
     *
     * @throws RemoteException
     */
    public void sendMessage(Object obj, @NonNull String filePath) throws RemoteException {
        // A null object is ignored and starts no rebind.
        if (obj == null) {
            Log.d(TAG, "sendMessage: null");
            return;
        }

        Log.d(TAG, "sendMessage: obj = " + obj + "\nfilePath = " + filePath + "\nmICommunicateAidl" + mICommunicateAidl);
        if (mICommunicateAidl != null) {
            try {
                // While the watch link is down, the message is dropped, not queued.
                if (!mICommunicateAidl.isBleConnect()) {
                    return;
                }
                //消息类型和待发送的消息
                Compatable.TypeAndCounter type = Compatable.getDataType(obj.getClass());
                if (type != null) {
                    short type4Write = type.getType();
                    String dataType = ByteUtils.shortConvert(type4Write);
                    // The header string from shortConvert and the Gson JSON of obj are joined into
                    // one string, the same format that onReadData splits after six characters.
                    mICommunicateAidl.sendMessage(dataType + GsonUtil.toJson(obj), filePath);
                }
            } catch (Exception e) {
                // Any failure, remote ones included, is logged and turned into a rebind instead of
                // being thrown to the caller.
                Log.e(TAG, "sendMessage: " + Log.getStackTraceString(e));
                autoInit();
            }
        } else {
            autoInit();
        }
    }

    /**
     * Same null, binding, link and type checks as sendMessage, with the same encoding; only the
     * remote method called differs.
     */
    public void sendMessageSliming(Object obj, @NonNull String filePath) throws RemoteException {
        if (obj == null) {
            Log.d(TAG, "sendMessageSliming: null");
            return;
        }

        Log.d(TAG, "sendMessageSliming: obj = " + obj + "\nfilePath = " + filePath + "\nmICommunicateAidl" + mICommunicateAidl);
        if (mICommunicateAidl != null) {
            try {
                if (!mICommunicateAidl.isBleConnect()) {
                    return;
                }
                //消息类型和待发送的消息
                Compatable.TypeAndCounter type = Compatable.getDataType(obj.getClass());
                if (type != null) {
                    short type4Write = type.getType();
                    String dataType = ByteUtils.shortConvert(type4Write);
                    mICommunicateAidl.sendMessageSliming(dataType + GsonUtil.toJson(obj), filePath);
                }
            } catch (Exception e) {
                Log.e(TAG, "sendMessageSliming: " + Log.getStackTraceString(e));
                autoInit();
            }
        } else {
            autoInit();
        }
    }

    /**
     * 立即发送消息
     */
    public void sendMessageImmediately(Object obj, @NonNull String filePath) {
        // Same checks and encoding as sendMessage; the payload goes to the remote
        // sendMessageImmediately instead.
        if (obj == null) {
            Log.d(TAG, "sendMessageImmediately: null");
            return;
        }

        Log.d(TAG, "sendMessageImmediately: " + "\n" + obj + "\n" + filePath);
        if (mICommunicateAidl != null) {
            try {
                if (!mICommunicateAidl.isBleConnect()) {
                    return;
                }
                //消息类型和待发送的消息
                Compatable.TypeAndCounter type = Compatable.getDataType(obj.getClass());
                if (type != null) {
                    short type4Write = type.getType();
                    String dataType = ByteUtils.shortConvert(type4Write);
                    mICommunicateAidl.sendMessageImmediately(dataType + GsonUtil.toJson(obj), filePath);
                }
            } catch (Exception e) {
                Log.e(TAG, "sendMessageImmediately: " + Log.getStackTraceString(e));
                autoInit();
            }
        } else {
            autoInit();
        }

    }

    /**
     * 发送通知
     */
    public void sendNotification(@NonNull NotificationBean notificationBean) {
        // Unlike the send methods, the notification goes out as bare JSON with no type header, and
        // the BLE link is not checked first.
        String json = GsonUtil.toJson(notificationBean);
        if (mICommunicateAidl != null) {
            try {
                mICommunicateAidl.sendNotification(json);
            } catch (Exception e) {
                Log.e(TAG, "sendNotification: " + Log.getStackTraceString(e));
                autoInit();

            }
        } else {
            autoInit();
        }
    }

    /**
     * 设置低电量提醒开关     true:  表示低电量提醒功能开   false:  表示低电量提醒功能关
     *
     * @throws RemoteException
     */
    public void setPowerReminder(boolean enabled) throws RemoteException {
        // Pattern shared by the reminder and screen setters below: with no proxy, the change is
        // discarded and a rebind starts. The change is not replayed once the service connects, so
        // callers must set it again.
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setPowerReminder(enabled);
        } catch (Exception e) {
            Log.e(TAG, "setPowerReminder: " + Log.getStackTraceString(e));
            autoInit();

        }
    }

    /**
     * 获取是否设置了低电量提醒功能   true:  低电量提醒功能开   false:  低电量提醒功能关
     *
     * @throws RemoteException
     */
    public boolean getPowerReminder() throws RemoteException {
        // Getters of this kind return false both when unbound and when the remote call fails, so a
        // false result cannot be told apart from a disabled setting.
        if (mICommunicateAidl == null) {
            autoInit();
            return false;
        }
        try {
            return mICommunicateAidl.getPowerReminder();
        } catch (Exception e) {
            Log.e(TAG, "getPowerReminder: " + Log.getStackTraceString(e));
            autoInit();
        }
        return false;
    }

    /**
     * 设置日程提醒开关      true:  表示日程提醒功能开   false:  表示日程提醒功能关
     *
     * @throws RemoteException
     */
    public void setScheduleReminder(boolean enabled) throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setScheduleReminder(enabled);
        } catch (Exception e) {
            Log.e(TAG, "setScheduleReminder: " + Log.getStackTraceString(e));
            autoInit();
        }
    }

    /**
     * 获取是否设置了日程提醒功能    true:  日程提醒功能开   false:  日程提醒功能关
     *
     * @throws RemoteException
     */
    public boolean getScheduleReminder() throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return false;
        }
        try {
            return mICommunicateAidl.getScheduleReminder();
        } catch (Exception e) {
            Log.e(TAG, "getScheduleReminder: " + Log.getStackTraceString(e));
            autoInit();
        }
        return false;
    }

    /**
     * 设置每日一句提醒开关    true:  表示每日一句提醒功能开   false:  表示每日一句提醒功能关
     *
     * @throws RemoteException
     */
    public void setSweetWordsReminder(boolean enabled) throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setSweetWordsReminder(enabled);
        } catch (Exception e) {
            Log.e(TAG, "setSweetWordsReminder: " + Log.getStackTraceString(e));
            autoInit();
        }
    }

    /**
     * 获取是否设置了每日一句提醒功能     true:  每日一句提醒功能开   false:  每日一句提醒功能关
     *
     * @throws RemoteException
     */
    public boolean getSweetWordsReminder() throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return false;
        }
        try {
            return mICommunicateAidl.getSweetWordsReminder();
        } catch (Exception e) {
            Log.e(TAG, "getSweetWordsReminder: " + Log.getStackTraceString(e));
            autoInit();
        }
        return false;
    }

    /**
     * 设置久坐提醒       true:  表示久坐提醒功能开   false:  表示久坐提醒功能关
     *
     * @throws RemoteException
     */
    public void setSedentarinessReminder(boolean enabled) throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setSedentarinessReminder(enabled);
        } catch (Exception e) {
            Log.e(TAG, "setSedentarinessReminder: " + Log.getStackTraceString(e));
            autoInit();
        }
    }

    /**
     * 获取是否设置了久坐提醒功能    true:  久坐提醒功能开   false:  久坐提醒功能关
     *
     * @throws RemoteException
     */
    public boolean getSedentarinessReminder() throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return false;
        }
        try {
            return mICommunicateAidl.getSedentarinessReminder();
        } catch (Exception e) {
            Log.e(TAG, "getSedentarinessReminder: " + Log.getStackTraceString(e));
            autoInit();
        }

        return false;
    }

    /**
     * 设置手机与身体分离提醒       true:  表示手机与身体分离提醒功能开  false:  表示手机与身体分离提醒功能关
     *
     * @throws RemoteException
     */
    public void setMobileAwayBodyRemind(boolean enabled) throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setMobileAwayBodyRemind(enabled);
        } catch (Exception e) {
            Log.e(TAG, "setMobileAwayBodyRemind: " + Log.getStackTraceString(e));
            autoInit();
        }
    }

    /**
     * 获取是手机与身体分离提醒开关  true:  手机与身体分离提醒开关   false:  手机与身体分离提醒关
     *
     * @throws RemoteException
     */
    public boolean getMobileAwayBodyRemind() throws RemoteException {
        if (mICommunicateAidl == null) {
            autoInit();
            return false;
        }
        try {
            return mICommunicateAidl.getMobileAwayBodyRemind();
        } catch (Exception e) {
            Log.e(TAG, "getMobileAwayBodyRemind: " + Log.getStackTraceString(e));
            autoInit();
        }
        return false;
    }


    /**
     * 启动持亮背光
     */
    public void setConstantLight(boolean keepOn) {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setConstantLight(keepOn);
        } catch (Exception e) {
            Log.e(TAG, "setConstantLight: ", e);
            autoInit();
        }
    }

    /**
     * 设置 是否点击屏幕亮屏
     */
    public void setClickScreenLight(boolean isClickScreenLight) {
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            mICommunicateAidl.setClickScreenLight(isClickScreenLight);
        } catch (Exception e) {
            Log.e(TAG, "setClickScreenLight: ", e);
            autoInit();
        }
    }

    /**
     * 获取广播包数据
     */
    public String getAdvertiseData() {
        // Returns null when unbound or on failure, so callers must handle null as well as real
        // data.
        if (mICommunicateAidl == null) {
            autoInit();
            return null;
        }
        try {
            return mICommunicateAidl.getAdvertiseData();
        } catch (Exception e) {
            Log.e(TAG, "getAdvertiseData: " + Log.getStackTraceString(e));
            autoInit();
        }
        return null;
    }


    /**
     * Keys are listeners and values are the payload class each one wants. ConcurrentHashMap lets
     * onReadData iterate on a binder thread while listeners are added or removed, and it rejects
     * null keys and values.
     */
    private Map<ICommonAidlListener<T>, Class<T>> mListenerClassMap = new ConcurrentHashMap<>();

    public void addOnAidlCallBack(ICommonAidlListener<T> listener, Class<T> type) {
        // Registering the same listener again replaces its class, so one listener receives only
        // one type.
        mListenerClassMap.put(listener, type);
    }

    /**
     * Listeners not in the map are ignored, and an empty argument list removes nothing.
     */
    public void removeAidlCallBack(ICommonAidlListener... listeners) {
        for (ICommonAidlListener item : listeners) {
            mListenerClassMap.remove(item);
        }
    }

    public void removeAllCallback() {
        // Afterwards, incoming messages are still decoded but reach no one.
        mListenerClassMap.clear();
    }


    /**
     * 释放资源
     */
    public void onDestroy() {
        // Unbinding needs the context the bind used, so this runs before mContext is cleared.
        try {
            if (mWatchServiceConnect != null) {
                mContext.unbindService(mWatchServiceConnect);
                mWatchServiceConnect = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ", e);

        }
        mWatchServiceIntent = null;
        mListenerClassMap.clear();
        // With no context, autoInit no longer rebinds; initAIDL must be called again to resume.
        mContext = null;
    }

}
