/*
 * A Service that watches the calendar events provider and forwards each change to the listener
 * currently held by Schedule. The observer is registered in onCreate and removed in onDestroy, so
 * changes are reported only while the service is running.
 */
package com.talriza.commonbase.schedule;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.CalendarContract;

/**
 * 日程监听服务: tells Schedule's change listener when the calendar's events change.
 */
public class ScheduleService extends Service {

    /**
     * The Handler on the main looper makes onChange, and so the listener, run on the main thread.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            // The listener is read again on every change, so one set after the service started
            // still gets calls, and none is called while it is null.
            ISchedule.IScheduleChangedListener listener = Schedule.getInstance().getScheduleChangedListener();
            if (listener != null) {
                listener.onChanged(selfChange);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // notifyForDescendants is true, so changes to individual event URIs under Events are
        // reported as well.
        getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, true, mObserver);
    }

    @Override
    public void onDestroy() {
        // The observer is unregistered before super.onDestroy so the resolver no longer holds it
        // once the service is gone.
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and has to be started instead.
        return null;
    }
}
