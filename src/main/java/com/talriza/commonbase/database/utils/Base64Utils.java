/*
 * Converts a Bitmap to Base64 text and back. Encoding compresses the bitmap to PNG bytes first,
 * and decoding rebuilds a Bitmap from those bytes.
 */
package com.talriza.commonbase.database.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap 与 Base64 文本 (PNG); null gives null.
 */
public class Base64Utils {

    public static String bitmap2String(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    public static Bitmap string2Bitmap(String text) {
        if (text == null) return null;
        // Base64.decode throws IllegalArgumentException on malformed text. When the bytes are not
        // an image, decodeByteArray returns null.
        byte[] bytes = Base64.decode(text, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
