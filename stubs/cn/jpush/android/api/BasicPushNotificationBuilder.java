package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push SDK's basic notification style: the flags, defaults and icon a pushed
 * notification is shown with.
 */
public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;
    protected final Context context;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context;
    }
}
