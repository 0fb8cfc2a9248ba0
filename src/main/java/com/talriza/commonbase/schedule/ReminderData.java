/*
 * Holds four values for one reminder, an owning event ID, a reminder ID, a minute count and a
 * method code, as a plain mutable bean with a getter and setter per field and a readable toString.
 */
package com.talriza.commonbase.schedule;

public class ReminderData {
    private long reminderEventID;
    private long reminderId;
    /**
     * No setter checks its input, so negative or zero minutes and any method code are stored as
     * given.
     */
    private int reminderMinute;
    private int reminderMethod;

    public long getReminderEventID() {

        return reminderEventID;
    }

    public void setReminderEventID(long reminderEventID) {
        this.reminderEventID = reminderEventID;
    }

    public long getReminderId() {
        return reminderId;
    }

    public void setReminderId(long reminderId) {
        this.reminderId = reminderId;
    }

    public int getReminderMinute() {
        return reminderMinute;
    }

    public void setReminderMinute(int reminderMinute) {
        this.reminderMinute = reminderMinute;
    }

    public int getReminderMethod() {
        return reminderMethod;
    }

    public void setReminderMethod(int reminderMethod) {
        this.reminderMethod = reminderMethod;
    }


    @Override
    public String toString() {
        return "ReminderData{" +
                "reminderEventID=" + reminderEventID +
                ", reminderId=" + reminderId +
                ", reminderMinute=" + reminderMinute +
                ", reminderMethod=" + reminderMethod +
                '}';
    }
}
