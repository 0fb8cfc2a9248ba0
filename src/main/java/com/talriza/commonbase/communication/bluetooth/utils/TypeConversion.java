/*
 * Turns bytes into an upper-case hex string with two digits per byte; for example, {0x0A, -1}
 * gives "0AFF".
 */
package com.talriza.commonbase.communication.bluetooth.utils;

/**
 * 字节转十六进制
 */
public class TypeConversion {
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
