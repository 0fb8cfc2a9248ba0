/*
 * Reassembles one response that arrives split across packets of cutLength bytes, then decodes two
 * UTF-8 strings from it. Callers set high, low and cutLength, pass the first packet to init and
 * each later packet to appendData, and poll isFinished until the packet count reaches endIndex;
 * parseData then slices the buffer. The name's two-byte length and start position are found from
 * offsets built on high, and the identifier ends at offset low.
 */
package com.talriza.commonbase.communication.bluetooth.ble.ancs.dataprocess;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Collects the packets of one app attribute response into remainData, then reads the app name and
 * identifier from the buffer. init starts a new response, so a handler can be used again.
 */
public class AppAttributeHandler {

    /**
     * Filled only by a successful parseData; an early return there keeps the earlier values.
     */
    private String attributeName;
    private String appIdentifier;
    private ByteArrayOutputStream attributeNameBuffer = new ByteArrayOutputStream();
    private ByteArrayOutputStream appIdentifierBuffer = new ByteArrayOutputStream();
    /**
     * Only ever -1 while packets are pending or 0 once the response is complete.
     */
    private int leftLength;//剩余长度
    private boolean isStarted = false;
    /**
     * True from init until isFinished first sees completion.
     */
    private boolean isUsed = false;
    private int high;
    private int low;
    private int attributeNameLength;//app名称长度
    private int packageNameLength;//包名称长度
    private int cutLength;//分包长度
    /**
     * Stays -1 until the name length has been read, so no packet count can match it before then.
     */
    private int endIndex;
    private int index;//当前分包index

    public int getCutLength() {
        return cutLength;
    }

    public void setCutLength(int cutLength) {
        this.cutLength = cutLength;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    private ArrayList<Byte> remainData = new ArrayList<>();

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    /**
     * Clears the buffer and counters for a new response; high, low and cutLength must be set
     * first, because cutLength is used as a divisor here.
     */
    public void init(byte[] data) {
        isStarted = true;
        index = 1;
        endIndex = -1;
        leftLength = -1;
        attributeNameLength = -1;
        packageNameLength = -1;
        isUsed = true;
        Log.d("oxo","data.length:" + data.length);
        remainData.clear();
        setRemainData(data);
        int big = getHigh() + 3;
        int small = getLow() + 2;
        Log.d("oxo", "big:" + big);
        // The length is read only if its high byte falls within the first 20 bytes and both
        // offsets lie inside this packet; otherwise appendData reads it from the second packet.
        if ((big) <= 19 && small >= 0 && big >= 0 && big < data.length && small < data.length) {
            Log.d("oxo","attributeNameLength" + attributeNameLength);
            attributeNameLength = getAttributeLength(data[big], data[small]);
            Log.d("oxo","attributeNameLength:" + attributeNameLength);
            // Number of packets the response spans, from the index of its last byte. Example: big
            // 7, length 30, cutLength 20 gives 37 / 20 + 1 = 2.
            endIndex = (big + attributeNameLength) / getCutLength() + 1;
            Log.d("oxo","endIndex:" + endIndex);
            // A response that fits in one packet is complete at once.
            if (endIndex == 1) {
                leftLength = 0;
            }

        }
    }

    /**
     * Each byte is printed as two unsigned hex digits, so negative bytes count as 0x80 to 0xFF.
     * Example: 0x01 and 0x2C give "012c", which is 300.
     */
    private int getAttributeLength(byte high, byte low) {
        return Integer.parseInt(String.format("%02x", high) + String.format("%02x", low), 16);
    }

    public void parseData() {
        packageNameLength = getLow();
        int nameStart = getHigh() + 4;
        // Returns without changing either string while the buffer is too short for the name or the
        // identifier.
        if (attributeNameLength < 0 || packageNameLength < 0 || nameStart < 0
                || nameStart + attributeNameLength > remainData.size()
                || packageNameLength > remainData.size()) {
            Log.d("oxo", "incomplete attribute data, size:" + remainData.size());
            return;
        }
        byte[] name = new byte[attributeNameLength];
        // The identifier fills bytes 1 up to the NUL at packageNameLength.
        byte[] id = new byte[packageNameLength - 1];
        for (int i = getHigh() + 4; i < getHigh() + 4 + attributeNameLength; i++) {
            name[i - getHigh() - 4] = remainData.get(i);
        }
        for (int i = 1; i < packageNameLength; i++) {
            id[i - 1] = remainData.get(i);
        }
        // OutputStream.write(byte[]) and the "UTF-8" String constructor both declare IOException
        // subtypes, hence the catch.
        try {
            appIdentifierBuffer.reset();
            attributeNameBuffer.reset();
            appIdentifierBuffer.write(id);
            attributeNameBuffer.write(name);
            appIdentifier = new String(appIdentifierBuffer.toByteArray(), "UTF-8");
            attributeName = new String(attributeNameBuffer.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends instead of replacing, so the bytes of every packet since init stay in arrival order.
     */
    public void setRemainData(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            remainData.add(data[i]);
        }
    }

    public boolean isUsed() {
        return isUsed;
    }

    /**
     * Counts packets from 1 at init, so the first packet passed here is number 2.
     */
    public void appendData(byte[] appendData) {
        setRemainData(appendData);
        index++;
        Log.d("AppAttributeHandler", "index:" + index);
        if (endIndex == index) {
            leftLength = 0;

        } else if (index == 2) {
            if (getHigh() + 2 < 0 || getHigh() + 3 >= remainData.size()) {
                Log.d("oxo", "incomplete attribute header, size:" + remainData.size());
                return;
            }
            attributeNameLength = getAttributeLength(remainData.get(getHigh() +3), remainData.get(getHigh() +2));
            Log.d("oxo","attributeNameLength:" + attributeNameLength);
            endIndex = (getHigh() + 3 + attributeNameLength) / getCutLength() + 1;
            Log.d("oxo", "endIndex:" + endIndex);
            if (endIndex == index) {
                leftLength = 0;
            }
        } else if (endIndex == index) {

            leftLength = 0;
        }
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * A true result also clears isUsed, so the handler reports itself free for the next init.
     */
    public boolean isFinished() {
        if (leftLength == 0) {
            isUsed = false;
        }
        return (leftLength == 0);
    }
}
