/*
 * Two-way registry between short type codes and data classes, kept in one static map shared by the
 * whole process. initCompatable must run first: until then the map is empty and both lookups
 * return null. getDataType(Class) scans for the exact class and returns the map's own key object.
 * getDataType(short) scans keys by code and returns the class. Because the returned key is the
 * shared instance, calling increase() on it changes the counter that every later lookup for that
 * type sees.
 */
package com.talriza.commonbase.communication.message;

import com.talriza.commonbase.communication.message.transmite.BTLocation;
import com.talriza.commonbase.communication.message.transmite.BlackAndWhiteList;
import com.talriza.commonbase.communication.message.transmite.BtPhone;
import com.talriza.commonbase.communication.message.transmite.Contact;
import com.talriza.commonbase.communication.message.transmite.LocationMessage;
import com.talriza.commonbase.communication.message.transmite.Music;
import com.talriza.commonbase.communication.message.transmite.NFCMessage;
import com.talriza.commonbase.communication.message.transmite.NetworkType;
import com.talriza.commonbase.communication.message.transmite.PhoneAddress;
import com.talriza.commonbase.communication.message.transmite.PowerStep;
import com.talriza.commonbase.communication.message.transmite.Record;
import com.talriza.commonbase.communication.message.transmite.ScheduleMessage;
import com.talriza.commonbase.communication.message.transmite.SingleSwitch;
import com.talriza.commonbase.communication.message.transmite.SportHealth;
import com.talriza.commonbase.communication.message.transmite.WatchFace;
import com.talriza.commonbase.communication.message.transmite.Weather;
import com.talriza.commonbase.communication.message.transmite.bytemessage.WatchFaceByteMsg;
import com.talriza.commonbase.database.bean.DeviceAddress;
import com.talriza.commonbase.database.bean.NotificationBean;
import com.talriza.commonbase.database.bean.NotificationList;
import com.talriza.commonbase.database.bean.PhoneType;
import com.talriza.commonbase.database.bean.Switch;
import com.talriza.commonbase.database.bean.UserInfo;
import com.talriza.commonbase.database.bean.WaterClock;
import com.talriza.commonbase.schedule.ScheduleData;

import java.util.HashMap;
import java.util.Map;

public class Compatable {

    /**
     * Static and shared by all callers. It starts empty and only initCompatable fills it.
     */
    private static Map<TypeAndCounter, Class<?>> map = new HashMap<>();

    public static void initCompatable() {
        // Clearing and creating new keys means a repeat call rebuilds all 26 entries, and every
        // counter goes back to 0.
        map.clear();


        // Codes 0 to 25 are each used once. getDataType(short) returns the first key it meets with
        // a matching code, so a repeated code would make the result depend on HashMap iteration
        // order.
        TypeAndCounter stringTC = new TypeAndCounter((short) 0);
        TypeAndCounter notificationBeanTC = new TypeAndCounter((short) 1);
        TypeAndCounter deviceAddressTC = new TypeAndCounter((short) 2);
        TypeAndCounter notificationListTC = new TypeAndCounter((short) 3);
        TypeAndCounter waterClockTC = new TypeAndCounter((short) 4);
        TypeAndCounter scheduleMessageTC = new TypeAndCounter((short) 5);
        TypeAndCounter contactTC = new TypeAndCounter((short) 6);
        TypeAndCounter switchTC = new TypeAndCounter((short) 7);
        TypeAndCounter powerStepTC = new TypeAndCounter((short) 8);
        TypeAndCounter sportHealthTC = new TypeAndCounter((short) 9);
        TypeAndCounter weatherTC = new TypeAndCounter((short) 10);
        TypeAndCounter phoneTypeTC = new TypeAndCounter((short) 11);
        TypeAndCounter userInfoTC = new TypeAndCounter((short) 12);
        TypeAndCounter locationMessageTC = new TypeAndCounter((short) 13);
        TypeAndCounter musicTC = new TypeAndCounter((short) 14);
        TypeAndCounter recordTC = new TypeAndCounter((short) 15);
        TypeAndCounter blackAndWhiteListTC = new TypeAndCounter((short) 16);
        TypeAndCounter watchfaceTC = new TypeAndCounter((short) 17);
        TypeAndCounter networkType = new TypeAndCounter((short) 18);
        TypeAndCounter scheduleDataTC = new TypeAndCounter((short) 19);
        TypeAndCounter btLocationTC = new TypeAndCounter((short) 20);
        TypeAndCounter phoneAddressTC = new TypeAndCounter((short) 21);
        TypeAndCounter nfcTC = new TypeAndCounter((short) 22);
        TypeAndCounter btPhoneTC = new TypeAndCounter((short)23);
        TypeAndCounter singleSwitchTC = new TypeAndCounter((short)24);

        // A new type needs the next free code, as 25 is here, plus a matching put below.
        TypeAndCounter watchFaceByteMsgTC = new TypeAndCounter((short)25);
        map.put(stringTC, String.class);
        map.put(notificationBeanTC, NotificationBean.class);
        map.put(deviceAddressTC, DeviceAddress.class);
        map.put(notificationListTC, NotificationList.class);
        map.put(waterClockTC, WaterClock.class);
        map.put(scheduleMessageTC, ScheduleMessage.class);
        map.put(contactTC, Contact.class);
        map.put(switchTC, Switch.class);
        map.put(powerStepTC, PowerStep.class);
        map.put(sportHealthTC, SportHealth.class);
        map.put(weatherTC, Weather.class);
        map.put(phoneTypeTC, PhoneType.class);
        map.put(userInfoTC, UserInfo.class);
        map.put(locationMessageTC, LocationMessage.class);
        map.put(musicTC, Music.class);
        map.put(recordTC, Record.class);
        map.put(blackAndWhiteListTC, BlackAndWhiteList.class);
        map.put(watchfaceTC, WatchFace.class);
        map.put(networkType, NetworkType.class);
        map.put(scheduleDataTC, ScheduleData.class);
        map.put(btLocationTC, BTLocation.class);
        map.put(phoneAddressTC, PhoneAddress.class);
        map.put(nfcTC,NFCMessage.class);
        map.put(btPhoneTC,BtPhone.class);
        map.put(singleSwitchTC,SingleSwitch.class);

        map.put(watchFaceByteMsgTC,WatchFaceByteMsg.class);
    }

    /**
     * Linear scan over every entry. For example, Weather.class yields the key with type 10. The
     * result is null when nothing matches or when initCompatable has not yet run.
     */
    public static TypeAndCounter getDataType(Class<?> clazz) {
        if (map != null && map.size() > 0) {

            for (Map.Entry<TypeAndCounter, Class<?>> entry : map.entrySet()) {
                // Identity comparison on Class: a subclass of a registered class finds no match.
                if (entry.getValue()==clazz) {
                    return entry.getKey();
                }
            }

        }
        return null;
    }

    /**
     * Linear scan by code: 14 yields Music.class, while 26 or any negative code yields null.
     */
    public static Class<?> getDataType(short type) {
        if (map != null && map.size() > 0) {

            for (Map.Entry<TypeAndCounter, Class<?>> entry : map.entrySet()) {
                if (entry.getKey().getType() == type) {
                    return entry.getValue();
                }
            }

        }
        return null;
    }


    /**
     * Map key pairing a type code with a byte counter. Equality depends on the code alone, so keys
     * with the same code but different counters compare equal.
     */
    public static class TypeAndCounter {
        private short type;

        /**
         * Starts at 0 and changes only through increase().
         */
        private byte counter;

        public TypeAndCounter(short type) {
            this.type = type;
        }

        /**
         * The counter is a byte, so it wraps: 127 plus one becomes -128, which happens after 128
         * calls starting from 0.
         */
        public void increase() {
            counter++;
        }

        public short getType() {
            return type;
        }

        public  byte getCounter() {
            return counter;
        }

        @Override
        public String toString() {
            return "TypeAndCounter{" +
                    "type=" + type +
                    ", counter=" + counter +
                    '}';
        }

        /**
         * The counter is ignored here. Only the type code decides equality.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof TypeAndCounter){
                TypeAndCounter tac = (TypeAndCounter) obj;
                return type == tac.getType();
            }
            return false;
        }
    }


}
