/*
 * Keeps events in one app-owned calendar on the device, using the Android calendar provider. init
 * looks up that calendar by account name and type and creates it as a sync adapter if it is
 * absent. The resulting _ID is kept in calID and used as the CALENDAR_ID for the event queries and
 * inserts. Three query methods read that calendar's events together with each event's reminders;
 * they differ only in how they filter by start time or by the "蜜语" title marker. The insert and
 * delete methods write or remove events and their reminder rows. On Android M and later, most
 * provider calls are guarded by a READ_CALENDAR or WRITE_CALENDAR check and return early when it
 * is denied.
 */
package com.talriza.commonbase.schedule;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Process-wide singleton, reached only through getInstance. init must run before any other method,
 * because every provider call goes through the context that init stores.
 */
public class Schedule implements ISchedule {
    /**
     * Set to true by init. The query methods and the two list methods return early while it is
     * false.
     */
    private boolean isInit;
    /**
     * _ID of the app's calendar row. It is -1 until init runs, and it stays -1 if the lookup and
     * the creation both fail; the queries then select on CALENDAR_ID = "-1".
     */
    private long calID;
    /**
     * Stored by init and kept for as long as the singleton lives.
     */
    private Context context;
    private ISchedule.IScheduleChangedListener mScheduleChangedListener;
    private Schedule() {
        // -1 is the same "no calendar" value that the lookup methods return.
        this.calID = -1;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when this nested class is first initialized, which
     * happens on the first getInstance call, and class initialization is thread-safe.
     */
    private static class SingletonHolder {
        static final Schedule INSTANCE = new Schedule();
    }

    public static Schedule getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns false only for a null context. It returns true even when calID ends up as -1, so a
     * true result does not prove a calendar exists. Calling init again repeats the lookup with the
     * new context.
     */
    public boolean init(Context context) {
        if (context == null) {
            return false;
        }
        this.context = context;
        calID = checkAndAddCalendarAccount();
        isInit = true;
        Log.d("Schedule", "calID_" + calID);
        return true;
    }

    /**
     * Returns the _ID of this app's own calendar, the first row with its account name and type.
     * It returns -1 when READ_CALENDAR is denied, the cursor is null, or there are no rows.
     */
    private long checkCalendarAccount() {
        Cursor cursor = null;
        String selection = "(" + CalendarContract.Calendars.ACCOUNT_NAME + " = ?) AND ("
                + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?)";
        String[] selectionArgs = new String[]{CALENDARS_ACCOUNT_NAME, CALENDARS_ACCOUNT_TYPE};
        // Before M, calendar permissions are granted at install time, so the query runs without a
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.READ_CALENDAR)) {
                cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, selection, selectionArgs, null);
            } else {
                Log.d("Schedule", "请授予读取日历的权限");
                return -1;
            }
        } else {
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, selection, selectionArgs, null);
        }
        // The finally block closes the cursor on every return path, including the one that returns
        // the found id.
        try {
            if (null == cursor) {
                return -1;
            }
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    // 日历账户
    private static String CALENDARS_NAME = "ExampleCalendar";
    /**
     * Account name and type are the key used both to find the calendar and to create it. Changing
     * either one makes init create a new calendar instead of finding the existing one.
     */
    private static String CALENDARS_ACCOUNT_NAME = "account@calendar.example";
    private static String CALENDARS_ACCOUNT_TYPE = "com.example.calendar";
    private static String CALENDARS_DISPLAY_NAME = "Example";

    private long addCalendarAccount() {
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 1);
        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;

        // The provider accepts calendar inserts only from a caller marked as a sync adapter, with
        // the account name and type given as query parameters on the URI.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        // A null result means the provider did not create the row.
        Uri result = context.getContentResolver().insert(calendarUri, value);
        long id = result == null ? -1 : ContentUris.parseId(result);
        return id;
    }

    /**
     * Looks up, then creates, then looks up again. On first run the lookup gives -1, the insert
     * returns, say, 7, and the second lookup finds that row and returns 7. If READ_CALENDAR is
     * denied, both lookups return -1, so the result is -1 even when the insert succeeds.
     */
    private long checkAndAddCalendarAccount() {
        long oldId = checkCalendarAccount();
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount();
            if (addId >= 0) {
                // Returns the id found by the same account lookup that later runs use, rather than
                // the id parsed from the insert URI.
                return checkCalendarAccount();
            } else {
                return -1;
            }
        }
    }

    /**
     * The trailing numbers are the column positions that the three query loops read by index.
     * Reordering or inserting entries means changing every getLong, getInt and getString index in
     * those loops. Index 6 (DTSTART) drives the one-week filter, and index 21 (_ID) keys the
     * reminder lookup.
     */
    private String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Events.CALENDAR_ID,                   // 0
            CalendarContract.Events.TITLE,                         // 1
            CalendarContract.Events.DESCRIPTION,                   // 2
            CalendarContract.Events.EVENT_LOCATION,                // 3
            CalendarContract.Events.DISPLAY_COLOR,                 // 4
            CalendarContract.Events.STATUS,                        // 5
            CalendarContract.Events.DTSTART,                       // 6
            CalendarContract.Events.DTEND,                         // 7
            CalendarContract.Events.DURATION,                      // 8
            CalendarContract.Events.EVENT_TIMEZONE,                // 9
            CalendarContract.Events.EVENT_END_TIMEZONE,            // 10
            CalendarContract.Events.ALL_DAY,                       // 11
            CalendarContract.Events.ACCESS_LEVEL,                  // 12
            CalendarContract.Events.AVAILABILITY,                  // 13
            CalendarContract.Events.HAS_ALARM,                     // 14
            CalendarContract.Events.RRULE,                         // 15
            CalendarContract.Events.RDATE,                         // 16
            CalendarContract.Events.HAS_ATTENDEE_DATA,             // 17
            CalendarContract.Events.LAST_DATE,                     // 18
            CalendarContract.Events.ORGANIZER,                     // 19
            CalendarContract.Events.IS_ORGANIZER,                  // 20
            CalendarContract.Events._ID                            // 21
    };

    /**
     * Returns null when init has not run, READ_CALENDAR is denied, or the cursor is null.
     * Otherwise it returns a list, which may be empty. With isWatch true every event in the
     * calendar is kept; with false only events starting within the next seven days are kept.
     */
    public List<ScheduleData> queryAllEvent(boolean isWatch) {
        if (!isInit) {
            return null;
        }
        List<ScheduleData> scheduleList = new ArrayList<>();
        Cursor cur = null;
        ContentResolver cr = context.getContentResolver();
        String selection = "(" + CalendarContract.Events.CALENDAR_ID + " = ?)";
        String[] selectionArgs = new String[]{String.valueOf(calID)};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.READ_CALENDAR)) {
                cur = cr.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, null);
            } else {
                Log.d("Schedule", "queryEvent_请授予读取日历的权限");
                return null;
            }
        } else {
            cur = cr.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, null);
        }
        if (cur == null) {
            return null;
        }
        while (cur.moveToNext()) {
            if (isWatch) {
                // 暂时没有过滤
            } else {
                // 手机只显示一周内
                long lt = System.currentTimeMillis();
                // The window is [now, now + 604,800,000 ms], and 7*24*60*60*1000 still fits in an
                // int. Example: with now = T, an event starting at T + 3 days is kept, one at T -
                // 1 minute is skipped even if it is still running, and one at T + 8 days is
                // skipped. The value of now is read again for each row.
                if (cur.getLong(6) < lt || cur.getLong(6) > (lt + 7 * 24 * 60 * 60 * 1000)) {
                    Log.d("Schedule", "queryEvent_查询时有过滤");
                    continue;
                }
            }
            ScheduleData mSchedule = new ScheduleData();
            //event
            long id = cur.getLong(21);
            long calID = cur.getLong(0);
            String title = cur.getString(1);
            String description = cur.getString(2);
            String eventLocation = cur.getString(3);
            int color = cur.getInt(4);
            int status = cur.getInt(5);
            long start = cur.getLong(6);
            long end = cur.getLong(7);
            String duration = cur.getString(8);
            String eventTimeZone = cur.getString(9);
            String eventEndTimeZone = cur.getString(10);
            int allDay = cur.getInt(11);
            int accessLevel = cur.getInt(12);
            int availability = cur.getInt(13);
            int hasAlarm = cur.getInt(14);
            String rrule = cur.getString(15);
            String rdate = cur.getString(16);
            int hasAttendeeData = cur.getInt(17);
            int lastDate = cur.getInt(18);
            String organizer = cur.getString(19);
            String isOrganizer = cur.getString(20);
            mSchedule.setId(id);
            mSchedule.setCalID(calID);
            mSchedule.setTitle(title);
            mSchedule.setDescription(description);
            mSchedule.setEventLocation(eventLocation);
            mSchedule.setStatus(status);
            mSchedule.setDtStart(start);
            mSchedule.setDtEnd(end);
            mSchedule.setDuration(duration);
            mSchedule.setEventTimeZone(eventTimeZone);
            mSchedule.setAllDay(allDay);
            mSchedule.setHasAlarm(hasAlarm);
            mSchedule.setRrule(rrule);
            mSchedule.setRdate(rdate);
            //reminder
            String REMINDER_PROJECTION[] = new String[]{
                    CalendarContract.Reminders._ID,        // 0
                    CalendarContract.Reminders.EVENT_ID,        // 1
                    CalendarContract.Reminders.MINUTES,        // 2
                    CalendarContract.Reminders.METHOD        // 3
            };
            // One reminder query runs per kept event while the outer event cursor is still open.
            String reminderSelection = "(" + CalendarContract.Reminders.EVENT_ID + " = ?)";
            String[] reminderSelectionArgs = new String[]{String.valueOf(id)};
            Cursor reminderCursor = cr.query(CalendarContract.Reminders.CONTENT_URI, REMINDER_PROJECTION, reminderSelection, reminderSelectionArgs, null);
            List<ReminderData> reminderList = new ArrayList<>();
            while (reminderCursor.moveToNext()) {
                ReminderData reminder = new ReminderData();
                long reminderId = reminderCursor.getLong(0);
                long reminderEventID = reminderCursor.getLong(1);
                int reminderMinute = reminderCursor.getInt(2);
                int reminderMethod = reminderCursor.getInt(3);
                reminder.setReminderId(reminderId);
                reminder.setReminderEventID(reminderEventID);
                reminder.setReminderMinute(reminderMinute);
                reminder.setReminderMethod(reminderMethod);
                reminderList.add(reminder);
            }
            // Each reminder cursor is closed before the loop moves on to the next event row.
            reminderCursor.close();
            // An event with no reminders gets an empty list, not null.
            mSchedule.setReminderList(reminderList);
            scheduleList.add(mSchedule);
        }
        // The event cursor is closed only after every row has been read.
        cur.close();
        return scheduleList;

    }

    /**
     * Reads the same columns and reminders as queryAllEvent, with no time window. It drops every
     * event whose title contains "蜜语", the prefix that insertSweetWord adds. Events with a null
     * title are kept. The null cases are the same as in queryAllEvent.
     */
    @Override
    public List<ScheduleData> queryScheduleButSweetWord() {
        if (!isInit) {
            return null;
        }
        List<ScheduleData> scheduleList = new ArrayList<>();
        Cursor cur = null;
        ContentResolver cr = context.getContentResolver();
        String selection = "(" + CalendarContract.Events.CALENDAR_ID + " = ?)";
        String[] selectionArgs = new String[]{String.valueOf(calID)};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.READ_CALENDAR)) {
                cur = cr.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, null);
            } else {
                Log.d("Schedule", "queryEvent_请授予读取日历的权限");
                return null;
            }
        } else {
            cur = cr.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, null);
        }
        if (cur == null) {
            return null;
        }
        while (cur.moveToNext()) {
            ScheduleData mSchedule = new ScheduleData();
            //event
            long id = cur.getLong(21);
            long calID = cur.getLong(0);
            String title = cur.getString(1);
            // The match is a substring test, so "蜜语" anywhere in the title excludes the event, not
            // only at the start.
            if (title != null && title.contains("蜜语")) {
                Log.d("Schedule", "查到蜜语跳过");
                continue;
            }
            String description = cur.getString(2);
            String eventLocation = cur.getString(3);
            int color = cur.getInt(4);
            int status = cur.getInt(5);
            long start = cur.getLong(6);
            long end = cur.getLong(7);
            String duration = cur.getString(8);
            String eventTimeZone = cur.getString(9);
            String eventEndTimeZone = cur.getString(10);
            int allDay = cur.getInt(11);
            int accessLevel = cur.getInt(12);
            int availability = cur.getInt(13);
            int hasAlarm = cur.getInt(14);
            String rrule = cur.getString(15);
            String rdate = cur.getString(16);
            int hasAttendeeData = cur.getInt(17);
            int lastDate = cur.getInt(18);
            String organizer = cur.getString(19);
            String isOrganizer = cur.getString(20);
            mSchedule.setId(id);
            mSchedule.setCalID(calID);
            mSchedule.setTitle(title);
            mSchedule.setDescription(description);
            mSchedule.setEventLocation(eventLocation);
            mSchedule.setStatus(status);
            mSchedule.setDtStart(start);
            mSchedule.setDtEnd(end);
            mSchedule.setDuration(duration);
            mSchedule.setEventTimeZone(eventTimeZone);
            mSchedule.setAllDay(allDay);
            mSchedule.setHasAlarm(hasAlarm);
            mSchedule.setRrule(rrule);
            mSchedule.setRdate(rdate);
            //reminder
            String REMINDER_PROJECTION[] = new String[]{
                    CalendarContract.Reminders._ID,        // 0
                    CalendarContract.Reminders.EVENT_ID,        // 1
                    CalendarContract.Reminders.MINUTES,        // 2
                    CalendarContract.Reminders.METHOD        // 3
            };
            String reminderSelection = "(" + CalendarContract.Reminders.EVENT_ID + " = ?)";
            String[] reminderSelectionArgs = new String[]{String.valueOf(id)};
            Cursor reminderCursor = cr.query(CalendarContract.Reminders.CONTENT_URI, REMINDER_PROJECTION, reminderSelection, reminderSelectionArgs, null);
            List<ReminderData> reminderList = new ArrayList<>();
            while (reminderCursor.moveToNext()) {
                ReminderData reminder = new ReminderData();
                long reminderId = reminderCursor.getLong(0);
                long reminderEventID = reminderCursor.getLong(1);
                int reminderMinute = reminderCursor.getInt(2);
                int reminderMethod = reminderCursor.getInt(3);
                reminder.setReminderId(reminderId);
                reminder.setReminderEventID(reminderEventID);
                reminder.setReminderMinute(reminderMinute);
                reminder.setReminderMethod(reminderMethod);
                reminderList.add(reminder);
            }
            reminderCursor.close();
            mSchedule.setReminderList(reminderList);
            scheduleList.add(mSchedule);
        }
        cur.close();
        return scheduleList;
    }
    /**
     * The complement of queryScheduleButSweetWord: it keeps only events whose title contains "蜜语",
     * and it skips null titles. insertSweetWord calls it to find existing entries before writing a
     * new one.
     */
    private List<ScheduleData> querySweetWord() {
        if (!isInit) {
            return null;
        }
        List<ScheduleData> scheduleList = new ArrayList<>();
        Cursor cur = null;
        ContentResolver cr = context.getContentResolver();
        String selection = "(" + CalendarContract.Events.CALENDAR_ID + " = ?)";
        String[] selectionArgs = new String[]{String.valueOf(calID)};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.READ_CALENDAR)) {
                cur = cr.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, null);
            } else {
                Log.d("Schedule", "queryEvent_请授予读取日历的权限");
                return null;
            }
        } else {
            cur = cr.query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, selection, selectionArgs, null);
        }
        if (cur == null) {
            return null;
        }
        while (cur.moveToNext()) {
            ScheduleData mSchedule = new ScheduleData();
            //event
            long id = cur.getLong(21);
            long calID = cur.getLong(0);
            String title = cur.getString(1);
            // A null title counts as not marked, so such events never appear here, and
            // queryScheduleButSweetWord keeps them instead.
            if (title == null || !title.contains("蜜语")) {
                Log.d("Schedule", "不是蜜语跳过");
                continue;
            }
            String description = cur.getString(2);
            String eventLocation = cur.getString(3);
            int color = cur.getInt(4);
            int status = cur.getInt(5);
            long start = cur.getLong(6);
            long end = cur.getLong(7);
            String duration = cur.getString(8);
            String eventTimeZone = cur.getString(9);
            String eventEndTimeZone = cur.getString(10);
            int allDay = cur.getInt(11);
            int accessLevel = cur.getInt(12);
            int availability = cur.getInt(13);
            int hasAlarm = cur.getInt(14);
            String rrule = cur.getString(15);
            String rdate = cur.getString(16);
            int hasAttendeeData = cur.getInt(17);
            int lastDate = cur.getInt(18);
            String organizer = cur.getString(19);
            String isOrganizer = cur.getString(20);
            mSchedule.setId(id);
            mSchedule.setCalID(calID);
            mSchedule.setTitle(title);
            mSchedule.setDescription(description);
            mSchedule.setEventLocation(eventLocation);
            mSchedule.setStatus(status);
            mSchedule.setDtStart(start);
            mSchedule.setDtEnd(end);
            mSchedule.setDuration(duration);
            mSchedule.setEventTimeZone(eventTimeZone);
            mSchedule.setAllDay(allDay);
            mSchedule.setHasAlarm(hasAlarm);
            mSchedule.setRrule(rrule);
            mSchedule.setRdate(rdate);
            //reminder
            String REMINDER_PROJECTION[] = new String[]{
                    CalendarContract.Reminders._ID,        // 0
                    CalendarContract.Reminders.EVENT_ID,        // 1
                    CalendarContract.Reminders.MINUTES,        // 2
                    CalendarContract.Reminders.METHOD        // 3
            };
            String reminderSelection = "(" + CalendarContract.Reminders.EVENT_ID + " = ?)";
            String[] reminderSelectionArgs = new String[]{String.valueOf(id)};
            Cursor reminderCursor = cr.query(CalendarContract.Reminders.CONTENT_URI, REMINDER_PROJECTION, reminderSelection, reminderSelectionArgs, null);
            List<ReminderData> reminderList = new ArrayList<>();
            while (reminderCursor.moveToNext()) {
                ReminderData reminder = new ReminderData();
                long reminderId = reminderCursor.getLong(0);
                long reminderEventID = reminderCursor.getLong(1);
                int reminderMinute = reminderCursor.getInt(2);
                int reminderMethod = reminderCursor.getInt(3);
                reminder.setReminderId(reminderId);
                reminder.setReminderEventID(reminderEventID);
                reminder.setReminderMinute(reminderMinute);
                reminder.setReminderMethod(reminderMethod);
                reminderList.add(reminder);
            }
            reminderCursor.close();
            mSchedule.setReminderList(reminderList);
            scheduleList.add(mSchedule);
        }
        cur.close();
        return scheduleList;
    }
    /**
     * Deletes the event row by _ID and then its reminder rows by EVENT_ID. It does not check
     * isInit, but it needs the context that init sets. It returns false only when WRITE_CALENDAR
     * is denied on M and later. Otherwise it returns true whatever the row counts are, even when
     * no event with that id existed.
     */
    public boolean deleteEvent(long eventId) {
        //event
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        String selection = "(" + CalendarContract.Events._ID + " = ?)";
        String[] selectionArgs = new String[]{String.valueOf(eventId)};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)) {
                int rows = context.getContentResolver().delete(uri, selection, selectionArgs);
            } else {
                Log.d("Schedule", "deleteEvent_请授予编辑日历的权限");
                return false;
            }
        } else {
            int rows = context.getContentResolver().delete(uri, selection, selectionArgs);
        }
        //reminder
        Uri uriReminders = CalendarContract.Reminders.CONTENT_URI;
        String reminderSelection = "(" + CalendarContract.Reminders.EVENT_ID + " = ?)";
        String[] reminderSelectionArgs = new String[]{String.valueOf(eventId)};
        // The reminder delete runs even if the event delete removed zero rows. It runs only after
        // the permission check above has passed or was not needed.
        int rowsReminders = context.getContentResolver().delete(uriReminders, reminderSelection, reminderSelectionArgs);
        return true;
    }

    /**
     * Deletes the listed events one at a time by getId, usually on a list returned by one of the
     * query methods. A per-event false result, such as a permission denial, does not stop the
     * loop; each later call is attempted and fails the same way.
     */
    @Override
    public void deleteAllEvent(List<ScheduleData> scheduleList) {
        if (!isInit) {
            return;
        }
        if (scheduleList == null) {
            return;
        }
        for (int i = 0; i < scheduleList.size(); i++) {
            ScheduleData mSchedule = scheduleList.get(i);
            long eventId = mSchedule.getId();
            deleteEvent(eventId);
        }
    }

    /**
     * Returns a status message rather than the new id. The messages cover a permission denial, a
     * failed event insert, success with no reminders, a failed reminder insert, and success with
     * reminders. It does not check isInit, and it writes to whatever calID currently holds.
     */
    public String insertEvent(ScheduleData mSchedule) {
        //写入event
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        values.put(CalendarContract.Events.DTSTART, mSchedule.getDtStart());
        values.put(CalendarContract.Events.TITLE, mSchedule.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, mSchedule.getDescription());
        values.put(CalendarContract.Events.EVENT_LOCATION, mSchedule.getEventLocation());
        values.put(CalendarContract.Events.EVENT_TIMEZONE, mSchedule.getEventTimeZone());
        values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT);//默认访问级别
        values.put(CalendarContract.Events.ALL_DAY, mSchedule.getAllDay());
        values.put(CalendarContract.Events.STATUS, mSchedule.getStatus());
        values.put(CalendarContract.Events.HAS_ALARM, mSchedule.getHasAlarm());
        // A null or empty duration means a one-off event stored with DTEND. Otherwise it is
        // treated as recurring: DTEND is null, and DURATION, RRULE and RDATE are stored. RRULE and
        // RDATE are written only in the second branch, so an input with an rrule but an empty
        // duration is stored as a single event.
        if (mSchedule.getDuration() == null || "".equals(mSchedule.getDuration())) {
            //都录入的情况
            values.put(CalendarContract.Events.DTEND, mSchedule.getDtEnd());
            values.putNull(CalendarContract.Events.DURATION);
        } else {
            //重复事件
            values.putNull(CalendarContract.Events.DTEND);
            values.put(CalendarContract.Events.DURATION, mSchedule.getDuration());
            values.put(CalendarContract.Events.RRULE, mSchedule.getRrule());
            values.put(CalendarContract.Events.RDATE, mSchedule.getRdate());
        }
        values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 0);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)) {
                uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            } else {
                return "请授予编辑日历的权限";
            }
        } else {
            uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        }
        if (uri == null) {
            return "insertEvent 插入事件失败";
        }
        // The new event id is the last path segment of the returned URI, for example .../events/42
        // gives 42. Each reminder below is attached to this id.
        long eventID = Long.parseLong(uri.getLastPathSegment());
        List<ReminderData> reminderList = mSchedule.getReminderList();
        if (reminderList == null || reminderList.size() == 0) {
            //插入1条完成
            return  "没有提醒,插入一条完成";
        }
        // Reminders are inserted in list order. Only minutes and method are copied, and the
        // input's reminder id and event id are ignored. If one insert fails, the method returns at
        // once, and the event and any earlier reminders stay in the calendar.
        for (int i = 0; i < reminderList.size(); i++) {
            //写入提醒
            ContentValues reminderValues = new ContentValues();
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
            reminderValues.put(CalendarContract.Reminders.MINUTES, reminderList.get(i).getReminderMinute());
            reminderValues.put(CalendarContract.Reminders.METHOD, reminderList.get(i).getReminderMethod());
            Uri reminderUri = cr.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
            if (reminderUri == null) {
                return "insertEvent 插入提醒失败";
            }
            long reminderId = Long.parseLong(reminderUri.getLastPathSegment());
        }
        //插入完成
        return "有提醒,插入一条完成";
    }
    /**
     * Calls insertEvent for each item and logs its status string. It does no duplicate check, so
     * inserting a list read back from the calendar creates copies of those events.
     */
    @Override
    public void insertAllEvent(List<ScheduleData> scheduleList) {
        if (!isInit) {
            return;
        }

        if (scheduleList == null || scheduleList.size() == 0) {
            return;
        }
        for (int i = 0; i < scheduleList.size(); i++) {
            ScheduleData mSchedule = scheduleList.get(i);
            String insertEvent = insertEvent(mSchedule);
            Log.d("Schedule", "insertAllEvent_" + insertEvent);
        }
    }

    /**
     * Writes one marked event unless a marked event with an equal description and the same DTSTART
     * already exists. If querySweetWord returns null (not initialized, or read permission denied),
     * the duplicate check is skipped and the insert is still attempted.
     */
    @Override
    public void insertSweetWord(ScheduleData mSchedule) {
        if (mSchedule == null) {
            return;
        }
        List<ScheduleData> querySweetWord = querySweetWord();
        if (querySweetWord != null) {
            for (int i = 0; i < querySweetWord.size(); i++) {
                ScheduleData schedule = querySweetWord.get(i);
                // Only description and start time decide a duplicate; title, end time and
                // reminders are not compared.
                if (mSchedule.getDescription().equals(schedule.getDescription())
                        && mSchedule.getDtStart() == schedule.getDtStart()) {
                    Log.d("Schedule", "插入蜜语时已存在,过滤");
                    return;
                }
            }
        }
        //写入sweetword
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calID);
        values.put(CalendarContract.Events.DTSTART, mSchedule.getDtStart());
        // The "蜜语" prefix is what the two query methods use to tell these entries apart from other
        // events.
        values.put(CalendarContract.Events.TITLE, "蜜语" + mSchedule.getTitle());
        values.put(CalendarContract.Events.DESCRIPTION, mSchedule.getDescription());
        values.put(CalendarContract.Events.EVENT_LOCATION, "");
        // The time zone, all-day flag, status and alarm flag are fixed here rather than taken from
        // mSchedule.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
        values.put(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT);//默认访问级别
        values.put(CalendarContract.Events.ALL_DAY, 0);
        values.put(CalendarContract.Events.STATUS, 1);
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        //默认一小时
        values.put(CalendarContract.Events.DTEND, mSchedule.getDtStart() + 60 * 60 * 1000);
        values.putNull(CalendarContract.Events.DURATION);
        values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 0);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR)) {
                uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            } else {
                // A denied WRITE_CALENDAR returns silently here, with no log line, unlike the
                // insert failure below.
                return;
            }
        } else {
            uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
        }
        if (uri == null) {
            Log.d("Schedule", "蜜语写入失败");
            return;
        }
        long eventID = Long.parseLong(uri.getLastPathSegment());
        {
            //写入提醒
            ContentValues reminderValues = new ContentValues();
            // A single reminder with 0 minutes fires as an alert at the event's start time.
            reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventID);
            reminderValues.put(CalendarContract.Reminders.MINUTES, 0);
            reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            Uri reminderUri = cr.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
            if (reminderUri == null) {
                Log.d("Schedule", "蜜语写入提醒失败");
                return;
            }
            long reminderId = Long.parseLong(reminderUri.getLastPathSegment());
        }
        Log.d("Schedule", "蜜语写入完成");
    }

    /**
     * Replaces any earlier listener and starts ScheduleService on every call. init must have run
     * first, because the Intent and startService both use the stored context.
     */
    @Override
    public void setOnScheduleChangedListener(IScheduleChangedListener listener) {
        Log.d("Schedule","准备开服务");
        mScheduleChangedListener = listener;
        // 启动日程服务
        Intent intent = new Intent(context, ScheduleService.class);
        context.startService(intent);
    }

    /**
     * Gives same-package code such as the service access to the current listener. It returns null
     * until setOnScheduleChangedListener has been called.
     */
    protected IScheduleChangedListener getScheduleChangedListener() {
        return mScheduleChangedListener;
    }
}
