/*
 * Keeps one process-wide link to a remote AIDL service and exposes that service's notification
 * store to local code: sending, listing, removing, updating, marking read and blacklisting, plus
 * typed message transfer. initNotificationWizard must run first, because it stores the application
 * context, binds the service and registers the battery receiver. When the binding connects, the
 * ICommunicateAidl proxy is stored and five callback stubs are installed, which pass incoming
 * notifications, deletions, updates and typed messages to listeners set by the caller. A public
 * call that finds no proxy, or catches an exception, calls autoInit to bind again and does not
 * repeat itself. Battery readings raise a local low-power notification at 20% and 10%.
 */
package com.talriza.fakewatch.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.talriza.commonbase.application.common.ServiceUtils;
import com.talriza.commonbase.communication.bluetooth.utils.ByteUtils;
import com.talriza.commonbase.communication.listener.ICommonAidlListener;
import com.talriza.commonbase.communication.message.Compatable;
import com.talriza.commonbase.communication.utils.GsonUtil;
import com.talriza.commonbase.database.DatabaseWizard;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.database.greendao.DaoSession;
import com.talriza.commonbase.database.utils.Base64Utils;
import com.talriza.commonbase.notification.battery.BatteryReceiver;
import com.talriza.commonbase.notification.listener.OnBatteryChangedListener;
import com.talriza.commonbase.notification.listener.OnReceiveNotificationListener;
import com.talriza.watchservice.ICommunicateAidl;
import com.talriza.watchservice.common.IConnectStateListener;
import com.talriza.watchservice.common.IStringTransmitListener;
import com.talriza.watchservice.notification.OnDeleteNotificationListener;
import com.talriza.watchservice.notification.OnReceiveNotification;
import com.talriza.watchservice.notification.OnUpdataNotificationListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NotificationWizard<T> {
    private final String TAG = "NotificationWizard";
    /**
     * Eager singleton built at class load with the raw type, so T is not fixed per instance and
     * the listener map accepts any type pairing.
     */
    private static NotificationWizard sNotificationWizard = new NotificationWizard();
    private Context mContext;
    private ICommunicateAidl mICommunicateAidl;
    /**
     * Serializes sendNotification, getAll, remove, removeAll, update and setRead against each
     * other; sendMessage, isBleConnect and add2BlackList run without it.
     */
    private Lock mLock = new ReentrantLock();
    private BatteryReceiver batteryReceiver;
    private OnReceiveNotificationListener mOnReceiveNotificationListener;
    private com.talriza.commonbase.notification.listener.OnDeleteNotificationListener mOnDeleteNotificationListener;
    private com.talriza.commonbase.notification.listener.OnUpdataNotificationListener mOnUpdataNotificationListener;
    private OnBatteryChangedListener mOnBatteryChangedListener;
    private AidlServiceConnection mAidlServiceConnection;
    private Intent mRemoteIntent;
    /**
     * True means the next reading of exactly 20 or 10 may send a low-power notification; it is
     * shared by both thresholds.
     */
    private boolean isNotify = true;

    private NotificationWizard() {
        // Registers the message type table that onReadData and sendMessage look up; it runs once,
        // when the singleton is created.
        Compatable.initCompatable();
    }

    public static NotificationWizard getInstance() {
        return sNotificationWizard;
    }

    private void autoInit() {
        // mContext is only set by initNotificationWizard, so before init every rebind attempt does
        // nothing and callers just get their empty or false result.
        if (mContext != null) {
            bindService();
        }
    }

    /**
     * Installed statically into BatteryReceiver by registerReceiver; every reading is first passed
     * to the caller's listener, then checked against the low-power rule.
     */
    private OnBatteryChangedListener onBatteryChangedListener = new OnBatteryChangedListener() {

        // One bean is reused for both alerts; only its content text changes, and its timestamp is
        // the time this listener was created, not the time of each alert.
        private NotificationBean lowPowerNotification = new NotificationBean(null,
                Integer.MIN_VALUE, 18,
                "电量低", "电量不足20%,请及时充电", "iconaddress",
                System.currentTimeMillis(), "fake_nw_talriza.low.power", "talriza.low.power", "talriza", false,
                true);

        @Override
        public void onBatteryChanged(int batteryPercent) {
            if (mOnBatteryChangedListener != null) {
                mOnBatteryChangedListener.onBatteryChanged(batteryPercent);
            }
            //未充电且电量不高于22%时检查是否需要提醒
            if (!BatteryReceiver.isCharging() && batteryPercent <= 22) {
                Log.d(TAG, "onBatteryChanged: " + batteryPercent);
                //电量为20%时只提醒一次，电量变为其他值后允许再次提醒
                if (batteryPercent == 20) {
                    // Example: uncharged readings 21, 20, 20, 19, 20 send at the first 20
                    // (isNotify becomes false), skip the second 20, reset to true at 19 and send
                    // again at the last 20; readings above 22 or while charging leave isNotify as
                    // it was.
                    if (isNotify) {
                        isNotify = false;
                        lowPowerNotification.setContent("电量不足20%,请及时充电");
                        sendNotification(lowPowerNotification);
                        Log.d(TAG, "onBatteryChanged: " + batteryPercent + ", " + isNotify);
                    }
                    isNotify = false;
                    //电量为10%时只提醒一次，电量变为其他值后允许再次提醒
                } else if (batteryPercent == 10) {
                    if (isNotify) {
                        isNotify = false;
                        lowPowerNotification.setContent("电量不足10%,请及时充电");
                        sendNotification(lowPowerNotification);
                        Log.d(TAG, "onBatteryChanged: " + batteryPercent + ", " + isNotify);
                    }
                    isNotify = false;
                } else {
                    // Any other value from 0 to 22 re-arms the alert, so the alert fires again
                    // only after the level has moved off 20 or 10.
                    isNotify = true;
                }
            }
        }
    };

    public void initNotificationWizard(Context context) {
        // The application context is kept rather than the caller's, and it must be set before
        // initAIDL and registerReceiver, which both use it.
        mContext = context.getApplicationContext();
        initAIDL();
        registerReceiver();
        Log.d(TAG, "initNotificationWizard");
    }

    /**
     * 发送通知消息
     */
    public void sendNotification(@NonNull NotificationBean notificationBean) {
        mLock.lock();
        try {
            // With no proxy the notification is dropped, not queued; binding starts and the caller
            // has to send it again after the connection arrives.
            if (mICommunicateAidl == null) {
                autoInit();
            } else {
                // The bean crosses the process boundary as a Gson JSON string, not as a
                // Parcelable.
                mICommunicateAidl.sendNotification(GsonUtil.toJson(notificationBean));
            }
        } catch (Exception e) {
            Log.e(TAG, "sendNotification: " + e.toString());
            autoInit();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Returns null when unbound, when the service returns null, or after any exception, which is
     * caught here; otherwise returns the parsed list with icons decoded.
     */
    public List<NotificationBean> getAll() throws RemoteException {
        mLock.lock();
        try {
            if (mICommunicateAidl == null) {
                autoInit();
                return null;
            }
            String result = mICommunicateAidl.getAll();
            if (result == null) return null;
            List<NotificationBean> lists = GsonUtil.parseJsonArray(result, NotificationBean[].class);

            for (NotificationBean notification : lists) {
                String iconBitmapStr = notification.getBitmap64();
                // Icons travel as Base64 text; a null or empty string leaves iconBitmap unset
                // instead of decoding.
                if (iconBitmapStr != null && !iconBitmapStr.equals("")) {
                    Bitmap bitmap = Base64Utils.string2Bitmap(iconBitmapStr);
                    notification.setIconBitmap(bitmap);
                }
            }
            Log.d(TAG, "getAll: " + lists.toString());
            return lists;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            autoInit();
        } finally {
            mLock.unlock();
        }
        // Reached only through the catch block, since the success and unbound paths return inside
        // the try.
        return null;
    }

    public void remove(long id) throws RemoteException {
        // The proxy is read for this log before the lock is taken, so the value logged may differ
        // from the one used below.
        Log.d(TAG, "remove: " + id + " -- " + mICommunicateAidl);
        mLock.lock();
        try {
            // Same pattern as update and setRead: forward by id when bound, otherwise start a
            // rebind and return without effect.
            if (mICommunicateAidl != null) {
                mICommunicateAidl.remove(id);
            } else {
                autoInit();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            autoInit();
        } finally {
            mLock.unlock();
        }
    }

    public void removeAll() throws RemoteException {
        Log.d(TAG, "removeAll: " + mICommunicateAidl);
        mLock.lock();
        try {
            // Clears the whole remote store; when unbound nothing is cleared and the call only
            // starts a rebind.
            if (mICommunicateAidl != null) {
                mICommunicateAidl.removeAll();
            } else {
                autoInit();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            autoInit();
        } finally {
            mLock.unlock();
        }
    }

    public void update(long id, String title, String content) throws RemoteException {
        mLock.lock();
        try {
            if (mICommunicateAidl != null) {
                // Only title and content are sent; the service's change comes back later through
                // mOnUpdateNotificationListenerStub if it reports one.
                mICommunicateAidl.update(id, title, content);
            } else {
                autoInit();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            autoInit();
        } finally {
            mLock.unlock();
        }
    }

    public void setRead(long id) throws RemoteException {
        Log.d(TAG, "setRead: " + id + " -- " + mICommunicateAidl);
        mLock.lock();
        try {
            if (mICommunicateAidl != null) {
                mICommunicateAidl.setRead(id);
            } else {
                autoInit();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            autoInit();
        } finally {
            mLock.unlock();
        }
    }

    public void setOnReceiveNotification(OnReceiveNotificationListener onReceiveNotificationListener) {
        // Plain setters; the stored listeners are called from the AIDL stubs, which run on the
        // binder thread pool rather than the main thread.
        this.mOnReceiveNotificationListener = onReceiveNotificationListener;
    }

    public void setOnDeleteNotificationListener(com.talriza.commonbase.notification.listener.OnDeleteNotificationListener onDeleteNotificationListener) {
        this.mOnDeleteNotificationListener = onDeleteNotificationListener;
    }

    public void setOnUpdataNotificationListener(com.talriza.commonbase.notification.listener.OnUpdataNotificationListener onUpdataNotificationListener) {
        this.mOnUpdataNotificationListener = onUpdataNotificationListener;
    }

    public void setOnBatteryChangedListener(OnBatteryChangedListener onBatteryChangedListener) {
        this.mOnBatteryChangedListener = onBatteryChangedListener;
    }

    /**
     * 获取数据库的接口
     */
    private DaoSession getDaoSession() {
        // Delegates to the DatabaseWizard singleton's session.
        return DatabaseWizard.getInstance().getDaoSession();
    }

    /**
     * 注册接收Receiver
     * 电量接收
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registration as well as later changes.
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        mContext.registerReceiver(batteryReceiver, intentFilter);
        // The listener is set on the BatteryReceiver class, not on the instance just registered.
        BatteryReceiver.setOnBatteryChangedListener(onBatteryChangedListener);
    }

    /**
     * 释放所有资源
     */
    public void onDestroy() {
        // Each release step has its own try so a failed unregister does not stop the service from
        // being unbound.
        try {
            mContext.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ", e);
        }

        try {
            if (mAidlServiceConnection != null) {
                mContext.unbindService(mAidlServiceConnection);
                // Cleared so a later bindService does not unbind this connection a second time.
                mAidlServiceConnection = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDestroy: ", e);
        }
        mRemoteIntent = null;

        // Drops all typed message listeners; mContext stays set, so a later public call can still
        // reach autoInit and bind again.
        mListenerClassMap.clear();
    }

    private IConnectStateListener.Stub mIConnectStateListener = new IConnectStateListener.Stub() {
        @Override
        public void bleOrJpushConnect(String tag) throws RemoteException {
            if (tag.equals("BLE_ADVERTISE_CONNECTED") || tag.equals("JPUSH_CONNECTED")) {
            }
        }

        @Override
        public void bleDisconnect() throws RemoteException {
        }
    };

    private IStringTransmitListener.Stub mIStringTransmitListener = new IStringTransmitListener.Stub() {
        @Override
        public void onReadData(String data) throws RemoteException {
            // Expects a six-character type header before the JSON body; ByteUtils.stringConvert
            // turns the header into the short that sendMessage encoded with shortConvert.
            String typeStr = data.substring(0, 6);
            Short type = ByteUtils.stringConvert(typeStr);

            // A type missing from the Compatable table yields null and the message is dropped
            // without any listener being called.
            Class<?> clz = Compatable.getDataType(type.shortValue());
            if (clz != null) {
                for (Map.Entry<ICommonAidlListener<T>, Class<T>> entry : mListenerClassMap.entrySet()) {
                    // Classes are compared by identity, so only listeners registered with exactly
                    // this class match; each matching listener gets its own parse of the body.
                    if (entry.getValue() == clz) {
                        //清除数据类型头
                        T t = GsonUtil.parseJson(data.substring(6, data.length()), entry.getValue());
                        entry.getKey().onReceiveBleData(t);
                    }
                }
            }
        }
    };

    private OnReceiveNotification.Stub mOnReceiveNotification = new OnReceiveNotification.Stub() {
        @Override
        public void onReceiveNotification(String data) throws RemoteException {
            // Same decode path as getAll: JSON to bean, then the Base64 icon to a Bitmap, before
            // the caller's listener sees it.
            NotificationBean notification = GsonUtil.parseJson(data, NotificationBean.class);// 将JSON数据反解析为NotificationBean对象。
            Log.d(TAG, "onReceiveNotification: " + notification);
            String iconBitmapStr = notification.getBitmap64(); // 获取Base64字符串
            if (iconBitmapStr != null && !iconBitmapStr.equals("")) {
                Bitmap bitmap = Base64Utils.string2Bitmap(iconBitmapStr); // 将Base64字符串转换成Bitmap对象
                notification.setIconBitmap(bitmap); // 给通知消息的iconBitmap属性赋值为Bitmap
            }
            // 调用OnReceiveNotificationListener接口的onReceiveNotification方法接口方法。
            if (mOnReceiveNotificationListener != null)
                mOnReceiveNotificationListener.onReceiveNotification(notification);
        }
    };

    /**
     * Each callback forwards to the caller's delete listener if one is set, by id, by notification
     * key or for all, then logs.
     */
    private OnDeleteNotificationListener.Stub mOnDeleteNotificationListenerStub = new
            OnDeleteNotificationListener.Stub() {
                @Override
                public void OnDeleteOneNotification(long id) throws RemoteException {
                    if (mOnDeleteNotificationListener != null)
                        mOnDeleteNotificationListener.OnDeleteOneNotification(id);
                    Log.d(TAG, "OnDeleteOneNotification");
                }

                @Override
                public void OnDeleteOneByNotificationKey(String notificationKey) throws RemoteException {
                    if (mOnDeleteNotificationListener != null)
                        mOnDeleteNotificationListener.OnDeleteOneByNotificationKey(notificationKey);
                    Log.d(TAG, "OnDeleteOneByNotificationKey");
                }

                @Override
                public void OnDeleteAllNotification() throws RemoteException {
                    if (mOnDeleteNotificationListener != null)
                        mOnDeleteNotificationListener.OnDeleteAllNotification();
                    Log.d(TAG, "OnDeleteAllNotification");
                }
            };

    private OnUpdataNotificationListener.Stub mOnUpdateNotificationListenerStub = new OnUpdataNotificationListener
            .Stub() {
        @Override
        public void onUpdataNotification(String data) throws RemoteException {
            // Unlike onReceiveNotification and getAll, the updated bean's Base64 icon is not
            // decoded here.
            NotificationBean notificationBean = GsonUtil.parseJson(data, NotificationBean.class);
            if (mOnUpdataNotificationListener != null)
                mOnUpdataNotificationListener.onUpdataNotification(notificationBean);
        }
    };

    /**
     * Lets the caller learn when the remote service binds or drops; onAidlServiceConnected comes
     * only after all callback stubs are installed.
     */
    public interface AidlConnectListener {
        void onAidlServiceConnected();

        void onAidlServiceDisconnected();
    }

    /**
     * Stores the proxy on connect and clears it on disconnect, then defers to
     * mAidlConnectListener, which does the callback wiring.
     */
    private class AidlServiceConnection implements ServiceConnection {
        private AidlConnectListener mAidlConnectListener;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected: NotificationWizard");
            mICommunicateAidl = ICommunicateAidl.Stub.asInterface(service);

            if (mAidlConnectListener != null) {
                mAidlConnectListener.onAidlServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "onServiceDisconnected: NotificationWizard");
            // After this, every public call sees a null proxy and triggers a rebind through
            // autoInit.
            mICommunicateAidl = null;
            if (mAidlConnectListener != null) {
                mAidlConnectListener.onAidlServiceDisconnected();
            }
        }

        void setAidlConnectListener(AidlConnectListener l) {
            mAidlConnectListener = l;
        }
    }

    private AidlConnectListener nwAidlConnectListener;

    public void setNwAidlConnectListener(AidlConnectListener l) {
        nwAidlConnectListener = l;
    }

    /**
     * Wiring order matters: the five stubs are registered with the service before the caller's
     * listener is told, and a RemoteException midway skips the caller's callback and rebinds.
     */
    private AidlConnectListener mAidlConnectListener = new AidlConnectListener() {
        @Override
        public void onAidlServiceConnected() {
            try {
                mICommunicateAidl.setBleConnectStateListener(mIConnectStateListener);
                mICommunicateAidl.setOnReceiveMessageListener(mIStringTransmitListener);
                mICommunicateAidl.setOnReceiveNotification(mOnReceiveNotification);
                mICommunicateAidl.setOnDeleteNotificationListener(mOnDeleteNotificationListenerStub);
                mICommunicateAidl.setOnUpdataNotificationListener(mOnUpdateNotificationListenerStub);
                if (nwAidlConnectListener != null) nwAidlConnectListener.onAidlServiceConnected();
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
                autoInit();
            }
        }

        @Override
        public void onAidlServiceDisconnected() {
            if (nwAidlConnectListener != null) nwAidlConnectListener.onAidlServiceDisconnected();
        }
    };

    /**
     * 初始化AIDL
     */
    private void initAIDL() {
        bindService();
    }

    /**
     * 绑定Serveice
     */
    private void bindService() {
        Log.d(TAG, "before bindService");
        // Each call unbinds the stored connection, if any, and replaces it with a new one.
        try {
            if (mAidlServiceConnection != null) mContext.unbindService(mAidlServiceConnection);
        } catch (Exception e) {
            Log.e(TAG, "bindService: ", e);
        }
        // Setting the package makes the service intent explicit, which bindService requires on
        // Android 5.0 and later; the action selects the service inside that package.
        mRemoteIntent = new Intent();
        mRemoteIntent.setPackage("com.talriza.watchservice");
        mRemoteIntent.setAction("com.talriza.aidl.ble.watchservice");
        mAidlServiceConnection = new AidlServiceConnection();
        mAidlServiceConnection.setAidlConnectListener(mAidlConnectListener);
        // If no user handle is found, neither start nor bind happens, the proxy stays null, and
        // every later call tries again through autoInit.
        UserHandle userHandle = ServiceUtils.getUserHandle("CURRENT_OR_SELF");
        if (userHandle != null) {
            // Starting as well as binding keeps the service alive after this side unbinds, as a
            // started service runs until it is stopped.
            ServiceUtils.startServiceAsUser(mContext, mRemoteIntent, userHandle);
            ServiceUtils.bindServiceAsUser(mContext, mRemoteIntent, mAidlServiceConnection, Context.BIND_AUTO_CREATE,
                    userHandle);
            Log.d(TAG, "bindService: " + userHandle.toString());
        }
        Log.d(TAG, "after bindService");
    }

    /**
     * 发送要传输至手表的数据
     */
    public void sendMessage(Object t, @NonNull String filePath) throws RemoteException {
        // Null objects, an unbound proxy, a disconnected BLE link and unregistered types all
        // return without sending; only the unbound case starts a rebind.
        if (t == null) {
            return;
        }
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            if (!mICommunicateAidl.isBleConnect()) return;
            Compatable.TypeAndCounter tc = Compatable.getDataType(t.getClass());
            if (tc != null) {
                short type = tc.getType();
                // The type short becomes the six-character header that onReadData on the receiving
                // side strips with substring(0, 6).
                String dataType = ByteUtils.shortConvert(type);
                mICommunicateAidl.sendMessage(dataType + GsonUtil.toJson(t), filePath);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            autoInit();
        }
    }

    /**
     * False means either the proxy is missing or the remote call failed, not only that the BLE
     * link is down.
     */
    public boolean isBleConnect() {
        Log.i(TAG, "isBleConnect");
        try {
            if (mICommunicateAidl == null) {
                autoInit();
                return false;
            }
            return mICommunicateAidl.isBleConnect();
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
            autoInit();
        }
        return false;
    }

    /**
     * 添加到app黑名单
     */
    public void add2BlackList(NotificationBean notificationBean) throws RemoteException {
        Log.i(TAG, "add2BlackList");
        if (mICommunicateAidl == null) {
            autoInit();
            return;
        }
        try {
            // Only the bean's package name is sent, so the whole app is blacklisted, not the
            // single notification.
            mICommunicateAidl.add2Black(notificationBean.getPkgName());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            autoInit();
        }
    }

    /**
     * ConcurrentHashMap lets onReadData iterate while listeners are added or removed on other
     * threads; it rejects null keys and values, and re-adding a listener replaces its class.
     */
    private Map<ICommonAidlListener<T>, Class<T>> mListenerClassMap = new ConcurrentHashMap<>();

    public void addOnAidlCallBack(ICommonAidlListener<T> listener, Class<T> clz) {
        mListenerClassMap.put(listener, clz);
    }

    public void removeAidlCallBack(ICommonAidlListener... listener) {
        // Removing a listener that was never added is a no-op.
        for (ICommonAidlListener l : listener) {
            mListenerClassMap.remove(l);
        }
    }
}
