package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the push SDK's notification style with action buttons (icon, text, extra each).
 */
public class MultiActionsNotificationBuilder extends BasicPushNotificationBuilder {
    public final List<Object[]> actions = new ArrayList<>();

    public MultiActionsNotificationBuilder(Context context) {
        super(context);
    }

    public void addJPushAction(int icon, String text, String extra) {
        actions.add(new Object[]{icon, text, extra});
    }
}
