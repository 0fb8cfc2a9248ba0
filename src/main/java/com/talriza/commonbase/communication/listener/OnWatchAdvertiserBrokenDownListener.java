/*
 * Single no-argument callback that the holder fires through onWatchAdvertiserBrokenDown.
 */
package com.talriza.commonbase.communication.listener;

public interface OnWatchAdvertiserBrokenDownListener {

    /**
     * watch advertise broken
     */
    void onWatchAdvertiserBrokenDown();

}
