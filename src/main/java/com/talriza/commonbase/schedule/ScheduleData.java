/*
 * Carries one calendar event's fields and its reminder list between calendar code and callers as a
 * plain bean. Nothing here validates or converts values, so they stay exactly as set.
 */
package com.talriza.commonbase.schedule;

import java.util.List;

/**
 * 日程: one calendar event (Events row) with its reminders. Times are epoch ms.
 */
public class ScheduleData {

    /**
     * Primitive ids default to 0 when they are never set.
     */
    private long id;
    /**
     * The id of the calendar this event belongs to.
     */
    private long calID;
    private String title;
    private String description;
    private String eventLocation;
    private int status;
    /**
     * dtStart and dtEnd are both epoch milliseconds. dtEnd is 0 when it is never set.
     */
    private long dtStart;
    private long dtEnd;
    /**
     * duration is kept as text next to dtEnd, and both may be set on the same object.
     */
    private String duration;
    private String eventTimeZone;
    /**
     * allDay and hasAlarm are ints, not booleans, and hold whatever value the caller set.
     */
    private int allDay;
    private int hasAlarm;
    /**
     * Recurrence rule and dates are kept as raw strings and are not parsed here.
     */
    private String rrule;
    private String rdate;
    /**
     * Null until setReminderList is called. The setter stores the given list itself, so later
     * changes to that list show through.
     */
    private List<ReminderData> reminderList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCalID() {
        return calID;
    }

    public void setCalID(long calID) {
        this.calID = calID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEventLocation() {
        return eventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.eventLocation = eventLocation;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDtStart() {
        return dtStart;
    }

    public void setDtStart(long dtStart) {
        this.dtStart = dtStart;
    }

    public long getDtEnd() {
        return dtEnd;
    }

    public void setDtEnd(long dtEnd) {
        this.dtEnd = dtEnd;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEventTimeZone() {
        return eventTimeZone;
    }

    public void setEventTimeZone(String eventTimeZone) {
        this.eventTimeZone = eventTimeZone;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public int getHasAlarm() {
        return hasAlarm;
    }

    public void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public String getRrule() {
        return rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public String getRdate() {
        return rdate;
    }

    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

    public List<ReminderData> getReminderList() {
        return reminderList;
    }

    public void setReminderList(List<ReminderData> reminderList) {
        this.reminderList = reminderList;
    }

    /**
     * Includes reminderList through its own toString and prints null fields as "null".
     */
    @Override
    public String toString() {
        return "ScheduleData{" +
                "id=" + id +
                ", calID=" + calID +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", eventLocation='" + eventLocation + '\'' +
                ", status=" + status +
                ", dtStart=" + dtStart +
                ", dtEnd=" + dtEnd +
                ", duration='" + duration + '\'' +
                ", eventTimeZone='" + eventTimeZone + '\'' +
                ", allDay=" + allDay +
                ", hasAlarm=" + hasAlarm +
                ", rrule='" + rrule + '\'' +
                ", rdate='" + rdate + '\'' +
                ", reminderList=" + reminderList +
                '}';
    }
}
