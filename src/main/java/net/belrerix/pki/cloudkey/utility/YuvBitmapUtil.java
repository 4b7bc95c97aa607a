/*
 * Converts an NV21 camera frame into an upright Bitmap. The crop region is compressed to JPEG at
 * quality 80 in memory, decoded back into a Bitmap, and then rotated by the negated rotation
 * angle. If compression or decoding fails, it returns null rather than throwing.
 */
package net.belrerix.pki.cloudkey.utility;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * YUV图像转换为Bitmap
 */
public final class YuvBitmapUtil {
    @SuppressLint("NewApi")
    public static Bitmap decodeYuvToBitmap(
            byte[] yuvData, Rect cropRect, int width, int height, int rotation) {
        // yuvData must be NV21 data for exactly width x height. Null strides tell YuvImage to use
        // the default row strides for that format.
        YuvImage image = new YuvImage(yuvData, ImageFormat.NV21, width,
                height, null);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        Bitmap bitmap;
        try {
            // Only the cropRect region is encoded, so the decoded bitmap has the crop's size, not
            // the full frame's.
            image.compressToJpeg(cropRect, 80, os);
            byte[] cameraData = os.toByteArray();

            Log.e("abc", String.format("Copy face image data size = %d", cameraData.length));

            // decodeByteArray returns null for data it cannot decode, and the null check below
            // catches that case.
            bitmap = BitmapFactory.decodeByteArray(cameraData, 0,
                    cameraData.length);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bitmap == null) return null;

        // The angle is negated, so a rotation of 90 becomes postRotate(-90), which turns the image
        // counterclockwise.
        rotation = -rotation;

        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postRotate(rotation);
        matrix.postScale(1, 1);

        // For 90 or 270 degrees, the returned bitmap's width and height are swapped relative to
        // the decoded crop.
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return bitmap1;
    }
}
