/*
 * A foreground, sticky service that watches call state and rejects ringing calls from numbers with
 * no contact name while the "stopstranger" system setting is 1. When it rejects a call, it also
 * deletes that number's call-log rows. When a call goes straight from ringing to idle, it builds a
 * missed-call NotificationBean and passes it to a static OnNotificationPostedListener. All of this
 * state lives in the PhoneStateListener through mLastState. A second path, scanner() then
 * clearCache(), uses hidden PackageManager methods through reflection to collect per-app cache
 * sizes into listCache and to ask the system to free storage.
 */
package com.talriza.commonbase.notification.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.talriza.commonbase.R;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.notification.listener.OnNotificationPostedListener;
import com.talriza.commonbase.notification.utils.Util;
import com.talriza.commonbase.notification.wizard.NotificationBroadcastWizard;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Call2Service extends Service {

    private static final String TAG = "Call2Service";

    public Call2Service() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private Context mContext;
    private TelephonyManager mTelephonyManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registers for call-state changes only; the registration is undone in onDestroy with
        // LISTEN_NONE.
        mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        listCache = new ArrayList<>();
        listCache.clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, so repeated starts re-post the same notification id 1
        // instead of stacking new ones.
        startForeground();
        // START_STICKY asks the system to recreate the service after it is killed, which
        // re-registers the phone listener in onCreate.
        return START_STICKY;
    }

    private void startForeground() {


        Intent notificationIntent = new Intent(getApplicationContext(), Call2Service.class);

        // Tapping the ongoing notification just restarts this service; FLAG_UPDATE_CURRENT reuses
        // request code 1 and refreshes the intent.
        PendingIntent pendingIntent = PendingIntent.getService(
                getApplicationContext(), 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setContentTitle("电话服务")
                .setContentText("")
                .setContentIntent(pendingIntent);
        Notification notification = notifyBuilder.build();
        startForeground(1, notification);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener must be detached before restarting. Otherwise the old instance would keep
        // receiving callbacks next to the new one.
        mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        Intent i = new Intent(this, Call2Service.class);
        i.setPackage("com.talriza.commonbase");
        // Immediately starts a fresh instance, so stopping the service only ends up re-running
        // onCreate and onStartCommand.
        startService(i);
    }

    /**
     * 进行拦截
     *
     * @param incomingNumber
     */
    private void intercept(final String incomingNumber) {
        final ContentResolver resolver = getContentResolver();
        final Uri uri = Uri.parse("content://call_log/calls");
        // The observer is registered before the call is hung up so that it catches the call-log
        // row written afterwards. It watches descendants (true) and removes itself after the first
        // change.
        resolver.registerContentObserver(uri, true, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                //删除数据
                resolver.delete(uri, "number=?", new String[]{incomingNumber});
                //进行反注册
                resolver.unregisterContentObserver(this);
            }
        });
        //挂断电话
        endCall();
    }


    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // The contact name is looked up on every state change, including idle and off-hook,
            // and is reused below for the missed-call text.
            String name = Util.getContactName(mContext, incomingNumber);

            Log.d(TAG, "state: " + state + ", num: " + incomingNumber + ", name: " + name);

            //当前电话号码不在通讯录中,那么需要进行拦截
            if (state == TelephonyManager.CALL_STATE_RINGING) {

                // If the setting is absent, the default of 1 switches blocking on.
                int stop = Settings.System.getInt(getContentResolver(),
                        "stopstranger", 1);

                boolean isIntercept = (stop == 1);
                // A number whose contact name is empty or only whitespace counts as a stranger.
                if (isIntercept && TextUtils.isEmpty(name.trim())) {//如果没有名字
                    intercept(incomingNumber);
                    // Returning here skips the mLastState update. For example, idle→ringing is
                    // blocked, so mLastState stays idle, and the next idle event does not look
                    // like a missed call.
                    return;
                }
            }

            // A missed call is ringing followed directly by idle. An answered call passes through
            // off-hook, so its final idle event sees mLastState as off-hook and posts nothing.
            if (mLastState == TelephonyManager.CALL_STATE_RINGING
                    && state == TelephonyManager.CALL_STATE_IDLE) {
                // 由 响铃 到 空闲

                if (TextUtils.isEmpty(name)) {
                    name = incomingNumber;
                }
                // 发送未接来电通知

                if (mOnNotificationPostedListener != null) {
                    // Every missed call uses Integer.MIN_VALUE as id, type 11 and the same fixed
                    // key, so all of them share one identity downstream.
                    NotificationBean notificationBean = new NotificationBean(null, Integer.MIN_VALUE,
                            11,
                            "未接来电",
                            "姓名:" + name + "\n" + "号码:" + incomingNumber,
                            "iconAddress",
                            System.currentTimeMillis(),
                            "nk_call2service+com.talriza.wearablephone",
                            "com.talriza.wearablephone",
                            "电话",
                            false, true);
                    notificationBean.setComponentClassName("PhoneActivity");
                    // tintDrawable2Base64 returns the bean to use, so the reference is replaced
                    // rather than relying on in-place changes.
                    notificationBean = NotificationBroadcastWizard.getInstance().tintDrawable2Base64(notificationBean, R.mipmap.talriza_watch_miss_call);
                    mOnNotificationPostedListener.onNotificationPosted(notificationBean);

                }
            }

            mLastState = state;
        }
    };
    private int mLastState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Static, so one listener serves whatever instance is running; calls that arrive before it is
     * set produce no notification.
     */
    private static OnNotificationPostedListener mOnNotificationPostedListener;

    public static void setOnNotificationPostedListener(OnNotificationPostedListener listener) {
        mOnNotificationPostedListener = listener;
    }

    /**
     * 通过反射获取 ServiceManager 中的 phone 服务并挂断电话
     */
    public void endCall() {
        // Looks up the "phone" binder through reflection on ServiceManager, but the actual hang-up
        // goes through TelecomManager. Any failure in either step is logged and the call keeps
        // ringing.
        try {
            //1.获取到该类的clazz
            Class<?> serviceManager = Call2Service.class.getClassLoader().loadClass("android.os.ServiceManager");
            //2.通过方法名 和 方法的参数列表,获取一个方法的描述
            Method getService = serviceManager.getDeclaredMethod("getService", String.class);
            //3.传入 空(方法的调用者),需要的参数,然后得到结果
            IBinder result = (IBinder) getService.invoke(null, "phone");

            ITelephony iTelephony = ITelephony.Stub.asInterface(result);
            //调用挂断电话方法
            ((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
        } catch (Exception e) {
            Log.e(TAG, "endCall: ", e);
        }
    }


    /**
     * Class name used to reach the hidden getPackageSizeInfo and freeStorageAndNotify methods by
     * reflection.
     */
    private final String pmCls = "android.content.pm.PackageManager";
    // 获取到所有的应用程序的信息和名字
    private ExecutorService cacheService = Executors.newSingleThreadExecutor();
    /**
     * Runs on the single-thread executor and sleeps 100 ms before each installed package. A device
     * with 200 packages therefore takes at least about 20 s to scan.
     */
    private Runnable cacheRunnable = new Runnable() {
        @Override
        public void run() {
            SystemClock.sleep(100);
            List<PackageInfo> packageInfos = pm.getInstalledPackages(0);//获取设备上所有安装的程序
            Log.d(TAG, "run: " + packageInfos.size());
            int count = 0;
            for (PackageInfo packageInfo : packageInfos) {
                SystemClock.sleep(100);
                count++;
                Log.d(TAG, "run: " + count);
                try {
                    Class<?> pmClass = Call2Service.this.getClass().getClassLoader().loadClass(pmCls);
                    Method getPackageSizeInfo = pmClass.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    // Size results arrive later and asynchronously through mStatsObserver, so
                    // listCache is not complete when this loop ends.
                    getPackageSizeInfo.invoke(pm, packageInfo.packageName, mStatsObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String name = packageInfo.applicationInfo.loadLabel(pm).toString();
                Log.d(TAG, "run: " + name);

            }

        }
    };
    /**
     * Set only by scanner(), which must run before cacheRunnable or clearCache use it.
     */
    private PackageManager pm;

    /**
     * Assigns pm first because the queued runnable reads it on the executor thread.
     */
    private void scanner() {
        pm = getPackageManager();
        Log.d(TAG, "scanner: 正在初始化128核扫描引擎.....");
        cacheService.execute(cacheRunnable);


    }

    /**
     * 清理缓存
     */
    private void clearCache() {

        try {
            Class<?> pmClass = this.getClass().getClassLoader().loadClass(pmCls);
            Method freeStorageAndNotify = pmClass.getDeclaredMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            // Long.MAX_VALUE asks the system to free as much cached storage as it can. Errors from
            // the reflective call are only logged.
            freeStorageAndNotify.invoke(pm, Long.MAX_VALUE, new MyIPackageDataObserver());


        } catch (Exception e) {
            Log.e(TAG, "clearCache: ", e);
        }
        // The collected cache list is emptied whether or not the reflective call succeeded.
        listCache.clear();
    }


    /**
     * pm.freeStorageAndNotify(Long.MAX_VALUE, new MyIPackageDataObserver());调用需要的
     */
    private class MyIPackageDataObserver extends IPackageDataObserver.Stub {

        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
            //留空实现即可
        }
    }

    /**
     * 具体的一个缓存应用对象
     */
    private class CachInfo {
        /*应用的包名*/
        private String packageName;
        /*缓存的大小*/
        private String cachesize;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getCachesize() {
            return cachesize;
        }

        public void setCachesize(String cachesize) {
            this.cachesize = cachesize;
        }


        CachInfo(String packageName, String cachesize) {
            this.packageName = packageName;
            this.cachesize = cachesize;
        }
    }

    /**
     * Created in onCreate and filled from binder callbacks, not from the thread that started the
     * scan.
     */
    private List<CachInfo> listCache;

    private IPackageStatsObserver.Stub mStatsObserver = new IPackageStatsObserver.Stub() {
        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            //当获取到应用程序缓存大小的时候回调的方法,如果缓存大于0 表示有缓存,需要进行清理
            long cachesize = pStats.cacheSize;
            // Only packages with a non-zero cache are recorded; the byte count is turned into a
            // human-readable size string first.
            if (cachesize > 0) {
                String cache = Formatter.formatFileSize(Call2Service.this, cachesize);
                listCache.add(new CachInfo(pStats.packageName, cache));

            }
        }
    };
}
