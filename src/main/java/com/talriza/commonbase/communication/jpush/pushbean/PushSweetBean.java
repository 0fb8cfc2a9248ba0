/*
 * Mutable holder for event data with fifteen fields, each with its own getter and setter. Values
 * pass through unchanged: there is no validation, defaulting or conversion, so an unset int field
 * reads 0 and an unset Object field reads null.
 */
package com.talriza.commonbase.communication.jpush.pushbean;

public class PushSweetBean {

    private int id;
    private int calID;
    private String title;
    private String description;
    /**
     * Declared as Object, so any value is accepted and handed back as the same reference.
     */
    private Object eventLocation;
    private int status;
    /**
     * dtStart is a long, while dtEnd below is an int.
     */
    private long dtStart;
    /**
     * As an int, dtEnd holds only values from -2147483648 to 2147483647.
     */
    private int dtEnd;
    private Object eventTimeZone;
    /**
     * allDay and hasAlarm are plain ints with no range check, so any int is stored.
     */
    private int allDay;
    private int hasAlarm;
    private Object duration;
    private Object rrule;
    private Object rdate;
    private Object reminderList;

    public void setId(int id) {
        this.id = id;
    }

    public void setCalID(int calID) {
        this.calID = calID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEventLocation(Object eventLocation) {
        this.eventLocation = eventLocation;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDtStart(long dtStart) {
        this.dtStart = dtStart;
    }

    public void setDtEnd(int dtEnd) {
        this.dtEnd = dtEnd;
    }

    public void setEventTimeZone(Object eventTimeZone) {
        this.eventTimeZone = eventTimeZone;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public void setHasAlarm(int hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public void setDuration(Object duration) {
        this.duration = duration;
    }

    public void setRrule(Object rrule) {
        this.rrule = rrule;
    }

    public void setRdate(Object rdate) {
        this.rdate = rdate;
    }

    public void setReminderList(Object reminderList) {
        this.reminderList = reminderList;
    }

    /**
     * Each getter returns the field directly, so values stay exactly as the matching setter left
     * them.
     */
    public int getId() {
        return id;
    }

    public int getCalID() {
        return calID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Object getEventLocation() {
        return eventLocation;
    }

    public int getStatus() {
        return status;
    }

    public long getDtStart() {
        return dtStart;
    }

    public int getDtEnd() {
        return dtEnd;
    }

    public Object getEventTimeZone() {
        return eventTimeZone;
    }

    public int getAllDay() {
        return allDay;
    }

    public int getHasAlarm() {
        return hasAlarm;
    }

    public Object getDuration() {
        return duration;
    }

    public Object getRrule() {
        return rrule;
    }

    public Object getRdate() {
        return rdate;
    }

    public Object getReminderList() {
        return reminderList;
    }
}
