/*
 * Watches status-bar notifications and forwards each new one as a NotificationBean to a single
 * static listener. For a posted notification it reads the title, text and large icon from the
 * extras, or fixed fallback strings before KitKat. It then drops repeats, empty notifications and
 * ones from a few system packages, and fills the bean with the key, package, app name, Base64 icon
 * and launch-intent details. Removed notifications are only de-duplicated and logged. The
 * last-post and last-remove fields keep the previous event's id, post time and package so that an
 * immediately repeated callback is skipped.
 */
package com.talriza.commonbase.notification.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.talriza.commonbase.application.common.ApplicationUtils;
import com.talriza.commonbase.application.image.BitmapDrawableUtils;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.database.utils.Base64Utils;
import com.talriza.commonbase.notification.listener.OnNotificationPostedListener;

import net.vidageek.mirror.dsl.Mirror;

import java.util.Objects;

public class NotificationMonitorService extends NotificationListenerService {
    private final String TAG = "NotificationService";

    /**
     * Fallback title and content, used before KitKat, where Notification.extras is not available
     * to read the real text.
     */
    private final String title = "喵星通知";
    private final String content = "您收到了新消息";


    /**
     * Static, so the static setter and the instance setter both replace the same single receiver
     * for every instance of the service.
     */
    private static OnNotificationPostedListener sOnNotificationPostedListener;

    /**
     * Identity of the last accepted posted and removed notification; the initial values stand for
     * no earlier event.
     */
    private int lastPostId = -1;
    private long lastPostTime = -1;
    private String lastPostPkg = "";
    private int lastRemoveId = -1;
    private long lastRemoveTime = -1;
    private String lastRemovePkg = "";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        int notificationID = sbn.getId();
        String notificationPkg = sbn.getPackageName();
        // A null or empty app name makes the filter below reject the notification.
        String appName = ApplicationUtils.getAppName(this, notificationPkg);



        String notificationTitle;
        String notificationText;
        Bitmap notificationIcon = null;
        PendingIntent pendingIntent = sbn.getNotification().contentIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle extras = sbn.getNotification().extras;
            // Objects.toString with a null default keeps a missing title or text as null rather
            // than the string "null", so the filter below rejects it.
            notificationTitle = Objects.toString(extras.getCharSequence(Notification.EXTRA_TITLE), null);
            notificationText = Objects.toString(extras.getCharSequence(Notification.EXTRA_TEXT), null);
            // From M on the large icon may be an Icon, which is turned into a Bitmap by loading
            // its drawable; otherwise it is cast directly, and a missing icon stays null.
            Object largeIcon = extras.getParcelable(Notification.EXTRA_LARGE_ICON);
            notificationIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && largeIcon instanceof Icon
                    ? BitmapDrawableUtils.drawableToBitmap(((Icon) largeIcon).loadDrawable(this)) : (Bitmap) largeIcon;

        } else {
            notificationTitle = title;
            notificationText = content;
        }
        //是否重复
        if (sbn.getId() == lastPostId && sbn.getPostTime() == lastPostTime && notificationPkg.equals(lastPostPkg)) {
            return;
        }

        // Rejected notifications return before the last-post fields are updated, so they never
        // affect duplicate detection.
        if (   notificationPkg == null
                || appName == null
                || notificationTitle == null
                || notificationText == null

                || notificationPkg.equals("")
                || appName.equals("")
                || notificationTitle.equals("")
                || notificationText.equals("")

                || notificationPkg.equals("android")
                || notificationPkg.equals("com.android.settings")
                || notificationPkg.equals("com.mediatek.wear.settings")
                ) {
            return;
        }

        // Recorded even when no listener is set, so a later repeat is still skipped.
        lastPostId = sbn.getId();
        lastPostTime = sbn.getPostTime();
        lastPostPkg = notificationPkg;
        Log.i(TAG, "posted " + notificationTitle + " & " + notificationText);


        if (sOnNotificationPostedListener != null) {


            Intent intent = null;
            try {
                // A failure while recovering the intent is only logged; the bean is still sent,
                // just without action, component or URI.
                intent = getIntent(pendingIntent);
            } catch (Exception e) {
                Log.e(TAG, "onNotificationPosted: ", e);
            }

            // Fallback key of id, package and a trailing underscore, e.g. id 7 from
            // com.example.app gives "7_com.example.app_"; from KitKat Watch on, the system key
            // replaces it.
            String notificationKey = notificationID + "_" + notificationPkg + "_";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                notificationKey = sbn.getKey();
            }
            // The icon URL is a fixed string; the image itself travels as Base64 in bitmap64.
            String notificationIconUrl = "iconAddress";


            // The timestamp is the time of forwarding, not the notification's post time, and the
            // clearable flag comes from the StatusBarNotification.
            NotificationBean bean = new NotificationBean(null, notificationID
                    , 11
                    , notificationTitle
                    , notificationText
                    , notificationIconUrl
                    , System.currentTimeMillis()
                    , notificationKey
                    , notificationPkg
                    , appName
                    , false
                    , sbn.isClearable());

            if(notificationIcon != null){
                bean.setBitmap64(Base64Utils.bitmap2String(notificationIcon));
            }

            if (intent != null) {
                bean.setAction(intent.getAction());
                ComponentName componentName = intent.getComponent();
                if (componentName != null) {
                    bean.setComponentClassName(componentName.getClassName());
                }
                // toUri(0) turns the whole intent into a string so the receiver can rebuild it
                // later.
                bean.setIntentUri(intent.toUri(0));


            }


            if (sOnNotificationPostedListener != null) {
                sOnNotificationPostedListener.onNotificationPosted(bean);
            }

        }

        return;


    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        String notificationPkg = sbn.getPackageName();
        String notificationTitle;
        String notificationText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle extras = sbn.getNotification().extras;
            notificationTitle = Objects.toString(extras.getCharSequence(Notification.EXTRA_TITLE), null);
            notificationText = Objects.toString(extras.getCharSequence(Notification.EXTRA_TEXT), null);
        } else {
            notificationTitle = title;
            notificationText = content;
        }
        //是否重复
        if (sbn.getId() == lastRemoveId && sbn.getPostTime() == lastRemoveTime && notificationPkg.equals(lastRemovePkg)) {
            return;
        }
        lastRemoveId = sbn.getId();
        lastRemoveTime = sbn.getPostTime();
        lastRemovePkg = notificationPkg;
        Log.i(TAG, "removed " + notificationTitle + " & " + notificationText);
    }

    public static void setOnNotificationPostedListener(OnNotificationPostedListener listener) {
        sOnNotificationPostedListener = listener;
    }

    /**
     * Instance form of the static setter; both write the same static field.
     */
    public void setNotificationPostedListener(OnNotificationPostedListener listener) {
        sOnNotificationPostedListener = listener;
    }

    /**
     * Calls PendingIntent's getIntent method by reflection through Mirror and returns null when
     * the result is not an Intent; exceptions reach the caller, which catches them.
     */
    static Intent getIntent(PendingIntent pendingIntent) {
        Object result = new Mirror().on(pendingIntent).invoke().method("getIntent").withoutArgs();
        if (result != null && result instanceof Intent) {
            return (Intent) result;
        } else {
            return null;
        }
    }

    static boolean isClearable(Notification notification) {
        // True only when neither FLAG_NO_CLEAR nor FLAG_ONGOING_EVENT is set.
        return ((notification.flags & Notification.FLAG_NO_CLEAR) == 0
                && (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0);
    }

}
