/*
 * A broadcast receiver that turns system broadcasts about third-party notifications into
 * NotificationBeans and drops a fixed list of system and telephony packages. For a posted
 * notification it reads the title, text and large icon from the Notification extras by reflecting
 * on the Bundle's internal map. It also pulls the content Intent and clearable flag through
 * NotificationMonitorService. It then builds a key from id, package and tag and hands the bean to
 * the static listener, skipping it if it matches the previous bean. A cancel broadcast rebuilds
 * the same key format and asks NotificationBroadcastWizard to remove that entry.
 */
package com.talriza.commonbase.notification.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.talriza.commonbase.application.common.ApplicationUtils;
import com.talriza.commonbase.application.image.BitmapDrawableUtils;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.database.utils.Base64Utils;
import com.talriza.commonbase.notification.listener.OnNotificationPostedListener;
import com.talriza.commonbase.notification.wizard.NotificationBroadcastWizard;

import java.util.Map;

import net.vidageek.mirror.dsl.Mirror;

/**
 *
 * 该服务用于接收第三方程序自定义的通知 广播
 *  TALRIZA_NOTIFY_CMD_ID = "TALRIZA_NOTIFY_ID";(通知ID)
    TALRIZA_NOTIFY_CMD_TAG = "TALRIZA_NOTIFY_TAG";(通知TAG)
    TALRIZA_NOTIFY_CMD_PKG = "TALRIZA_NOTIFY_PKG";(通知包名)
    TALRIZA_NOTIFY_CMD_NOTIFY = "TALRIZA_NOTIFY";(通知实例)
 */
public class NotificationBroadcastService extends BroadcastReceiver {


    private static final String TAG = "NotificationBroadcast";



    /**
     * Action for a posted notification; its extras use the four keys below.
     */
    public static final String EINT = "android.intent.action.LWQSYSTEM_SEND_NOTIFY_EINT";//收到通知广播
    // 消息的ID
    public static String TALRIZA_NOTIFY_CMD_ID = "TALRIZA_NOTIFY_ID";
    // 消息的TAG
    public static String TALRIZA_NOTIFY_CMD_TAG = "TALRIZA_NOTIFY_TAG";
    // 消息所在的包名
    public static String TALRIZA_NOTIFY_CMD_PKG = "TALRIZA_NOTIFY_PKG";
    // 消息的所有数据
    public static String TALRIZA_NOTIFY_CMD_NOTIFY = "TALRIZA_NOTIFY";

    /**
     * Action for a removed notification; its extras use the three _CAN keys below.
     */
    public static final String CANCEL = "android.intent.action.LWQSYSTEM_SEND_NOTIFY_EINT_CAN";//通知被删掉了广播
    // 通知ID（被删除后）
    public static String TALRIZA_NOTIFY_CMD_ID_CAN = "TALRIZA_NOTIFY_ID_CAN";
    // 消息的TAG（被删除后）
    public static String TALRIZA_NOTIFY_CMD_TAG_CAN = "TALRIZA_NOTIFY_TAG_CAN";
    // app名字（被删除后）
    public static String TALRIZA_NOTIFY_CMD_ID_CAN_NAME = "TALRIZA_NOTIFY_ID_CAN_NAME";

    /**
     * Fallback text used when no Notification parcel is attached; a parcel that is present can
     * override these with null.
     */
    private static final String title = "喵星通知";
    private static final String content = "您收到了新消息";

    /**
     * Kept per receiver instance, so duplicates are only detected between broadcasts delivered to
     * the same instance.
     */
    private NotificationBean lastNotificationBean;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(EINT)) {
            // A missing id becomes 0 and still goes into the key.
            int notificationId = intent.getIntExtra(TALRIZA_NOTIFY_CMD_ID, 0);
            String tag = intent.getStringExtra(TALRIZA_NOTIFY_CMD_TAG);
            String pkg = intent.getStringExtra(TALRIZA_NOTIFY_CMD_PKG);
            String appName = ApplicationUtils.getAppName(context, pkg);
            String title = NotificationBroadcastService.title;
            String content = NotificationBroadcastService.content;
            Bitmap largeIconBitmap = null;
            Intent contentIntent = null;
            boolean clearable = false;

            // These packages never produce a bean here; a null package is dropped as well.
            if (pkg == null) return;
            if (pkg.equals("android"))return;
            if (pkg.equals("com.android.mms"))return;
            if (pkg.equals("com.android.phone"))return;
            if (pkg.equals("com.android.dialer"))return;
            if (pkg.equals("com.android.calendar"))return;


            if (pkg.equals("com.android.providers.downloads")) return;
            if (pkg.equals("com.android.bluetooth")) return;
            if (pkg.equals("com.mediatek.bluetooth")) return;
            if (pkg.equals("com.lbe.parallel.intl")) return;
            if (pkg.equals("com.android.server.telecom")) return;
            if (pkg.equals("com.android.incallui")) return;
            if (pkg.equals("com.android.settings")) return;
            if (pkg.equals("com.mediatek.wear.settings")) return;

            Bundle bundle = intent.getExtras();
            Notification notification = bundle.getParcelable(TALRIZA_NOTIFY_CMD_NOTIFY);
            if (notification != null) {

                // Notification.extras only exists from API 19 on, so older devices keep the
                // fallback title and content.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // android 4.4以上可以使用
                    Bundle extras = notification.extras;
                    try {
                        title = notification.extras.getString(Notification.EXTRA_TITLE);
                        // 通过反射读取 extras 内部的 mMap
                        Map<String, Object> mMap = (Map<String, Object>) new Mirror().on(extras).get().field("mMap");
                        if(mMap != null){
                            for (Map.Entry<String, Object> entry : mMap.entrySet()) {
                                Log.v(TAG, entry.getKey() + "  =  " + entry.getValue());
                                if (entry.getKey().equals(Notification.EXTRA_TITLE)) {
                                    title = entry.getValue().toString();
                                }
                                if (entry.getKey().equals(Notification.EXTRA_TEXT)) {
                                    content = entry.getValue().toString();
                                }

                                if (entry.getKey().equals(Notification.EXTRA_LARGE_ICON)) {
                                    try {
                                        Object largeIcon = entry.getValue();
                                        // From API 23 the large icon may be an Icon, which is
                                        // loaded and converted to a Bitmap; otherwise it is cast
                                        // straight to Bitmap. A failed conversion only leaves the
                                        // bean without an image.
                                        largeIconBitmap = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && largeIcon instanceof Icon
                                                ? BitmapDrawableUtils.drawableToBitmap(((Icon) largeIcon).loadDrawable(context)) : (Bitmap) largeIcon;
                                    } catch (Exception e) {
                                        Log.e(TAG, "onReceive: ", e);
                                        largeIconBitmap = null;
                                    }

                                }
                            }
                        }else {
                            Log.e(TAG, "onReceive: mMap = null" );
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "Notification onReceive: " + e.toString());
                    }
                }
                try {
                    // Turns the notification's PendingIntent into an Intent so that its action,
                    // component and URI can be copied into the bean.
                    contentIntent = NotificationMonitorService.getIntent(notification.contentIntent);
                } catch (Exception e) {
                    Log.e(TAG, "onReceive: ", e);
                }
                clearable = NotificationMonitorService.isClearable(notification);

            }

            // Drops the notification if any text field is null or empty. For example, a parcel
            // with no EXTRA_TITLE gets null from getString and has no map entry, so title stays
            // null and nothing is posted.
            if (appName == null || title == null || content == null || pkg.equals("") || appName.equals("") || title.equals("") || content.equals(""))
                return;


            // For example, id 5, package com.example.app and no tag give "5_com.example.app_null",
            // because string concatenation writes null as "null".
            String key = notificationId + "_" + pkg + "_" + tag;


            // Type 11 matches the missed-call bean built in Call2Service.
            NotificationBean notificationBean = new NotificationBean(
                    null,
                    notificationId,
                    11,
                    title,
                    content,
                    "iconAddress",
                    System.currentTimeMillis(),
                    key,
                    pkg,
                    appName,
                    false,
                    clearable);
            if (largeIconBitmap != null) {
                notificationBean.setBitmap64(Base64Utils.bitmap2String(largeIconBitmap));
            }
            if (contentIntent != null) {
                notificationBean.setAction(contentIntent.getAction());
                ComponentName componentName = contentIntent.getComponent();
                if (componentName != null) {
                    notificationBean.setComponentClassName(componentName.getClassName());
                }
                // toUri(0) stores the whole content Intent as a string so that it can be rebuilt
                // later.
                notificationBean.setIntentUri(contentIntent.toUri(0));
            }
            Log.d(TAG, "onReceive: " + notificationBean.toString());

            if (mOnNotificationPostedListener != null) {
                // The time field comes from System.currentTimeMillis, so two beans count as equal
                // only when they were built in the same millisecond.
                if (lastNotificationBean != null && notificationEquals(notificationBean, lastNotificationBean)) {
                    return;
                }
                mOnNotificationPostedListener.onNotificationPosted(notificationBean);
            }
            // Updated even when no listener is set, so the duplicate check always compares against
            // the last bean that was built.
            lastNotificationBean = notificationBean;

        }
        if (intent.getAction().equals(CANCEL)) {

            int notificationId = intent.getIntExtra(TALRIZA_NOTIFY_CMD_ID_CAN, 0);
            // The package comes from the _CAN_NAME extra. The rebuilt key only matches the one
            // made for the posted notification if that extra carries the same package string.
            String pkg = intent.getStringExtra(TALRIZA_NOTIFY_CMD_ID_CAN_NAME);
            String tag = intent.getStringExtra(TALRIZA_NOTIFY_CMD_TAG_CAN);
            String key = notificationId + "_" + pkg + "_" + tag;
            NotificationBroadcastWizard.getInstance().removeByNotificationKey(key);
            Log.d(TAG, "onReceive: notificationKey: " + key);
        }

    }


    private static OnNotificationPostedListener mOnNotificationPostedListener;

    public static void setOnNotificationPostedListener(OnNotificationPostedListener listener) {
        mOnNotificationPostedListener = listener;
    }

    /**
     * Replaces null key and content on the new bean in place with empty strings before comparing.
     * Any exception, such as a null oldBean, makes the two count as different.
     */
    private boolean notificationEquals(NotificationBean newBean, NotificationBean oldBean){
        try {
            if(newBean.getNotificationKey()==null)newBean.setNotificationKey("");
            if(newBean.getContent()==null)newBean.setContent("");
            return newBean.getNotificationKey().equals(oldBean.getNotificationKey()) &&
                    newBean.getContent().equals(oldBean.getContent()) &&
                    newBean.getTime() == oldBean.getTime() &&
                    newBean.getNotificationId() == oldBean.getNotificationId();
        }catch (Exception e){
            Log.w(TAG, "equals: ",e );
            return false;
        }
    }
}
