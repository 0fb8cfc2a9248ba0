/*
 * Reacts to battery broadcasts by updating a static charging flag and passing the charge level in
 * percent to a single static listener. Both the flag and the listener are static, so they are
 * shared by every receiver instance.
 */
package com.talriza.commonbase.notification.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.talriza.commonbase.notification.listener.OnBatteryChangedListener;

/**
 * 电量接收: registered for ACTION_BATTERY_CHANGED; hands the level in percent to the listener.
 */
public class BatteryReceiver extends BroadcastReceiver {
    private static OnBatteryChangedListener sListener;
    /**
     * Kept from the most recent broadcast, and false until the first broadcast arrives.
     */
    private static boolean sCharging;

    public static void setOnBatteryChangedListener(OnBatteryChangedListener listener) {
        sListener = listener;
    }

    public static boolean isCharging() {
        return sCharging;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // The level is scaled to percent. For example, level 45 on scale 50 gives 90, and integer
        // division truncates, so 1 on scale 3 gives 33.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Counts as charging when the status is charging or full, or when any power source is
        // plugged in.
        sCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                || intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        // Requiring scale > 0 avoids dividing by zero. The flag above is updated even when no
        // listener is set.
        if (sListener != null && scale > 0) {
            sListener.onBatteryChanged(level * 100 / scale);
        }
    }
}
