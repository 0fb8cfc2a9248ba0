/*
 * Routes incoming notifications from three sources (the IntelligentPush channel, the Advertiser's
 * ANCS listener and a NotificationMonitorService instance) through a per-app blacklist held in a
 * greenDAO database, stores the accepted ones and hands them to one receive listener.
 * initNotificationWizard must run before anything else, because obtainBitmap reads the Context and
 * IconWizard it sets. Icons are looked up first in a fixed package-to-resource map, then in cached
 * BitmapData rows, and otherwise a download is requested whose success callback stores a row for
 * later lookups. Read, update and delete methods share one lock and report to separate listeners.
 */
package com.talriza.commonbase.notification.wizard;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.talriza.commonbase.R;
import com.talriza.commonbase.application.common.ServiceUtils;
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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.vidageek.mirror.dsl.Mirror;

public class NotificationKit {
    private final String TAG = "NotificationWizard";
    /**
     * Created eagerly; the private constructor makes this the only instance.
     */
    private static NotificationKit sNotificationKit = new NotificationKit();
    private Context mContext;
    /**
     * Built with new rather than started by the system, so it receives notifications only through
     * the reflective registration in initNotificationWizard.
     */
    private NotificationMonitorService mNotificationMonitor = new NotificationMonitorService();
    private OnReceiveNotificationListener mOnReceiveNotificationListener;
    private OnDeleteNotificationListener mOnDeleteNotificationListener;
    private OnUpdataNotificationListener mOnUpdataNotificationListener;
    /**
     * Taken only by getAll, remove, removeAll, update and setRead; the insert paths, the blacklist
     * check and add2BlackList run without it.
     */
    private Lock mLock = new ReentrantLock();
    private IconWizard mIconWizard;
    /**
     * Package name to drawable resource, filled once by initIcons and consulted before the
     * database cache in obtainBitmap.
     */
    private Map<String, Integer> iconMap = new HashMap<>();

    private NotificationKit() {
    }

    public static NotificationKit getInstance() {
        return sNotificationKit;
    }

    /**
     * Shared by the push and ANCS sources; with no receive listener set, incoming beans are
     * neither stored nor forwarded.
     */
    private CommonTransmitListener<NotificationBean> mCommonTransmitListener = new CommonTransmitListener<NotificationBean>() {
        @Override
        public void onReadData(NotificationBean notificationBean, String pkg) {
            // checkNotBlacklisted returns true when the app is allowed. The bean is stored before its
            // icon is attached, so the saved row carries no bitmap. The listener gets the
            // icon-filled bean.
            if (mOnReceiveNotificationListener != null && checkNotBlacklisted(notificationBean)) {
                getDaoSession().getNotificationBeanDao().insertInTx(notificationBean);
                mOnReceiveNotificationListener.onReceiveNotification(obtainBitmap(notificationBean));
            }
        }
    };

    public void initNotificationWizard(Context context){
        mIconWizard = IconWizard.getInstance();
        mIconWizard.setOnIconDownloadListener(iconLis);
        initIcons();
        // Keeping the application context means the singleton holds no reference to a
        // shorter-lived component passed in.
        mContext = context.getApplicationContext();
        IntelligentPush.getInstance().setOnReceiveMessageListener(mCommonTransmitListener, NotificationBean.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21 only the push channel and the monitor service feed notifications in.
            Advertiser.getInstance().setANCSCommonTransmitListener(mCommonTransmitListener);
        }
        mNotificationMonitor.setNotificationPostedListener(new OnNotificationPostedListener() {
            @Override
            public void onNotificationPosted(NotificationBean notificationBean) {
                if (mOnReceiveNotificationListener != null && checkNotBlacklisted(notificationBean)) {
                    getDaoSession().getNotificationBeanDao().insertInTx(notificationBean);
                    // Unlike the push path, this bean is passed on without obtainBitmap, so it
                    // carries whatever bitmap the service set on it.
                    mOnReceiveNotificationListener.onReceiveNotification(notificationBean);
                }
            }
        });

        try{
            // Invokes the hidden registerAsSystemService method by name through the Mirror
            // reflection library, giving this app's package and the monitor's class as the
            // component plus a user handle from ServiceUtils; any failure is printed and setup
            // continues.
            new Mirror().on(mNotificationMonitor).invoke().method("registerAsSystemService").withArgs(mNotificationMonitor.getApplicationContext(),
                    new ComponentName(mNotificationMonitor.getApplicationContext().getPackageName(), mNotificationMonitor.getClass().getCanonicalName()),
                    ServiceUtils.getUserHandle("CURRENT_OR_SELF"));
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 通知图标缓存map初始化
     */
    private void initIcons(){
        // Each key is a package name; two keys may share one resource, as the two entries mapped
        // to the same drawable here do.
        iconMap.put("com.qiyi.video",R.mipmap.aiqiyi);
        iconMap.put("com.sdu.didi.psnger",R.mipmap.dididache);
        iconMap.put("com.duowan.kiwi",R.mipmap.huyazhibo);
        iconMap.put("com.jingdong.app.mall",R.mipmap.jingdong);
        iconMap.put("com.ss.android.article.news",R.mipmap.jinritoudiao);
        iconMap.put("com.corp21cn.mail189",R.mipmap.mail189);
        iconMap.put("com.immomo.momo",R.mipmap.momo);
        iconMap.put("com.tencent.mobileqq",R.mipmap.qq);
        iconMap.put("com.tencent.mqq",R.mipmap.qq);
        iconMap.put("com.tencent.androidqqmail",R.mipmap.qqmail);
        iconMap.put("com.tencent.karaoke",R.mipmap.quanminkge);
        iconMap.put("com.suning.mobile.ebuy",R.mipmap.suningyigou);
        iconMap.put("com.taobao.taobao",R.mipmap.taobao);
        iconMap.put("com.tencent.news",R.mipmap.tengxunxinwen);
        iconMap.put("cn.tianya.light",R.mipmap.tianya);
        iconMap.put("com.alibaba.mobileim",R.mipmap.wangxin);
        iconMap.put("com.netease.newsreader.activity",R.mipmap.wangyixinwen);
        iconMap.put("com.netease.mobimail",R.mipmap.wangyiyouxiang);
        iconMap.put("com.tencent.tmgp.sgame",R.mipmap.wangzherongyao);
        iconMap.put("com.sina.weibo",R.mipmap.weibo);
        iconMap.put("com.taobao.idlefish",R.mipmap.xianyu);
        iconMap.put("com.tencent.mm",R.mipmap.weixin);
        iconMap.put("com.sina.news",R.mipmap.xinlang);
        iconMap.put("com.thestore.main",R.mipmap.yihaodian);
        iconMap.put("com.eg.android.AlipayGphone",R.mipmap.zhifubao);
    }

    /**
     * 发送通知（不经过黑名单检查）
     */
    public void sendNotification(NotificationBean notificationBean) {
        // Skips the blacklist and the database: the bean is not stored, only given an icon and
        // forwarded.
        if (mOnReceiveNotificationListener == null || notificationBean == null) {
            return;
        }
        notificationBean = obtainBitmap(notificationBean);
        mOnReceiveNotificationListener.onReceiveNotification(notificationBean);
    }


    /**
     * 检查该通知是否允许接收，未知的app会被加入通知列表
     *
     * @return 未被加入黑名单时返回true
     */
    private boolean checkNotBlacklisted(NotificationBean notificationBean) {
        // A blank package can neither be matched against nor stored in the app list, so the
        // notification is rejected.
        if (notificationBean.getPkgName() == null || notificationBean.getPkgName().equals("")) {
            return false;
        }
        try {
            List<NotificationList> notificationLists = getDaoSession().getNotificationListDao().loadAll();
            // First notification ever: the table is empty, so a row for the app with isBlacklist
            // false is inserted and true returned.
            if (notificationLists == null || notificationLists.size() == 0) {
                NotificationList nl = new NotificationList(null, notificationBean.getAppName(),
                        notificationBean.getPkgName(), false);
                getDaoSession().getNotificationListDao().insertInTx(nl);
                return true;
            }
            Log.v(TAG, notificationLists.toString());
            boolean can2send = false;
            boolean isExist = false;
            for (NotificationList notificationList : notificationLists) {
                String appPkg = notificationList.getAppPkg();
                if (appPkg == null || appPkg.equals("")) {
                    break;
                }
                // If several rows carry the same package, the last one scanned decides can2send.
                if (appPkg.equals(notificationBean.getPkgName())) {
                    can2send = !notificationList.getIsBlacklist();
                    isExist = true;
                }
            }
            // Example: a row for package "a.b" with isBlacklist true gives isExist true and
            // can2send false, so false; a package with no row gets a new allowed row and true.
            if (isExist) {
                if (can2send) {
                    return true;
                } else {
                    return false;
                }
            } else {
                NotificationList nl = new NotificationList(null, notificationBean.getAppName(),
                        notificationBean.getPkgName(), false);
                getDaoSession().getNotificationListDao().insertInTx(nl);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when database access throws, so the notification is dropped.
        return false;
    }

    /**
     * 加入到屏蔽列表中，加入后不再加接收该app的通知
     */
    public void add2BlackList(String appPkg) {
        // Only packages already recorded by checkNotBlacklisted have a row; for any other package
        // nothing changes and no row is created.
        NotificationList notificationList = getDaoSession().getNotificationListDao()
                .queryBuilder().where(NotificationListDao.Properties.AppPkg.eq(appPkg)).unique();
        if (notificationList != null) {
            notificationList.setIsBlacklist(true);
            getDaoSession().getNotificationListDao().updateInTx(notificationList);
        }
    }

    /**
     * @return 获得所有的通知
     */
    public List<NotificationBean> getAll() {
        mLock.lock();
        try {
            List<NotificationBean> result = new ArrayList<NotificationBean>();
            // Icons are filled into the loaded beans in memory only; nothing is written back.
            List<NotificationBean> notificationBeanList = getDaoSession().getNotificationBeanDao().loadAll();
            for (NotificationBean notificationBean : notificationBeanList) {
                result.add(obtainBitmap(notificationBean));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            // On a database failure callers get null, not an empty list.
            return null;
        } finally {
            mLock.unlock();
        }
    }

    public void remove(long id) {
        mLock.lock();
        try {
            NotificationBean notificationBean = getDaoSession().getNotificationBeanDao().load(id);
            getDaoSession().getNotificationBeanDao().deleteInTx(notificationBean);
            if (mOnDeleteNotificationListener != null) {
                // Reported only after the delete returns; an exception skips the listener.
                mOnDeleteNotificationListener.OnDeleteOneNotification(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 清空所有通知
     */
    public void removeAll() {
        mLock.lock();
        try {
            // Clears notifications only; the app list and cached icons stay.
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

    /**
     * 更新通知内容
     */
    public void update(long id, String title, String content) {
        mLock.lock();
        try {
            // A null title or content leaves that field unchanged, so either can be updated alone.
            NotificationBean notificationBean = getDaoSession().getNotificationBeanDao().load(id);
            if (notificationBean != null && title != null) {
                notificationBean.setTitle(title);
            }
            if (notificationBean != null && content != null) {
                notificationBean.setContent(content);
            }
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

    /**
     * 通知已读
     */
    public void setRead(long id) {
        // Unlike update, no listener is told about the change.
        mLock.lock();
        try {
            NotificationBean notificationBean = getDaoSession().getNotificationBeanDao().load(id);
            notificationBean.setIsRead(true);
            getDaoSession().getNotificationBeanDao().updateInTx(notificationBean);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mLock.unlock();
        }
    }


    /**
     * One listener per kind; each setter replaces the previous one, and setting null here makes
     * every receive path drop incoming notifications.
     */
    public void setOnReceiveNotification(OnReceiveNotificationListener l) {
        mOnReceiveNotificationListener = l;
    }

    public void setOnDeleteNotificationListener(OnDeleteNotificationListener l) {
        mOnDeleteNotificationListener = l;
    }

    public void setOnUpdataNotificationListener(OnUpdataNotificationListener l) {
        mOnUpdataNotificationListener = l;
    }

    /**
     * Fetched from the DatabaseWizard singleton on every call rather than cached here.
     */
    private DaoSession getDaoSession() {
        return DatabaseWizard.getInstance().getDaoSession();
    }

    /**
     * 获取icon
     */
    private NotificationBean obtainBitmap(NotificationBean notificationBean){
        Bitmap bitmap;
        // The default icon is set first so every return path yields a bean with a bitmap; a later
        // match overwrites it.
        notificationBean.setBitmap64(Base64Utils.bitmap2String(BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.defaultnotification)));
        // Scans entries comparing keys with equals, which finds the same entry a get on the
        // package name would.
        for (Map.Entry<String, Integer> entry : iconMap.entrySet()) {
            if (entry.getKey().equals(notificationBean.getPkgName())) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(),entry.getValue());
                String bitmap64 = Base64Utils.bitmap2String(bitmap);
                notificationBean.setBitmap64(bitmap64);
                return notificationBean;
            }
        }
        // Cached and downloaded icons need both package and app name non-blank; otherwise the
        // default icon stays.
        if (notificationBean.getPkgName()!=null &&notificationBean.getAppName()!=null&&!notificationBean.getPkgName().equals("")&&!notificationBean.getAppName().equals("")){
            List<BitmapData> bitmapDatas = getDaoSession().getBitmapDataDao().loadAll();
            if (bitmapDatas != null && bitmapDatas.size() > 0) {
                for (BitmapData bitmapData : bitmapDatas) {
                    // Matched by package only; the first matching cached row wins.
                    if (bitmapData.getAppPkg().equals(notificationBean.getPkgName())) {
                        notificationBean.setBitmap64(bitmapData.getData());
                        return notificationBean;
                    }
                }
            }
            // Leaves the bean with the default icon; a successful download reaches iconLis, which
            // stores a BitmapData row, so a later call for the same package finds it in the loop
            // above.
            mIconWizard.getIcon(mContext,notificationBean.getPkgName(),notificationBean.getAppName());
        }
        return notificationBean;
    }

    /**
     * Success stores a new row with a null id each time, so repeated downloads for one package add
     * rows and lookups use the first one found.
     */
    private IconWizard.OnIconDownloadListener iconLis = new IconWizard.OnIconDownloadListener() {
        @Override
        public void onSuccess(String bitmap64, String pkgName, String appName) {
            BitmapData bitmapData = new BitmapData(null, appName, pkgName, bitmap64);
            BitmapDataDao bitmapDataDao = getDaoSession().getBitmapDataDao();
            bitmapDataDao.saveInTx(bitmapData);
            Log.i(TAG,appName+"\n"+pkgName+"\n"+bitmap64);
        }

        @Override
        public void onError() {
            Log.i(TAG,"icon download error");
        }
    };


    /**
     * Removes the push listener and unregisters the monitor; the ANCS listener and the receive,
     * delete and update listeners stay set.
     */
    public void onDestroy(){
        IntelligentPush.getInstance().removeReceiveMessageListener(mCommonTransmitListener);
        try{
            new Mirror().on(mNotificationMonitor).invoke().method("unregisterAsSystemService").withoutArgs();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
