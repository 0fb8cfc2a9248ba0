/*
 * Checks the two-way table in Compatable that pairs each payload class with a short type code. A
 * frame is the code rendered by ByteUtils.shortConvert followed by the object's Gson JSON, and the
 * receiver reads the code back to choose the class to parse the rest into. Both tests call
 * initCompatable first, because the lookups read the table it fills.
 */
package com.talriza.commonbase.communication.message;

import com.talriza.commonbase.communication.bluetooth.utils.ByteUtils;
import com.talriza.commonbase.communication.message.transmite.BTLocation;
import com.talriza.commonbase.communication.message.transmite.bytemessage.WatchFaceByteMsg;
import com.talriza.commonbase.communication.utils.GsonUtil;
import com.talriza.commonbase.database.bean.WaterClock;
import com.talriza.commonbase.schedule.ScheduleData;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class CompatableTest {

    @Test
    public void typedObjectFramedWithItsHeaderIsReadBackToTheSameClass() {
        Compatable.initCompatable();
        WaterClock clock = new WaterClock(5L, false, 2, "10:00-20:00");
        String frame = ByteUtils.shortConvert(Compatable.getDataType(WaterClock.class).getType()) + GsonUtil.toJson(clock);
        // The code always takes the first six characters, so the JSON body starts at index 6.
        assertEquals("000004", frame.substring(0, 6));

        Class<?> cls = Compatable.getDataType(ByteUtils.stringConvert(frame.substring(0, 6)).shortValue());
        assertSame(WaterClock.class, cls);
        WaterClock back = (WaterClock) GsonUtil.parseJson(frame.substring(6), cls);
        assertEquals("10:00-20:00", back.getRemindTime());
        assertEquals(2, back.getDrinkWaterInterval());
    }

    @Test
    public void everyRegisteredCodeMapsBothWaysAndUnknownsGiveNull() {
        Compatable.initCompatable();
        assertEquals(19, Compatable.getDataType(ScheduleData.class).getType());
        assertEquals(20, Compatable.getDataType(BTLocation.class).getType());
        assertSame(WatchFaceByteMsg.class, Compatable.getDataType((short) 25));
        // A code past the last registered one, or a class that was never registered, returns null
        // rather than throwing.
        assertNull(Compatable.getDataType((short) 26));
        assertNull(Compatable.getDataType(Object.class));
        // A second initCompatable must leave earlier entries in place, such as code 0 for String.
        Compatable.initCompatable();
        assertSame(String.class, Compatable.getDataType((short) 0));
    }
}
