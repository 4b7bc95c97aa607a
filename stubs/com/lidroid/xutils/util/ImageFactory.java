// Stand-in for xUtils 2 (not served): scales a photo down for upload.
package com.lidroid.xutils.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory {
    private static final int MAX_SIDE = 1280;

    /** A JPEG copy of the image no larger than MAX_SIDE on its longer side; the path itself if it can't be read. */
    public static String getScaleImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        try {
            File scaled = File.createTempFile("scaled", ".jpg");
            FileOutputStream out = new FileOutputStream(scaled);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return scaled.getAbsolutePath();
        } catch (IOException e) {
            return path;
        }
    }
}
