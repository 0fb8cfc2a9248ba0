/*
 * Splits a BLE advertising record into its length-type-data structures.
 */
package com.talriza.commonbase.communication.bluetooth.ble.central.core;

import com.talriza.commonbase.communication.bluetooth.utils.TypeConversion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 广播数据解析: the advertising record's AD structures, keyed by their type as a signed byte
 * (manufacturer data 0xFF is -1), each value the structure's payload as hex.
 */
public class BLEScanRecord {

    public static Map<Integer, String> parseRecord(byte[] scanRecord) {
        Map<Integer, String> records = new HashMap<>();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            // The length counts the type byte plus the payload; & 0xff reads it as unsigned.
            int length = scanRecord[i] & 0xff;
            // Zero marks trailing padding; the second test stops at a structure that would run
            // past the end of the array.
            if (length == 0 || i + length >= scanRecord.length) break;
            records.put((int) scanRecord[i + 1],
                    TypeConversion.bytes2HexString(Arrays.copyOfRange(scanRecord, i + 2, i + 1 + length)));
            i += length + 1;
        }
        return records;
    }
}
