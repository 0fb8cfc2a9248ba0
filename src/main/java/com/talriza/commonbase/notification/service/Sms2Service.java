/*
 * Receives SMS_RECEIVED broadcasts, decodes the message parts into sender, body, time and contact
 * name, and passes one NotificationBean per message with a fixed title, package, key and SMS icon
 * to a static listener. When the watch_bind_status setting is anything other than "bound", every
 * message with a sender is forwarded. Otherwise the stopstranger setting decides whether senders
 * without a contact name are dropped. The instance fields carry values across the part loop and
 * are cleared after forwarding.
 */
package com.talriza.commonbase.notification.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.talriza.commonbase.R;
import com.talriza.commonbase.application.SystemSettingsUtils;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.notification.listener.OnNotificationPostedListener;
import com.talriza.commonbase.notification.utils.Util;
import com.talriza.commonbase.notification.wizard.NotificationBroadcastWizard;

import java.sql.Timestamp;

public class Sms2Service extends BroadcastReceiver {

    private static final String TAG = "Sms2Service";
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";


    /**
     * Bodies of all parts are appended in order, e.g. parts "Hel" and "lo" give "Hello"; it is
     * reset with setLength(0) on the forwarding and dropping paths.
     */
    private StringBuilder content = new StringBuilder();
    private long timeMillis;
    private String phone;
    private String name;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(SMS_RECEIVED_ACTION)) {
            Bundle bundle = intent.getExtras();
            // The "pdus" extra holds the raw parts of the incoming message.
            Object[] pdus = (Object[]) bundle.get("pdus");
            if (pdus != null) {
                // Sender, time and contact name are overwritten for each part, so the last part's
                // values are the ones forwarded.
                for (Object pdu : pdus) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
                    phone = sms.getOriginatingAddress();
                    content.append(sms.getMessageBody());
                    timeMillis = sms.getTimestampMillis();
                    name = Util.getContactName(context, phone);
                }
            }
            Log.d(TAG, "名字:" + name + "\n号码:" + phone + "\n内容:" + content + "\n时间:" + new Timestamp(timeMillis).toString());
            // Without a sender address nothing is forwarded.
            if (TextUtils.isEmpty(phone)) {
                return;
            }
            String bindStatus = SystemSettingsUtils.getString(context, "watch_bind_status");


            //未绑定
            if (bindStatus != null && !bindStatus.equals("bound")) {

                // A sender with no contact name is shown by number.
                if (TextUtils.isEmpty(name)) {
                    name = phone;
                }
                callBack();
                content.setLength(0);
                phone = null;
                name = null;
                return;
            } else {
                //未开启陌生短信可见
                int stop = Settings.System.getInt(context.getContentResolver(), "stopstranger", 1);
                boolean isIntercept = stop == 1;

                Log.d(TAG, "onReceive: isIntercept = " + isIntercept);
                if (isIntercept) {
                    // With interception on, a message whose sender has no contact name is dropped
                    // after its text is cleared.
                    if (TextUtils.isEmpty(name.trim())) {
                        content.setLength(0);
                        return;
                    }
                }

                if (TextUtils.isEmpty(name)) {
                    name = phone;
                }
                callBack();
                content.setLength(0);
                phone = null;
                name = null;


            }


        }
    }

    /**
     * Builds nothing unless a listener is set; the body lists name, number and content on separate
     * lines.
     */
    private void callBack() {
        if (mOnNotificationPostedListener != null) {
            // Every SMS bean carries the same key, package and app-name strings rather than
            // per-message values.
            NotificationBean notificationBean = new NotificationBean(null, Integer.MIN_VALUE
                    , 11
                    , "未读短信"
                    , "姓名:" + name + "\n" + "号码:" + phone + "\n" + "内容:" + content + "\n"
                    , "iconAddess"
                    , System.currentTimeMillis()
                    , "nk_sms2s_com.talriza.wearablemms"
                    , "com.talriza.wearablemms"
                    , "短信"
                    , false
                    , true);
            notificationBean.setComponentClassName("MainActivity");
            // The icon is filled in from R.mipmap.talriza_sms, and the returned bean is the one
            // sent on.
            notificationBean = NotificationBroadcastWizard.getInstance().tintDrawable2Base64(notificationBean, R.mipmap.talriza_sms);

            mOnNotificationPostedListener.onNotificationPosted(notificationBean);
        }
    }


    /**
     * Static, so it holds whatever listener was last set, for every instance of the receiver.
     */
    private static OnNotificationPostedListener mOnNotificationPostedListener;

    public static void setOnNotificationPostedListener(OnNotificationPostedListener listener) {
        mOnNotificationPostedListener = listener;
    }

}
