/*
 * Receives the push SDK's broadcasts and routes each action to one method of a single static
 * listener, which JPush installs through the package-private setter. While JPush.isForeground is
 * set, a custom message is also re-broadcast inside the app's own package, carrying message and
 * extras under JPush's keys. After any action, matched or not, every extra in the bundle is dumped
 * to onGetAllData.
 */
package com.talriza.commonbase.communication.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送接收: the push SDK's broadcasts (registration, custom message, notification received and
 * opened, rich-push callback), each handed to the listener JPush sets. A custom message carries its
 * wire type in its extras.
 */
public class JPushReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance the system creates shares this listener; while it is
     * null, broadcasts are ignored.
     */
    private static OnReceiveMsgListener sListener;

    public interface OnReceiveMsgListener {
        void onReceiveRegistrationId(String regId);

        void onReceiveCustomMessage(String message, String extras);

        void onReceiveNotifactionId(int notifactionId);

        void onClickNotification(String title, String content, Bundle bundle);

        void onReceiveRichPushCallback(String extras);

        void onGetAllData(String allData);
    }

    static void setReceiveMsgListener(OnReceiveMsgListener listener) {
        sListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // With no listener or no extras, the broadcast is dropped, including the onGetAllData
        // dump.
        if (sListener == null || bundle == null) return;
        String action = intent.getAction();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            sListener.onReceiveRegistrationId(bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            sListener.onReceiveCustomMessage(message, extras);
            if (JPush.isForeground) {
                // setPackage keeps the re-broadcast inside this app.
                context.sendBroadcast(new Intent(JPush.MESSAGE_RECEIVED_ACTION).setPackage(context.getPackageName())
                        .putExtra(JPush.KEY_MESSAGE, message).putExtra(JPush.KEY_EXTRAS, extras));
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            sListener.onReceiveNotifactionId(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            // The title and alert text are passed along with the whole bundle, so the listener can
            // read any other extras.
            sListener.onClickNotification(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE),
                    bundle.getString(JPushInterface.EXTRA_ALERT), bundle);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(action)) {
            sListener.onReceiveRichPushCallback(bundle.getString(JPushInterface.EXTRA_EXTRA));
        }
        // Runs for every action that has extras, even ones not matched above, writing one line per
        // extra with key and value joined by a colon.
        StringBuilder all = new StringBuilder();
        for (String key : bundle.keySet()) {
            all.append(key).append(':').append(bundle.get(key)).append('\n');
        }
        sListener.onGetAllData(all.toString());
    }
}
