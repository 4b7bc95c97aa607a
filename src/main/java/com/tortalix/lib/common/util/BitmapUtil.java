/*
 * Decodes bitmaps from file paths, turns drawables into bitmaps and writes bitmaps out as JPEG
 * files.
 */
package com.tortalix.lib.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图读写
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * 文件不存在或无法解码时返回null
     */
    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap fromDrawable(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, not copied, so the result and the
        // drawable share the same pixels.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic size is -1 for drawables that have none, such as plain colours, and
        // createBitmap rejects sizes below 1, so each side is clamped to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds fill the whole canvas, so the drawable is scaled to the bitmap size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 以JPEG保存, 成功返回true
     */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            // Quality 100 is the highest JPEG setting, and JPEG keeps no alpha; compress returns
            // false on failure, which becomes the result.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // This also covers a missing directory or an unwritable path, since
            // FileNotFoundException is an IOException.
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
