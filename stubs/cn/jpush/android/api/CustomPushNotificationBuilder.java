package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push SDK's notification style with the app's own layout and its view ids.
 */
public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {
    public final int layout;
    public final int iconViewId;
    public final int titleViewId;
    public final int textViewId;
    public int layoutIconDrawable;

    public CustomPushNotificationBuilder(Context context, int layout, int iconViewId, int titleViewId, int textViewId) {
        super(context);
        this.layout = layout;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.textViewId = textViewId;
    }
}
