/*
 * Declares the contract for a schedule store: it is set up from an Android Context, then returns,
 * inserts and deletes lists of ScheduleData, and reports changes through a nested listener
 * callback.
 */
package com.talriza.commonbase.schedule;

import android.content.Context;

import java.util.List;

public interface ISchedule {
    interface IScheduleChangedListener{
        void onChanged(boolean selfChange);
    }

    boolean init(Context context);

    List<ScheduleData> queryScheduleButSweetWord();

    List<ScheduleData> queryAllEvent(boolean isSweetWord);

    void insertAllEvent(List<ScheduleData> scheduleDataList);

    void insertSweetWord(ScheduleData scheduleData);

    void deleteAllEvent(List<ScheduleData> scheduleDataList);


    void setOnScheduleChangedListener(IScheduleChangedListener listener);
}
