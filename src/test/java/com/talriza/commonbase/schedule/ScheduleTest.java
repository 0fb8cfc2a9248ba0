/*
 * Exercises Schedule against a calendar content provider registered for each test, with read and
 * write calendar permissions granted and init required to succeed before any test body runs.
 * Events are built by the event helper and written through insertAllEvent or insertSweetWord. They
 * are read back through queryAllEvent, whose flag chooses every event (true) or only the coming
 * week (false), and through queryScheduleButSweetWord, which leaves sweet words out. The last
 * tests cover another account's calendar, a denied permission and the change callback delivered
 * through ScheduleService.
 */
package com.talriza.commonbase.schedule;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.CalendarContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.calendar.CalendarProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * One hour in milliseconds, used for start offsets and for each event's length.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private final Application context = RuntimeEnvironment.getApplication();
    private final Schedule schedule = Schedule.getInstance();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Asserted so every test starts from a Schedule that reported itself ready.
        assertTrue(schedule.init(context));
    }

    /**
     * Builds a UTC event lasting one hour from its start, with the alarm flag set and one alert
     * reminder per given minute count, in the given order.
     */
    private static ScheduleData event(String title, long start, int... reminderMinutes) {
        ScheduleData data = new ScheduleData();
        data.setTitle(title);
        data.setDescription(title + " notes");
        data.setEventLocation("room");
        data.setEventTimeZone("UTC");
        data.setDtStart(start);
        data.setDtEnd(start + HOUR);
        data.setHasAlarm(1);
        List<ReminderData> reminders = new ArrayList<>();
        for (int minutes : reminderMinutes) {
            ReminderData reminder = new ReminderData();
            reminder.setReminderMinute(minutes);
            reminder.setReminderMethod(CalendarContract.Reminders.METHOD_ALERT);
            reminders.add(reminder);
        }
        data.setReminderList(reminders);
        return data;
    }

    @Test
    public void eventsAreWrittenWithRemindersAndReadBackInTheWeekWindow() {
        long now = System.currentTimeMillis();
        // "later" starts 9 days out, beyond the week window, so only the full query returns it.
        schedule.insertAllEvent(Arrays.asList(event("soon", now + HOUR, 10, 30), event("later", now + 9 * 24 * HOUR)));

        List<ScheduleData> all = schedule.queryAllEvent(true);
        assertEquals(2, all.size());
        ScheduleData soon = all.get(0);
        assertEquals("soon", soon.getTitle());
        // The end is start plus one hour: now + HOUR + HOUR.
        assertEquals(now + 2 * HOUR, soon.getDtEnd());
        assertEquals(2, soon.getReminderList().size());
        // Reminders keep their insertion order, so index 1 is the 30-minute one.
        assertEquals(30, soon.getReminderList().get(1).getReminderMinute());

        List<ScheduleData> week = schedule.queryAllEvent(false);
        assertEquals(1, week.size());
        assertEquals("soon", week.get(0).getTitle());

        schedule.deleteAllEvent(all);
        assertEquals(0, schedule.queryAllEvent(true).size());
    }

    @Test
    public void sweetWordIsMarkedKeptOutOfTheScheduleAndNotDuplicated() {
        long start = System.currentTimeMillis() + HOUR;
        schedule.insertSweetWord(event("hello", start));
        // The same title and start are inserted twice, but only one sweet word may be stored, so
        // duplicates are skipped.
        schedule.insertSweetWord(event("hello", start));
        schedule.insertAllEvent(Arrays.asList(event("meeting", start)));

        List<ScheduleData> all = schedule.queryAllEvent(true);
        assertEquals(2, all.size());
        // A stored sweet-word title gets a fixed prefix ahead of the given title, and a reminder
        // at minute 0 although the event carried none.
        assertEquals("蜜语hello", all.get(0).getTitle());
        assertEquals(0, all.get(0).getReminderList().get(0).getReminderMinute());
        // The prefixed entry is excluded, leaving only the ordinary event.
        List<ScheduleData> plain = schedule.queryScheduleButSweetWord();
        assertEquals(1, plain.size());
        assertEquals("meeting", plain.get(0).getTitle());
    }

    @Test
    public void anEventWithoutTitleIsListedAndASweetWordStillGoesIn() {
        long start = System.currentTimeMillis() + HOUR;
        // A null title must neither hide the event from the listing nor stop the later sweet-word
        // insert.
        schedule.insertAllEvent(Arrays.asList(event(null, start)));
        assertEquals(1, schedule.queryScheduleButSweetWord().size());
        schedule.insertSweetWord(event("hello", start));
        assertEquals(2, schedule.queryAllEvent(true).size());
    }

    @Test
    public void aSyncedPersonalCalendarIsLeftAlone() {
        ContentResolver resolver = context.getContentResolver();
        // Removing every calendar first leaves only the synced account's calendar, holding one
        // event.
        resolver.delete(CalendarContract.Calendars.CONTENT_URI, null, null);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "me@mail.example");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.example.sync");
        ContentValues dentist = new ContentValues();
        dentist.put(CalendarContract.Events.CALENDAR_ID, ContentUris.parseId(resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar)));
        dentist.put(CalendarContract.Events.TITLE, "dentist");
        resolver.insert(CalendarContract.Events.CONTENT_URI, dentist);
        // init runs again after the calendars changed; it still succeeds, while the other
        // account's event stays out of the results.
        assertTrue(schedule.init(context));
        assertEquals(0, schedule.queryAllEvent(true).size());
    }

    @Test
    public void withoutPermissionNothingIsRead() {
        shadowOf(context).denyPermissions(Manifest.permission.READ_CALENDAR);
        // Without read permission the query returns null, not an empty list, and init with no
        // context reports false.
        assertNull(schedule.queryAllEvent(true));
        assertFalse(schedule.init(null));
    }

    @Test
    public void changeListenerIsCalledThroughScheduleService() {
        final boolean[] changed = {false};
        schedule.setOnScheduleChangedListener(new ISchedule.IScheduleChangedListener() {
            @Override
            public void onChanged(boolean b) {
                changed[0] = true;
            }
        });
        // Creating the service must leave a start request for ScheduleService on the application,
        // as the next started service shows.
        Robolectric.buildService(ScheduleService.class).create();
        assertEquals(ScheduleService.class.getName(),
                shadowOf(context).getNextStartedService().getComponent().getClassName());
        schedule.insertAllEvent(Arrays.asList(event("new", System.currentTimeMillis())));
        // The change callback arrives through the main looper, so the looper is drained before the
        // flag is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(changed[0]);
    }
}
