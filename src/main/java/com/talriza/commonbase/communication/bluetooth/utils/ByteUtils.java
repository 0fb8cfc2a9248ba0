/*
 * Converts short, int and long to and from little-endian byte arrays, lowest byte first, and turns
 * a short type into a zero-padded decimal header string and back. The from-bytes methods read only
 * the first 2, 4 or 8 entries and throw on shorter arrays.
 */
package com.talriza.commonbase.communication.bluetooth.utils;

/**
 * 数值与字节、类型头的转换 (little-endian; the type header is 6 decimal digits)
 */
public class ByteUtils {

    public static byte[] shortToByte(short value) {
        // For example, 0x1234 gives {0x34, 0x12}.
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static short byteToShort(byte[] bytes) {
        // & 0xff stops negative bytes from sign-extending; {0x34, 0x12} gives 0x1234 again.
        return (short) ((bytes[0] & 0xff) | (bytes[1] & 0xff) << 8);
    }

    public static byte[] intToByte(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static int byteToInt(byte[] bytes) {
        return (bytes[0] & 0xff) | (bytes[1] & 0xff) << 8 | (bytes[2] & 0xff) << 16 | (bytes[3] & 0xff) << 24;
    }

    public static byte[] long2bytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) bytes[i] = (byte) (value >> (8 * i));
        return bytes;
    }

    public static long bytes2long(byte[] bytes) {
        long value = 0;
        // Walks from the highest byte down, each shift making room for the next lower byte.
        for (int i = 7; i >= 0; i--) value = value << 8 | (bytes[i] & 0xff);
        return value;
    }

    /**
     * The type header: always 6 characters.
     */
    public static String shortConvert(short type) {
        // Padded to six characters: 42 gives "000042", and a negative value such as -5 gives
        // "-00005".
        return String.format(java.util.Locale.US, "%06d", type);
    }

    public static Short stringConvert(String header) {
        // Leading zeros are accepted, so "000042" gives 42. Text that is not a short throws
        // NumberFormatException.
        return Short.valueOf(header);
    }
}
