/*
 * The wrapped TimerTask is never scheduled itself. Each fresh wrapper only calls its run method,
 * so the wrapped task survives any number of restarts.
 */
package com.talriza.watchbase.service.sportservice.timer;

import java.util.TimerTask;

/**
 * A repeating job that can be scheduled again after a cancel: each (re)start gets a fresh
 * TimerTask running the same work.
 */
public class SportsTimerTask {
    private final TimerTask mTask;

    public SportsTimerTask(TimerTask task) {
        mTask = task;
    }

    TimerTask newTask() {
        return new TimerTask() {
            @Override
            public void run() {
                mTask.run();
            }
        };
    }
}
