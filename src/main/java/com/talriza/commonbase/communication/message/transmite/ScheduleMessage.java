/*
 * Wraps a list of ScheduleData as one message payload. The no-argument constructor gives an empty
 * list, while the other constructor and the setter store the caller's list as it is.
 */
package com.talriza.commonbase.communication.message.transmite;

import com.talriza.commonbase.schedule.ScheduleData;

import java.util.ArrayList;
import java.util.List;

public class ScheduleMessage {

    private List<ScheduleData> mScheduleDataList;

    public ScheduleMessage() {
        mScheduleDataList = new ArrayList<>();
    }

    /**
     * There is no null check, so a null list passes straight through to getScheduleDataList.
     */
    public ScheduleMessage(List<ScheduleData> scheduleDataList) {
        mScheduleDataList = scheduleDataList;
    }

    public List<ScheduleData> getScheduleDataList() {
        return mScheduleDataList;
    }

    public void setScheduleDataList(List<ScheduleData> scheduleDataList) {
        mScheduleDataList = scheduleDataList;
    }

    @Override
    public String toString() {
        return "ScheduleMessage{" +
                "mScheduleDataList=" + mScheduleDataList +
                '}';
    }
}
