/*
 * Collects phone notifications from several sources and funnels each one through callback. The
 * sources are the push channel, the BLE advertiser, a receiver for two custom broadcast actions,
 * an SMS receiver and a call service. There each bean is checked against the per-package block
 * list, saved into a size-capped table, given a Base64 icon and passed to the receive listener.
 * Public methods let callers read, delete, edit and mark stored notifications, and the delete and
 * update listeners hear the outcome. initNotificationWizard must run first because it sets the
 * context used for resources, receivers and settings, and onDestroy undoes its registrations.
 */
package com.talriza.commonbase.notification.wizard;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.talriza.commonbase.R;
import com.talriza.commonbase.application.SystemSettingsUtils;
import com.talriza.commonbase.application.image.BitmapDrawableUtils;
import com.talriza.commonbase.application.watch.ThemeUtils;
import com.talriza.commonbase.communication.IntelligentPush;
import com.talriza.commonbase.communication.bluetooth.ble.periphery.Advertiser;
import com.talriza.commonbase.communication.listener.CommonTransmitListener;
import com.talriza.commonbase.database.DatabaseWizard;
import com.talriza.commonbase.database.bean.BitmapData;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.database.bean.NotificationList;
import com.talriza.commonbase.database.greendao.BitmapDataDao;
import com.talriza.commonbase.database.greendao.DaoSession;
import com.talriza.commonbase.database.greendao.NotificationListDao;
import com.talriza.commonbase.database.utils.Base64Utils;
import com.talriza.commonbase.notification.http.icon.IconWizard;
import com.talriza.commonbase.notification.http.icon.NormalIcon;
import com.talriza.commonbase.notification.listener.OnDeleteNotificationListener;
import com.talriza.commonbase.notification.listener.OnNotificationPostedListener;
import com.talriza.commonbase.notification.listener.OnReceiveNotificationListener;
import com.talriza.commonbase.notification.listener.OnUpdataNotificationListener;
import com.talriza.commonbase.notification.service.Call2Service;
import com.talriza.commonbase.notification.service.NotificationBroadcastService;
import com.talriza.commonbase.notification.service.Sms2Service;
import com.talriza.commonbase.notification.view.SmsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 通知管理器
 */
public class NotificationBroadcastWizard {
    /**
     * Single shared instance, created on the first getInstance call; the private constructor
     * leaves all setup to initNotificationWizard.
     */
    private static NotificationBroadcastWizard sNotificationWizard;
    private final String TAG = "NotifiBroadcastWizard";
    /**
     * Application context set by initNotificationWizard and null before it; resource lookups,
     * receiver registration, settings reads and the SMS dialog all depend on it.
     */
    private Context mContext;
    /**
     * Receiver for the two custom notify actions; it is recreated on every init after the previous
     * one is unregistered.
     */
    private NotificationBroadcastService mNotificationBroadcastService;
    private Sms2Service mSms2Service;
    /**
     * app icon wizard
     */
    private IconWizard mIconWizard;
    /**
     * inner icons map
     */
    private Map<String, Integer> iconMap = new HashMap<>();
    /**
     * NotificationBean OnReceiveNotificationListener
     */
    private OnReceiveNotificationListener mOnReceiveNotificationListener;
    /**
     * NotificationBean OnDeleteNotificationListener
     */
    private OnDeleteNotificationListener mOnDeleteNotificationListener;
    /**
     * NotificationBean OnUpdataNotificationListener
     */
    private OnUpdataNotificationListener mOnUpdataNotificationListener;

    /**
     * Serializes work on the stored notification table, so the load-trim-insert sequence cannot
     * interleave with getAll, remove, update or setRead. It is reentrant, which lets
     * removeByNotificationKey call remove while already holding it. checkNotBlacklisted,
     * add2BlackList and the icon cache writes run without it.
     */
    private Lock mLock = new ReentrantLock();

    private NotificationBroadcastWizard() {

    }

    public static NotificationBroadcastWizard getInstance() {
        if (sNotificationWizard == null)
            sNotificationWizard = new NotificationBroadcastWizard();
        return sNotificationWizard;
    }

    /**
     * Receives beans from the push channel and, on API 21 and above, from the advertiser. It sets
     * the notification id to Integer.MIN_VALUE before handing them to callback, which sets them
     * apart from beans that arrive with an id of their own.
     */
    private CommonTransmitListener<NotificationBean> mCommonTransmitListener = new CommonTransmitListener<NotificationBean>() {
        @Override
        public void onReadData(NotificationBean notificationBean, String filePath) {
            Log.d(TAG, "onReadData: " + notificationBean);
            notificationBean.setNotificationId(Integer.MIN_VALUE);
            callback(notificationBean);
        }
    };

    /**
     * Kept in a field so that a new SMS can dismiss the dialog opened for the previous one.
     */
    private SmsDialog smsDialog;

    /**
     * 初始化通知管理器
     *
     * @param context
     */
    public void initNotificationWizard(Context context) {
        // The application context is kept because this singleton holds it for the life of the
        // process.
        mContext = context.getApplicationContext();
        NormalIcon normalIcon = new NormalIcon();
        // putAll merges into the existing map, so calling init again only overwrites entries with
        // the same package keys.
        iconMap.putAll(normalIcon.getIconMap());
        Log.d(TAG, "initNotificationWizard: iconMap size = " + iconMap.size() + "\n" + iconMap);
        IntelligentPush.getInstance().setOnReceiveMessageListener(mCommonTransmitListener, NotificationBean.class);
        // The advertiser listener is only set on API 21 and above; older devices get notifications
        // only from the other sources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Advertiser.getInstance().setANCSCommonTransmitListener(mCommonTransmitListener);
        }
        NotificationBroadcastService.setOnNotificationPostedListener(new OnNotificationPostedListener() {
            @Override
            public void onNotificationPosted(NotificationBean notificationBean) {
                callback(notificationBean);
            }
        });
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.LWQSYSTEM_SEND_NOTIFY_EINT");
        filter.addAction("android.intent.action.LWQSYSTEM_SEND_NOTIFY_EINT_CAN");
        // Unregistering first keeps a repeated init from leaving the old receiver registered. On
        // the first call the field is still null, and the exception this raises is only logged.
        try {
            mContext.unregisterReceiver(mNotificationBroadcastService);
        } catch (Exception e) {
            Log.e(TAG, "initNotificationWizard: ", e);
        }
        mNotificationBroadcastService = new NotificationBroadcastService();
        mContext.registerReceiver(mNotificationBroadcastService, filter);

        try {
            mContext.unregisterReceiver(mSms2Service);
        } catch (Exception e) {
            Log.e(TAG, "initNotificationWizard: ", e);
        }
        mSms2Service = new Sms2Service();
        // SMS beans differ from the other sources: they may open the on-phone dialog before going
        // through the normal callback path.
        Sms2Service.setOnNotificationPostedListener(new OnNotificationPostedListener() {
            @Override
            public void onNotificationPosted(NotificationBean notificationBean) {
                handleSMSWhenBindingWatch(notificationBean);
                callback(notificationBean);
            }
        });
        final IntentFilter smsIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        mContext.registerReceiver(mSms2Service, smsIntentFilter);

        // The call service is started before its static listener is set; anything it posts earlier
        // goes to whatever listener the class already held.
        final Intent intent = new Intent(mContext, Call2Service.class);
        mContext.startService(intent);
        Call2Service.setOnNotificationPostedListener(new OnNotificationPostedListener() {
            @Override
            public void onNotificationPosted(NotificationBean notificationBean) {
                callback(notificationBean);
            }
        });
        mIconWizard = IconWizard.getInstance();
        // Downloaded icons come back through iconLis, which caches them in BitmapData so that
        // later obtainBitmap calls can find them.
        mIconWizard.setOnIconDownloadListener(iconLis);
        Log.d(TAG, "initNotificationWizard: ");
    }

    private void handleSMSWhenBindingWatch(NotificationBean notificationBean) {
        // The dialog appears only when this setting exists and differs from "bound". A missing
        // setting returns null and shows nothing, and so does "bound".
        final String bindStatus = SystemSettingsUtils.getString(mContext, "watch_bind_status");
        if (bindStatus != null && !bindStatus.equals("bound")) {
            // Dismissing the old dialog first means only one SMS dialog is on screen at a time.
            if (smsDialog != null && smsDialog.isShowing())
                smsDialog.dismiss();

            smsDialog = new SmsDialog(mContext, R.layout.service_sms_display);
            smsDialog.setSmsContent(notificationBean.getContent());

            smsDialog.show();
        }
    }

    /**
     * 回调接口
     *
     * @param notificationBean
     */
    public void callback(NotificationBean notificationBean) {
        // checkNotBlacklisted also writes: on a package's first sight it inserts a
        // NotificationList row and returns true. Because it already runs here for the log, the
        // check on the next line finds that new row and returns its stored flag, which is not
        // blacklisted, so the result is true both times.
        Log.v(TAG, "callback: " + checkNotBlacklisted(notificationBean));
        // With no receive listener set, nothing is stored or delivered. Beans that are blocked,
        // have a blank package or fail the check are dropped.
        if (mOnReceiveNotificationListener != null && checkNotBlacklisted(notificationBean)) {
            notificationBean = insertNotificationBean(notificationBean);
            notificationBean = obtainBitmap(notificationBean);
            // obtainBitmap returns null only for a null input, so in practice every bean that
            // passes the check reaches the listener.
            if (notificationBean != null)
                mOnReceiveNotificationListener.onReceiveNotification(notificationBean);
        }
    }

    /**
     * 把通知栏的数据保存到数据库中
     *
     * @param notificationBean
     * @return
     */
    private NotificationBean insertNotificationBean(NotificationBean notificationBean) {
        // The lock is held across the load, the trim and the insert, so the row count cannot
        // change in between.
        mLock.lock();
        try {
            // A null package name makes the equals call below throw; the catch logs it and the
            // bean is returned unsaved, keeping whatever id it arrived with.
            String appPkg = notificationBean.getPkgName();
            // Beans from these packages are never persisted. Id -1 marks that, and they return
            // before any trimming; obtainSystemIcon still gives them tinted icons later.
            if (appPkg.equals("com.talriza.music.wearablemusic")
                    || appPkg.equals("com.talriza.heartrate.heartrate")
                    || appPkg.equals("com.talriza.plus.route_navigation")
                    || appPkg.equals("com.talriza.app.radio")
                    || appPkg.equals("com.talriza.record.wearablerecorder")
                    || appPkg.equals("com.talriza.wearablesport")) {
                notificationBean.setId(-1L);
                Log.d(TAG, "some system app notification not need insert to database: id = " + notificationBean.getId());
                return notificationBean;
            }
            // 数据库存储通知信息最多条数
            final int MAX_NOTIFICATION_SIZE = 30;

            List<NotificationBean> notificationBeanList = getDaoSession().getNotificationBeanDao().loadAll();
            // drop the oldest entries so that at most MAX_NOTIFICATION_SIZE remain after the insert
            if (notificationBeanList != null && notificationBeanList.size() >= MAX_NOTIFICATION_SIZE) {
                // Worked sizes: with 30 rows, index 0 is deleted and one is inserted, leaving 30.
                // With 32 rows, the loop bound is 32 - 29 = 3, so indices 0 to 2 are deleted,
                // leaving 29, and the insert makes 30. "First" here means the order loadAll
                // returns.
                if (notificationBeanList.size() == MAX_NOTIFICATION_SIZE) {
                    getDaoSession().getNotificationBeanDao().deleteInTx(notificationBeanList.get(0));
                    getDaoSession().getNotificationBeanDao().insertInTx(notificationBean);
                } else {
                    for (int i = 0; i < notificationBeanList.size() - (MAX_NOTIFICATION_SIZE - 1); i++) {
                        getDaoSession().getNotificationBeanDao().deleteInTx(notificationBeanList.get(i));
                    }
                    getDaoSession().getNotificationBeanDao().insertInTx(notificationBean);
                }
            } else
                getDaoSession().getNotificationBeanDao().insertInTx(notificationBean);
        } catch (Exception e) {
            // Failures are only logged, and the bean is still returned, so callback delivers it
            // even when it was never saved.
            Log.e(TAG, "insertNotificationBean: " + e.toString());
        } finally {
            mLock.unlock();
        }

        Log.d(TAG, "insertNotificationBean:\n" + notificationBean.toString());
        return notificationBean;
    }

    /**
     * 检查是否属于未被拉黑的数据
     */
    private boolean checkNotBlacklisted(NotificationBean notificationBean) {
        // A null or empty package counts as blocked, which makes callback drop the bean.
        if (notificationBean.getPkgName() == null || notificationBean.getPkgName().equals(""))
            return false;
        try {
            boolean isExist = false;
            boolean isBlack = false;
            List<NotificationList> notificationLists = getDaoSession().getNotificationListDao().loadAll();
            // On an empty table the package is registered as not blacklisted and allowed, without
            // scanning.
            if (notificationLists == null || notificationLists.size() == 0) {
                NotificationList nl = new NotificationList(null, notificationBean.getAppName(), notificationBean.getPkgName(), false);
                getDaoSession().getNotificationListDao().insertInTx(nl);
                return true; /* 初次检表，需要进行Icon的获取过程 */
            }
            Log.v(TAG, notificationLists.toString());
            // When several rows share a package, the last one wins. A row with an empty package
            // ends the scan, so rows after it are never compared, and a package listed only after
            // such a row is treated as new and inserted again.
            for (NotificationList notificationList : notificationLists
                    ) {
                String appPkg = notificationList.getAppPkg();
                if (appPkg == null || appPkg.equals("")) {
                    break;
                } else if (appPkg.equals(notificationBean.getPkgName())) {
                    isExist = true;
                    isBlack = notificationList.getIsBlacklist();
                }
            }
            // An unseen package is added as not blacklisted and allowed. Blocking only applies
            // once add2BlackList has flipped its row.
            if (!isExist) {
                NotificationList nl = new NotificationList(null, notificationBean.getAppName(), notificationBean.getPkgName(), false);
                getDaoSession().getNotificationListDao().insertInTx(nl);
                return true; /* 接收到一条原先不存在与数据库中的数据，需要检查Icon表 */
            }
            return !isBlack; // 黑名单为true，取反即为false，非黑名单为false，取反即为true
        } catch (Exception e) {
            Log.e(TAG, "checkNotBlacklisted: " + e.toString());
            // Any database error makes the bean count as blocked, so callback drops it rather than
            // delivering it.
            return false;
        }
    }

    /**
     * 添加到消息黑名单中，黑名单中的包名消息将不提示到手表上
     *
     * @param appPkg
     */
    public void add2BlackList(String appPkg) {

        // If no row exists for the package yet, nothing changes and nothing is blocked; a package
        // gets a row only after checkNotBlacklisted has seen it once. Nothing in this class sets
        // the flag back to false.
        NotificationList notificationList = getDaoSession()
                .getNotificationListDao().queryBuilder()
                .where(NotificationListDao.Properties.AppPkg.eq(appPkg)).unique();
        if (notificationList != null) {
            notificationList.setIsBlacklist(true);
            getDaoSession().getNotificationListDao().updateInTx(notificationList);
        }
        Log.v(TAG, "add2BlackList: " + appPkg);
    }

    /**
     * 获取所有保存在本地数据库中的手机通知栏数据
     *
     * @return
     */
    public List<NotificationBean> getAll() {
        // The lock keeps the table from being trimmed or deleted from while the list is built.
        mLock.lock();

        try {
            List<NotificationBean> result = new ArrayList<>();
            List<NotificationBean> notificationBeanList = getDaoSession().getNotificationBeanDao().loadAll();
            for (NotificationBean notificationBean : notificationBeanList
                    ) {
                // Icons are filled in again on every read instead of relying on what was stored; a
                // null bean from obtainBitmap would simply be skipped.
                notificationBean = obtainBitmap(notificationBean);
                if (notificationBean != null)
                    result.add(notificationBean);
            }
            Log.v(TAG, "getAll: " + result.toString());
            return result;
        } catch (Exception e) {
            Log.e(TAG, "getAll: " + e.toString());
            // On failure this returns null rather than an empty list, so callers must handle null.
            return null;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 删除单独的通知栏数据
     *
     * @param id
     */
    public void remove(long id) {
        // The delete listener is notified whether or not the delete worked. An unknown id loads
        // null, and the failure the delete then raises is caught and still reported as a deletion.
        mLock.lock();

        try {
            NotificationBean notificationBean = getDaoSession().getNotificationBeanDao().load(id);
            getDaoSession().getNotificationBeanDao().deleteInTx(notificationBean);
            Log.v(TAG, "remove: " + id);
            if (mOnDeleteNotificationListener != null)
                mOnDeleteNotificationListener.OnDeleteOneNotification(id);
        } catch (Exception e) {
            Log.e(TAG, "remove: " + e.toString());
            if (mOnDeleteNotificationListener != null)
                mOnDeleteNotificationListener.OnDeleteOneNotification(id);
        } finally {
            mLock.unlock();
        }

    }

    /**
     * Every matching bean is deleted through remove, so the listener gets one
     * OnDeleteOneNotification per match and then one OnDeleteOneByNotificationKey. A stored bean
     * with a null key makes the comparison throw and stops the loop, but the catch still sends the
     * key callback.
     */
    public void removeByNotificationKey(String notificationKey) {
        mLock.lock();

        try {
            List<NotificationBean> notificationBeanList = getDaoSession().getNotificationBeanDao().loadAll();
            for (NotificationBean notificationBean : notificationBeanList) {
                if (notificationBean.getNotificationKey().equals(notificationKey)) {
                    remove(notificationBean.getId());
                }
            }
            Log.v(TAG, "removeByNotificationKey: " + notificationKey);
            if (mOnDeleteNotificationListener != null)
                mOnDeleteNotificationListener.OnDeleteOneByNotificationKey(notificationKey);
        } catch (Exception e) {
            Log.e(TAG, "removeByNotificationKey: " + e.toString());
            if (mOnDeleteNotificationListener != null)
                mOnDeleteNotificationListener.OnDeleteOneByNotificationKey(notificationKey);
        } finally {
            mLock.unlock();
        }

    }

    /**
     * 删除所有的通知栏数据
     */
    public void removeAll() {
        mLock.lock();

        try {
            // Only the notification table is cleared; the block list in NotificationList and the
            // cached icons in BitmapData stay.
            getDaoSession().getNotificationBeanDao().deleteAll();
            Log.v(TAG, "removeAll");
            if (mOnDeleteNotificationListener != null) mOnDeleteNotificationListener.OnDeleteAllNotification();
        } catch (Exception e) {
            Log.e(TAG, "removeAll: " + e.toString());
            if (mOnDeleteNotificationListener != null) mOnDeleteNotificationListener.OnDeleteAllNotification();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * @param id
     * @param title
     * @param content
     */
    public void update(long id, String title, String content) {
        // The row is loaded before the lock is taken, and the edits happen under it. A null title
        // or content leaves that field as it was. An unknown id changes nothing and fires no
        // listener. After an exception the listener still gets the bean, which may hold in-memory
        // edits that were never saved.
        NotificationBean notificationBean = getDaoSession().getNotificationBeanDao().load(id);
        mLock.lock();
        try {

            if (notificationBean != null) {
                if (title != null)
                    notificationBean.setTitle(title);
                if (content != null)
                    notificationBean.setContent(content);
                getDaoSession().getNotificationBeanDao().updateInTx(notificationBean);
                if (mOnUpdataNotificationListener != null)
                    mOnUpdataNotificationListener.onUpdataNotification(notificationBean);
            }
        } catch (Exception e) {
            Log.e(TAG, "update: " + e.toString());
            if (mOnUpdataNotificationListener != null)
                mOnUpdataNotificationListener.onUpdataNotification(notificationBean);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 设置为已阅读
     *
     * @param id
     */
    public void setRead(long id) {
        mLock.lock();

        try {
            // An unknown id loads null, and the resulting exception is only logged; no listener
            // exists for read changes.
            NotificationBean notificationBean = getDaoSession().getNotificationBeanDao().load(id);
            notificationBean.setIsRead(true);
            getDaoSession().getNotificationBeanDao().updateInTx(notificationBean);
            Log.v(TAG, "setRead: " + id);
        } catch (Exception e) {
            Log.e(TAG, "setRead: " + e.toString());
        } finally {
            mLock.unlock();
        }
    }

    public void setOnReceiveNotification(OnReceiveNotificationListener l) {
        this.mOnReceiveNotificationListener = l;
    }

    public void setOnDeleteNotificationListener(OnDeleteNotificationListener l) {
        this.mOnDeleteNotificationListener = l;
    }

    public void setOnUpdataNotificationListener(OnUpdataNotificationListener l) {
        this.mOnUpdataNotificationListener = l;
    }

    private DaoSession getDaoSession() {
        // The session is fetched from DatabaseWizard on every call rather than kept in a field.
        return DatabaseWizard.getInstance().getDaoSession();
    }

    /**
     * 根据传入的通知栏数据为数据提供 Icon
     *
     * @param notificationBean
     * @return
     */
    private NotificationBean obtainBitmap(NotificationBean notificationBean) {

        // Icon sources are tried in this order: the tinted system icon for known packages, then
        // fixed icons for types 12, 13 and 9, then a raw bitmap on the bean, then an existing
        // Base64 string, then the built-in icon map, then the BitmapData cache, and last a
        // download request while the default icon is used.
        if (notificationBean == null) {
            return null;
        }
        try {
            String iconBitmapString = notificationBean.getBitmap64();
            // For known packages this replaces any incoming string with a theme-tinted icon; for
            // other packages the string comes back unchanged. A null package makes the switch
            // throw, which moves the bean to the fallback in the catch.
            iconBitmapString = obtainSystemIcon(mContext, iconBitmapString, notificationBean.getPkgName());
            notificationBean.setBitmap64(iconBitmapString);

            // Types 12, 13 and 9 always get these fixed tinted icons, whatever icon they arrived
            // with.
            if (notificationBean.getType() == 12) { // 来自电话数据
                return tintDrawable2Base64(notificationBean, R.mipmap.talriza_phone_miss_call);
            } else if (notificationBean.getType() == 13) { // 来自手机短信的数据
                return tintDrawable2Base64(notificationBean, R.mipmap.talriza_sms);
            } else if (notificationBean.getType() == 9) { // sweet words message
                return tintDrawable2Base64(notificationBean, R.mipmap.talriza_sweet_words);
            }

            // A raw bitmap takes priority over an existing string. It is cleared after encoding so
            // that only the Base64 form travels on.
            if (notificationBean.getIconBitmap() != null) {
                notificationBean.setBitmap64(Base64Utils.bitmap2String(notificationBean
                        .getIconBitmap()));
                notificationBean.setIconBitmap(null);
                return notificationBean;
            } else if (notificationBean.getBitmap64() != null
                    && !notificationBean.getBitmap64().trim().equals("")) {

                notificationBean.setIconBitmap(null);
                return notificationBean;
            } else {
                // The default icon is put in first, so the bean keeps it when the lookups below
                // find nothing; a built-in or cached icon overwrites it.
                notificationBean.setBitmap64(Base64Utils.bitmap2String(BitmapDrawableUtils
                        .drawableToBitmap(ContextCompat.getDrawable(mContext, R.mipmap.defaultnotification))));
            }
            // built-in icons first, then icons cached in the database, otherwise request a download
            for (Map.Entry<String, Integer> entry : iconMap.entrySet()) {
                if (entry.getKey().equals(notificationBean.getPkgName())) {

                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), entry.getValue());
                    String bitmap64 = Base64Utils.bitmap2String(bitmap);
                    notificationBean.setBitmap64(bitmap64);
                    return notificationBean;
                }
            }
            // Without both a package and an app name no download can be requested, so the bean
            // returns with the default icon.
            if (notificationBean.getPkgName() != null
                    && notificationBean.getAppName() != null && !notificationBean.getPkgName().equals("")
                    && !notificationBean.getAppName().equals("")) {
                // The first cached icon whose package matches is used.
                List<BitmapData> bitmapDatas = getDaoSession().getBitmapDataDao().loadAll();
                if (bitmapDatas != null && bitmapDatas.size() > 0) {
                    for (BitmapData bitmapData : bitmapDatas
                            ) {
                        if (bitmapData.getAppPkg().equals(notificationBean.getPkgName())) {
                            notificationBean.setBitmap64(bitmapData.getData());
                            return notificationBean;
                        }
                    }
                }
                // The download result arrives later through iconLis and only helps later calls;
                // this bean keeps the default icon.
                mIconWizard.getIcon(mContext, notificationBean.getPkgName(),
                        notificationBean.getAppName());
            } else {
                return notificationBean;
            }
            notificationBean.setIconBitmap(null);
            // Normally the string is already the default here, so this only applies if the earlier
            // encoding produced null.
            if (notificationBean.getBitmap64() == null)
                notificationBean.setBitmap64(Base64Utils.bitmap2String(BitmapDrawableUtils
                        .drawableToBitmap(ContextCompat.getDrawable(mContext, R.mipmap.defaultnotification))));
            return notificationBean;
        } catch (Exception e) {
            Log.e(TAG, "obtainBitmap: " + e);
            try {
                for (Map.Entry<String, Integer> entry : iconMap.entrySet()) {
                    if (entry.getKey().equals(notificationBean.getPkgName())) {

                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), entry.getValue());
                        String bitmap64 = Base64Utils.bitmap2String(bitmap);
                        notificationBean.setBitmap64(bitmap64);
                        return notificationBean;
                    }
                }
                if (notificationBean.getPkgName() != null
                        && notificationBean.getAppName() != null && !notificationBean.getPkgName().equals("")
                        && !notificationBean.getAppName().equals("")) {
                    List<BitmapData> bitmapDatas = getDaoSession().getBitmapDataDao().loadAll();
                    if (bitmapDatas != null && bitmapDatas.size() > 0) {
                        for (BitmapData bitmapData : bitmapDatas
                                ) {
                            if (bitmapData.getAppPkg().equals(notificationBean.getPkgName())) {
                                notificationBean.setBitmap64(bitmapData.getData());
                                return notificationBean;
                            }
                        }
                    }
                } else {
                    return notificationBean;
                }
            } catch (Exception e1) {
                Log.e(TAG, "obtainBitmap2: ", e);
                notificationBean.setBitmap64(Base64Utils.bitmap2String(BitmapDrawableUtils
                        .drawableToBitmap(ContextCompat.getDrawable(mContext, R.mipmap.defaultnotification))));
            }
            if (notificationBean.getBitmap64() == null)
                notificationBean.setBitmap64(Base64Utils.bitmap2String(BitmapDrawableUtils
                        .drawableToBitmap(ContextCompat.getDrawable(mContext, R.mipmap.defaultnotification))));
            return notificationBean;
        }
    }

    /**
     * Matches the exact package strings below to built-in drawables and tints them with the
     * current theme primary colour. Any other package returns iconBitmap unchanged, null included.
     */
    private String obtainSystemIcon(Context context, String iconBitmap, String packageName) {

        final int currentPrimaryColor = ThemeUtils.getCurrentPrimaryColor();
        Drawable drawable = null;
        switch (packageName) {
            case "com.talriza.music.wearablemusic":
                drawable = ContextCompat.getDrawable(context, R.mipmap.talriza_music);
                break;
            case "com.talriza.wearablephone":
                drawable = ContextCompat.getDrawable(context, R.mipmap.talriza_watch_miss_call);
                break;
            case "com.talriza.record.wearablerecorder":
                drawable = ContextCompat.getDrawable(context, R.mipmap.talriza_record);
                break;
            case "com.talriza.app.radio":
                drawable = ContextCompat.getDrawable(context, R.mipmap.talriza_radio);
                break;
            case "com.talriza.heartrate.heartrate":
                drawable = ContextCompat.getDrawable(context, R.mipmap.msarc_heartrate);
                break;
            case "com.talriza.wearablesport":
                drawable = ContextCompat.getDrawable(context, R.mipmap.talriza_sports);
                break;
            case "com.talriza.plus.route_navigation":
                drawable = ContextCompat.getDrawable(context, R.mipmap.talriza_navi);
                break;
            case "com.talriza.wearablemms":
                drawable = ContextCompat.getDrawable(context, R.mipmap.talriza_sms);
                break;
            case "com.apple.mobilephone":
                drawable = ContextCompat.getDrawable(context, R.mipmap.talriza_phone_miss_call);
                break;
            case "com.apple.MoileSMS":
                drawable = ContextCompat.getDrawable(context, R.mipmap.talriza_sms);
                break;
            default:
                break;
        }
        if (drawable != null) {

            drawable = BitmapDrawableUtils.getTintDrawable(drawable, BitmapDrawableUtils.getStateList(currentPrimaryColor));
            Bitmap bitmap = BitmapDrawableUtils.drawableToBitmap(drawable);
            iconBitmap = Base64Utils.bitmap2String(bitmap);
        }
        return iconBitmap;
    }

    /**
     * tint 消息icon，制作成base64存贮到本地
     *
     * @param notificationBean
     * @param drawableId
     * @return
     */
    public NotificationBean tintDrawable2Base64(@NonNull NotificationBean notificationBean, @DrawableRes int drawableId) {
        // The tint uses the theme colour current at the moment of the call, and the stored string
        // does not follow later theme changes. drawableId must name a drawable that ContextCompat
        // can resolve against mContext.
        Drawable drawable = BitmapDrawableUtils.getTintDrawable(ContextCompat.getDrawable(mContext, drawableId), BitmapDrawableUtils.getStateList(ThemeUtils.getCurrentPrimaryColor()));
        final String bitmap64 = Base64Utils.bitmap2String(BitmapDrawableUtils.drawableToBitmap(drawable));
        notificationBean.setBitmap64(bitmap64);
        return notificationBean;
    }

    private IconWizard.OnIconDownloadListener iconLis = new IconWizard.OnIconDownloadListener() {

        @Override
        public void onSuccess(String base64, String pkgName, String appName) {
            // The entry is built first but inserted only when no cached row has this package. The
            // first downloaded icon for a package is kept, and later ones are thrown away.
            BitmapData bitmapData = new BitmapData(null, appName, pkgName, base64);
            BitmapDataDao bitmapDataDao = getDaoSession().getBitmapDataDao();
            List<BitmapData> bitmapDatas = bitmapDataDao.loadAll();
            boolean isInsert = true;
            for (BitmapData storedBitmapData : bitmapDatas
                    ) {
                if (storedBitmapData.getAppPkg().equals(pkgName)) {
                    isInsert = false;
                }
            }
            if (isInsert) {

                bitmapDataDao.insertInTx(bitmapData);
            }
            Log.i(TAG, appName + "\n" + pkgName + "\n" + base64);
        }

        @Override
        public void onError() {
            // Failures are only logged; the notification keeps its default icon, and a later
            // obtainBitmap call for the package asks for the download again.
            Log.w(TAG, "icon download error");
        }

    };

    /**
     * Requires initNotificationWizard to have run, since it uses mContext and both receivers;
     * unregistering a receiver that is not registered makes Android throw, and no exception is
     * caught here.
     */
    public void onDestroy() {
        IntelligentPush.getInstance().removeReceiveMessageListener(mCommonTransmitListener);
        mContext.unregisterReceiver(mNotificationBroadcastService);
        mContext.unregisterReceiver(mSms2Service);
    }
}
