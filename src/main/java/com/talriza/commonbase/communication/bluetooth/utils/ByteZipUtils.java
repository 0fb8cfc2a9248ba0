/*
 * Compresses a byte array into GZIP format and expands it back, entirely in memory.
 */
package com.talriza.commonbase.communication.bluetooth.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 压缩
 */
public class ByteZipUtils {

    public static byte[] gZip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // close() finishes the deflater and writes the GZIP trailer; reading the bytes out before
        // it would give a truncated stream.
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] unGZip(byte[] data) throws IOException {
        // Throws IOException if data is not in GZIP format. The whole expanded result is held in
        // memory.
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = gzip.read(buf)) > 0) out.write(buf, 0, n);
        gzip.close();
        return out.toByteArray();
    }
}
