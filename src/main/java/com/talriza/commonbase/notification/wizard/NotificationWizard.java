/*
 * Collects notifications from three sources (the push transport, the BLE advertiser on API 21 and
 * up, and the system notification listener service), filters them against a per-package blacklist
 * table, stores them through greenDAO and hands them to one receive listener.
 * initNotificationWizard must run first: it fills the package-to-icon map, keeps the application
 * context that icon lookup and the permission checks use, and registers the callbacks. Icons are
 * resolved per bean from bundled resources, then from the BitmapData cache; failing both, a
 * download is requested and iconLis writes its result to that cache for later lookups. Reads and
 * edits of stored notifications are serialized by mLock, but inserts from the callbacks are not.
 */
package com.talriza.commonbase.notification.wizard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.talriza.commonbase.R;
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
import com.talriza.commonbase.notification.listener.OnDeleteNotificationListener;
import com.talriza.commonbase.notification.listener.OnNotificationPostedListener;
import com.talriza.commonbase.notification.listener.OnReceiveNotificationListener;
import com.talriza.commonbase.notification.listener.OnUpdataNotificationListener;
import com.talriza.commonbase.notification.service.NotificationMonitorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * 作用：推送消息专用处理类
 */

public class NotificationWizard {
    /**
     * Eagerly created singleton; it holds no context until initNotificationWizard is called.
     */
    private static NotificationWizard sNotificationWizard = new NotificationWizard();
    private final String TAG = "NotificationWizard";
    private Context mContext;
    /**
     * Guards getAll, remove, removeAll, update and setRead against each other; the insert paths in
     * the callbacks never take it.
     */
    private Lock mLock;
    /**
     * Only one receiver is kept; each setter call replaces the previous one, and a null listener
     * makes the incoming callbacks drop notifications without storing them.
     */
    private OnReceiveNotificationListener mOnReceiveNotificationListener;
    private OnDeleteNotificationListener mOnDeleteNotificationListener;
    private OnUpdataNotificationListener mOnUpdataNotificationListener;
    private IconWizard mIconWizard;
    private boolean flag;
    /**
     * Package name to bundled icon resource id, filled once by initIcons and scanned by
     * obtainBitmap before any database or network lookup.
     */
    private Map<String, Integer> iconMap = new HashMap<>();


    /**
     * The lock is reentrant, so a locked method may call another locked method on the same thread
     * without deadlocking.
     */
    private NotificationWizard() {
        mLock = new ReentrantLock();
    }

    public static NotificationWizard getInstance() {
        return sNotificationWizard;
    }

    /**
     * 初始化消息的接受方式
     *
     * @param context
     */
    public void initNotificationWizard(Context context) {
        // The download listener is registered before any notification can arrive, so every
        // download that obtainBitmap requests reports back to iconLis.
        mIconWizard = IconWizard.getInstance();
        mIconWizard.setOnIconDownloadListener(iconLis);
        initIcons();
        // The application context is kept rather than the caller's, so the singleton does not hold
        // an Activity after it is destroyed.
        mContext = context.getApplicationContext();
        // The same mCommonTransmitListener instance is registered here and removed in onDestroy,
        // so registration and removal must use this exact field.
        IntelligentPush.getInstance().setOnReceiveMessageListener(mCommonTransmitListener, NotificationBean.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//判断系统版本，如果不低于21则开启iOS蓝牙方式监听
            Advertiser.getInstance().setANCSCommonTransmitListener(mCommonTransmitListener);
        }
        // Notifications from the system listener service are blacklist-checked and stored like
        // transport ones, but they get no icon attached before the callback.
        NotificationMonitorService.setOnNotificationPostedListener(new OnNotificationPostedListener() {
            @Override
            public void onNotificationPosted(NotificationBean notificationBean) {
                // With no receiver set, the notification is neither checked nor stored.
                if (mOnReceiveNotificationListener != null) {
                    if (checkNotBlacklisted(notificationBean)) {
                        getDaoSession().getNotificationBeanDao().insertInTx(notificationBean);// 数据库插入
                        mOnReceiveNotificationListener.onReceiveNotification(notificationBean);//回调
                    }
                }

            }
        });
        // isEnabled reads the secure settings list; when this package is absent, the user is sent
        // to the listener-access screen, and NEW_TASK is needed because the context is not an
        // Activity.
        if (!isEnabled()) {
            //通知监听服务未被授权，则跳转到设置页面获取权限
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        // Checked through NotificationManagerCompat; when access is already granted, the service
        // component is cycled off and on.
        if (isNotificationListenerServiceEnabled()) {
            toggleNotificationListenerService();
        }
    }

    /**
     * 初始化推送消息图标
     */
    private void initIcons() {
        // Keys are exact package names; two different packages may map to the same resource, as
        // the two entries that share one icon do.
        iconMap.put("com.qiyi.video", R.mipmap.aiqiyi);
        iconMap.put("com.sdu.didi.psnger", R.mipmap.dididache);
        iconMap.put("com.duowan.kiwi", R.mipmap.huyazhibo);
        iconMap.put("com.jingdong.app.mall", R.mipmap.jingdong);
        iconMap.put("com.ss.android.article.news", R.mipmap.jinritoudiao);
        iconMap.put("com.corp21cn.mail189", R.mipmap.mail189);
        iconMap.put("com.immomo.momo", R.mipmap.momo);
        iconMap.put("com.tencent.mobileqq", R.mipmap.qq);
        iconMap.put("com.tencent.mqq", R.mipmap.qq);
        iconMap.put("com.tencent.androidqqmail", R.mipmap.qqmail);
        iconMap.put("com.tencent.karaoke", R.mipmap.quanminkge);
        iconMap.put("com.suning.mobile.ebuy", R.mipmap.suningyigou);
        iconMap.put("com.taobao.taobao", R.mipmap.taobao);
        iconMap.put("com.tencent.news", R.mipmap.tengxunxinwen);
        iconMap.put("cn.tianya.light", R.mipmap.tianya);
        iconMap.put("com.alibaba.mobileim", R.mipmap.wangxin);
        iconMap.put("com.netease.newsreader.activity", R.mipmap.wangyixinwen);
        iconMap.put("com.netease.mobimail", R.mipmap.wangyiyouxiang);
        iconMap.put("com.tencent.tmgp.sgame", R.mipmap.wangzherongyao);
        iconMap.put("com.sina.weibo", R.mipmap.weibo);
        iconMap.put("com.taobao.idlefish", R.mipmap.xianyu);
        iconMap.put("com.tencent.mm", R.mipmap.weixin);
        iconMap.put("com.sina.news", R.mipmap.xinlang);
        iconMap.put("com.thestore.main", R.mipmap.yihaodian);
        iconMap.put("com.eg.android.AlipayGphone", R.mipmap.zhifubao);
    }

    /**
     * 对外，回调不插入数据库
     *
     * @param notificationBean
     */
    public void sendNotification(NotificationBean notificationBean) {
        // Used for notifications built by the caller: the icon is attached and the receiver is
        // called, but nothing is written to the database and the blacklist is not consulted.
        if (mOnReceiveNotificationListener != null && notificationBean != null) {
            notificationBean = obtainBitmap(notificationBean);
            mOnReceiveNotificationListener.onReceiveNotification(notificationBean);
        }
    }

    /**
     * Returns true when the notification may be shown. It returns false for a missing or empty
     * package, a package flagged as blacklisted, or any database exception. As a side effect, a
     * package seen for the first time is recorded with blacklist off and is accepted.
     */
    private boolean checkNotBlacklisted(NotificationBean notificationBean) {
        if (notificationBean.getPkgName() == null || "".equals(notificationBean.getPkgName())) {// 验证数据准确性
            return false;
        }
        boolean isBlack = false;
        try {
            List<NotificationList> notificationLists = getDaoSession().getNotificationListDao().loadAll();
            // An empty table means the package is unknown, so it is registered and accepted
            // without scanning.
            if (notificationLists == null || notificationLists.size() == 0) {
                NotificationList nl = new NotificationList(null, notificationBean.getAppName(), notificationBean.getPkgName(), false);
                getDaoSession().getNotificationListDao().insertInTx(nl);
                return true;
            } else {//数据库中已经存在条目
                boolean isExist = false;
                isBlack = false;
                Log.v(TAG, notificationLists.toString());
                for (NotificationList notificationList : notificationLists) {
                    String appPkg = notificationList.getAppPkg();
                    // A row with an empty package ends the scan, so rows after it are not
                    // compared; a package found only there counts as new and is inserted again.
                    if (appPkg == null || appPkg.equals("")) {
                        break;
                    }
                    // The scan does not stop on a match; if several rows share the package, the
                    // last one decides isBlack.
                    if (appPkg.equals(notificationBean.getPkgName())) {
                        isExist = true;
                        isBlack = notificationList.getIsBlacklist();
                    }
                }
                if (!isExist) {//如果在数据库中没有查找到相应条目，则往数据库中新增条目
                    NotificationList nl = new NotificationList(null, notificationBean.getAppName(), notificationBean.getPkgName(), false);
                    getDaoSession().getNotificationListDao().insertInTx(nl);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A database failure drops the notification rather than passing it on.
            return false;
        }
        // Reached only for a package that already has a row; e.g. a row with isBlacklist true
        // gives false here.
        return !isBlack;
    }

    public void add2BlackList(String appPkg) {
        // unique() expects at most one row per package; a package that was never recorded by
        // checkNotBlacklisted gives null and the call does nothing.
        NotificationList notificationList =
                getDaoSession().getNotificationListDao().queryBuilder().where(NotificationListDao.Properties.AppPkg.eq(appPkg)).unique();
        if (notificationList != null) {
            notificationList.setIsBlacklist(true);
            getDaoSession().getNotificationListDao().updateInTx(notificationList);
        }
    }


    /**
     * 获取所有推送消息，并附上对应的图标
     *
     * @return
     */
    public List<NotificationBean> getAll() {
        // Each bean's icon is computed on every call, so each call decodes and Base64-encodes
        // bitmaps once per stored notification.
        mLock.lock();
        try {
            List<NotificationBean> result = new ArrayList<>();
            List<NotificationBean> notificationBeanList = getDaoSession().getNotificationBeanDao().loadAll();
            for (NotificationBean notificationBean : notificationBeanList) {
                result.add(obtainBitmap(notificationBean));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
        // Only reached after an exception, so callers get null on failure but an empty list when
        // the table is empty.
        return null;
    }

    public void remove(long id) {
        mLock.lock();
        try {
            // An id that is not stored loads null, and the resulting exception is caught and
            // printed without calling the delete listener.
            NotificationBean notificationBean = getDaoSession().getNotificationBeanDao().load(id);
            getDaoSession().getNotificationBeanDao().deleteInTx(notificationBean);
            if (mOnDeleteNotificationListener != null) {
                mOnDeleteNotificationListener.OnDeleteOneNotification(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
    }

    public void removeAll() {
        mLock.lock();
        try {

            getDaoSession().getNotificationBeanDao().deleteAll();
            if (mOnDeleteNotificationListener != null) {
                mOnDeleteNotificationListener.OnDeleteAllNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
    }

    public void update(long id, String title, String content) {
        mLock.lock();
        try {
            // Null title or content leaves that field unchanged, so update(id, null, "x") edits
            // only the content.
            NotificationBean notificationBean = getDaoSession().getNotificationBeanDao().load(id);
            if (notificationBean != null
                    && title != null) {
                notificationBean.setTitle(title);
            }
            if (notificationBean != null
                    && content != null) {
                notificationBean.setContent(content);
            }
            // The update listener receives the same instance that was just saved.
            getDaoSession().getNotificationBeanDao().updateInTx(notificationBean);
            if (mOnUpdataNotificationListener != null) {
                mOnUpdataNotificationListener.onUpdataNotification(notificationBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
    }

    public void setRead(long id) {
        mLock.lock();
        try {
            NotificationBean notificationBean = getDaoSession().getNotificationBeanDao().load(id);
            // An unknown id gives a null bean here; the exception is caught and printed, and
            // nothing is written.
            notificationBean.setIsRead(true);
            getDaoSession().getNotificationBeanDao().updateInTx(notificationBean);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Must be set before notifications arrive, because both callbacks drop notifications while
     * this is null.
     */
    public void setOnReceiveNotification(OnReceiveNotificationListener l) {
        this.mOnReceiveNotificationListener = l;
    }

    public void setOnDeleteNotificationListener(OnDeleteNotificationListener l) {
        this.mOnDeleteNotificationListener = l;
    }

    public void setOnUpdataNotificationListener(OnUpdataNotificationListener l) {
        this.mOnUpdataNotificationListener = l;
    }

    // ----------------------------PRIVATE--------------------
    private CommonTransmitListener<NotificationBean> mCommonTransmitListener = new CommonTransmitListener<NotificationBean>() {
        @Override
        public void onReadData(NotificationBean notificationBean, String filePath) {
            // Same filtering as the service path, but here the icon is attached after the insert
            // and before the receiver is called.
            if (mOnReceiveNotificationListener != null) {
                if (checkNotBlacklisted(notificationBean)) {
                    getDaoSession().getNotificationBeanDao().insertInTx(notificationBean);// 数据库插入
                    notificationBean = obtainBitmap(notificationBean);
                    mOnReceiveNotificationListener.onReceiveNotification(notificationBean);// 回调
                }
            }
        }
    };


    /**
     * 获取数据库管理实例
     *
     * @return
     */
    private DaoSession getDaoSession() {
        // Looked up on every call, so DatabaseWizard must be initialized before any notification
        // arrives.
        return DatabaseWizard.getInstance().getDaoSession();
    }

    /**
     * 获取对应的图标
     *
     * @param notificationBean
     * @return
     */
    private NotificationBean obtainBitmap(NotificationBean notificationBean) {

        // The bean passed in is changed and returned as the same instance. It starts with the
        // default icon, and that icon stays whenever the later lookups find nothing.
        notificationBean.setBitmap64(Base64Utils.bitmap2String(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.defaultnotification)));//一开始先丢一个默认图标进去
        // Linear scan over the map entries comparing keys to the package name; a match decodes
        // that resource and returns at once.
        for (Map.Entry<String, Integer> entry : iconMap.entrySet()) {
            if (entry.getKey().equals(notificationBean.getPkgName())) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), entry.getValue());
                String bitmap64 = Base64Utils.bitmap2String(bitmap);
                notificationBean.setBitmap64(bitmap64);
                return notificationBean;        //先从res中根据pkgName去获取资源文件，在res中获取不到就从本地缓存或网络获取，都获取不到就保留默认图标
            }
        }
        // Cache lookup and download both need a non-empty package and app name; otherwise the
        // default icon is returned.
        if (notificationBean.getPkgName() != null
                && notificationBean.getAppName() != null
                && !notificationBean.getPkgName().equals("")
                && !notificationBean.getAppName().equals("")) {
            // The whole BitmapData table is loaded and scanned; the first row whose package
            // matches supplies the icon.
            List<BitmapData> bitmapDatas = getDaoSession().getBitmapDataDao().loadAll();
            if (bitmapDatas != null && bitmapDatas.size() > 0) {
                for (BitmapData bitmapData : bitmapDatas) {
                    if (bitmapData.getAppPkg().equals(notificationBean.getPkgName())) {
                        notificationBean.setBitmap64(bitmapData.getData());
                        return notificationBean;        //缓存命中
                    }
                }
            }
            // On a cache miss a download is requested, but this bean is returned with the default
            // icon; a successful download only fills the cache for later calls.
            mIconWizard.getIcon(mContext, notificationBean.getPkgName(), notificationBean.getAppName());//如果没有缓存
            return notificationBean;
        }
        return notificationBean;
    }

    /**
     * icon回调接口实现，主要用于icon缓存
     */
    private IconWizard.OnIconDownloadListener iconLis = new IconWizard.OnIconDownloadListener() {
        @Override
        public void onSuccess(String base64, String pkgName, String appName) {
            // A null key lets greenDAO assign a new id, so each success adds a row rather than
            // replacing one for the same package.
            BitmapData bitmapData = new BitmapData(null, appName, pkgName, base64);
            BitmapDataDao bitmapDataDao = getDaoSession().getBitmapDataDao();
            bitmapDataDao.saveInTx(bitmapData);
            Log.i(TAG, appName + "\n" + pkgName + "\n" + base64);
        }

        @Override
        public void onError() {
            Log.i(TAG, "icon download error");
        }
    };

    /**
     * 重新启用通知监听服务组件
     */
    private void toggleNotificationListenerService() {
        // Setting the component disabled and then enabled changes its state twice; DONT_KILL_APP
        // keeps the app process running during both changes.
        PackageManager pm = mContext.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(mContext, NotificationMonitorService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(mContext, NotificationMonitorService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    //判断通知监听服务当前是否有效
    private boolean isNotificationListenerServiceEnabled() {
        // True when this app's package appears among the packages with notification listener
        // access.
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(mContext);
        if (packageNames.contains(mContext.getPackageName())) {
            return true;
        }
        return false;
    }

    // 判断通知监听服务是否被授权
    private boolean isEnabled() {
        String pkgName = mContext.getPackageName();
        // The setting is a colon-separated list of flattened component names, e.g.
        // "a.b/a.b.Svc:c.d/c.d.Other".
        final String flat = Settings.Secure.getString(mContext.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                // unflattenFromString splits each entry at the slash, so "a.b/a.b.Svc" yields
                // package "a.b"; entries it cannot parse give null and are skipped.
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public void onDestroy() {
        // Only the transport listener is removed; the advertiser and service callbacks set in
        // initNotificationWizard stay registered.
        IntelligentPush.getInstance().removeReceiveMessageListener(mCommonTransmitListener);
    }

}
