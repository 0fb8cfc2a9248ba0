/*
 * Restartable wrapper around java.util.Timer that repeats a SportsTimerTask with a fixed delay
 * between runs. A cancelled Timer cannot be reused and a TimerTask cannot be scheduled twice. For
 * that reason every start builds a new daemon Timer and asks the task for a fresh TimerTask.
 */
package com.talriza.watchbase.service.sportservice.timer;

import java.util.Timer;

/**
 * 运动计时器: runs its task after the delay and then every period; pause and stop cancel it,
 * resume and start schedule it again.
 */
public class SportsTimer {
    private final SportsTimerTask mTask;
    private final long mDelay;
    private final long mPeriod;
    private Timer mTimer;

    public SportsTimer(SportsTimerTask task, long delayMs, long periodMs) {
        mTask = task;
        mDelay = delayMs;
        mPeriod = periodMs;
    }

    public synchronized void start() {
        // Cancelling first means a repeated start never leaves two timers running.
        stop();
        mTimer = new Timer(true);
        mTimer.schedule(mTask.newTask(), mDelay, mPeriod);
    }

    public void pause() {
        stop();
    }

    public void resume() {
        // The initial delay applies again after a resume.
        start();
    }

    public synchronized void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
