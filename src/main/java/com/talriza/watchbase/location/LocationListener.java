/*
 * Receives each fix from LocationWizard as a LocationBean, or a failure as one string.
 */
package com.talriza.watchbase.location;

/**
 * 定位回调
 */
public interface LocationListener {
    void onLocationSuccess(LocationBean locationBean);

    void onLocationFailure(String locationResult);
}
