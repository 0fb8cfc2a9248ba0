/*
 * Single-method callback that receives a battery level as a plain int.
 */
package com.talriza.commonbase.notification.listener;

public interface OnBatteryChangedListener {

    void onBatteryChanged(int batteryLevel);
}
