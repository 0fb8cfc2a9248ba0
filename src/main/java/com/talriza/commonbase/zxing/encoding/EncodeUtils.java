/*
 * Renders QR codes and CODE_128 barcodes into Bitmaps with ZXing. Both public builders go through
 * encode, which turns ZXing's BitMatrix into pixels, with black modules on the chosen background.
 * The QR path can also draw a logo over the centre of the finished bitmap.
 */
package com.talriza.commonbase.zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码、条形码生成
 */
public class EncodeUtils {
    /**
     * The default width and height, in pixels, used by the short createQRImage overload.
     */
    private static final int QR_SIZE = 400;

    /**
     * A QR code of the default size with the given margin and an optional logo in its middle.
     */
    public static Bitmap createQRImage(String content, int margin, Bitmap logo) {
        return createQRImage(content, margin, logo, QR_SIZE, QR_SIZE, Color.WHITE);
    }

    public static Bitmap createQRImage(String content, int margin, Bitmap logo, int width, int height, int bgColor) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Error correction level H lets the code still be read when the centre is covered by the
        // logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, margin);
        Bitmap bitmap = encode(content, BarcodeFormat.QR_CODE, width, height, bgColor, hints);
        if (bitmap != null && logo != null) {
            // The logo gets a centred square one fifth of the shorter side. For 400 by 400 that is
            // 80 pixels, covering 160 to 240 on each axis.
            int side = Math.min(width, height) / 5;
            Rect dst = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
            new Canvas(bitmap).drawBitmap(logo, null, dst, null);
        }
        return bitmap;
    }

    public static Bitmap createBarImage(String content, int width, int height, int bgColor) {
        return encode(content, BarcodeFormat.CODE_128, width, height, bgColor, null);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height, int bgColor,
                                 Map<EncodeHintType, Object> hints) {
        try {
            // ZXing may return a matrix of a different size than requested, so the pixel array is
            // sized from the matrix itself.
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are stored row by row: index y*w+x. Set modules are black, and all
                    // others take bgColor.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : bgColor;
                }
            }
            // A Bitmap created from an int array is immutable, so a mutable copy is made for the
            // Canvas that draws the logo.
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            // Encoding errors and invalid arguments such as empty content give null, and the logo
            // step is then skipped.
            return null;
        }
    }
}
