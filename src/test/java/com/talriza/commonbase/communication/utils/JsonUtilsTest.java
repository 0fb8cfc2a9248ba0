/*
 * Exercises the two JSON helpers. GsonUtil handles objects, its date pattern and lists.
 * FastJsonUtils parses leniently and gives null on blank or malformed input.
 */
package com.talriza.commonbase.communication.utils;

import com.google.gson.reflect.TypeToken;
import com.talriza.commonbase.schedule.ReminderData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    public static class Stamp {
        public Date date;
        public String text;
    }

    private static ReminderData reminder(int minute) {
        ReminderData reminder = new ReminderData();
        reminder.setReminderMinute(minute);
        return reminder;
    }

    @Test
    public void gsonWritesDatesInItsPatternAndReadsListsBack() {
        Stamp stamp = new Stamp();
        // Date's constructor counts years from 1900 and months from zero. The value has no
        // milliseconds, so it survives the second-precision pattern and the round trip compares
        // equal.
        stamp.date = new Date(100, 0, 31, 8, 5, 9);
        stamp.text = "<a&b>";
        String json = GsonUtil.toJson(stamp);
        // The raw "<a&b>" only appears if GsonUtil's Gson leaves HTML characters unescaped.
        assertTrue(json, json.contains("\"2000-01-31 08:05:09\"") && json.contains("<a&b>"));
        assertEquals(stamp.date, GsonUtil.parseJson(json, Stamp.class).date);

        String list = GsonUtil.toJson(Arrays.asList(reminder(10), reminder(5)));
        // The anonymous TypeToken subclass keeps the generic element type, so the items come back
        // as ReminderData. Index 1 is the second one written, with minute 5.
        List<ReminderData> typed = GsonUtil.parseJsonArray(list, new TypeToken<List<ReminderData>>() {});
        assertEquals(5, typed.get(1).getReminderMinute());
        // The array-class overload must yield a list holding the same two elements.
        assertEquals(2, GsonUtil.parseJsonArray(list, ReminderData[].class).size());
    }

    @Test
    public void fastJsonRoundTripsAndGivesNullForBlankOrBadInput() {
        ReminderData reminder = reminder(15);
        String json = FastJsonUtils.toJson(reminder);
        assertEquals(15, FastJsonUtils.parseObject("  " + json + " ", ReminderData.class).getReminderMinute());
        assertEquals(1, FastJsonUtils.parseArray("[" + json + "]", ReminderData.class).size());
        // Whitespace-only text and an unterminated array both give null instead of an exception.
        assertNull(FastJsonUtils.parseObject("   ", ReminderData.class));
        assertNull(FastJsonUtils.parseArray("{broken", ReminderData.class));
    }
}
