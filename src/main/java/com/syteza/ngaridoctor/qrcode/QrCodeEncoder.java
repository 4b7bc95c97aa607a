/*
 * Turns a string into a square black-and-white QR bitmap with ZXing's QRCodeWriter and reports any
 * encoding failure as null instead of throwing.
 */
package com.syteza.ngaridoctor.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a square QR code bitmap.
 */
public class QrCodeEncoder {

    /** The QR code of content, size pixels wide, or null when it cannot be encoded. */
    public static Bitmap encode(String content, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The margin is counted in QR modules, so one module keeps the quiet zone thin.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Pixels are row-major: (x, y) sits at y * size + x, so with size 200 the point (3, 2)
            // lands at 403.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            // IllegalArgumentException covers input the writer rejects, such as empty content or a
            // negative size.
            e.printStackTrace();
            return null;
        }
    }
}
