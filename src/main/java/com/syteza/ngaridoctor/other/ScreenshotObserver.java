/*
 * Listens to the external image store and, on each change, looks at the most recently added image.
 * If that image's path contains "screenshot" in any case and differs from the last one reported,
 * the path is passed to the listener. start registers the observer and stop unregisters it, so the
 * two must be paired.
 */
package com.syteza.ngaridoctor.other;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store for new images whose path names a screenshot and reports them.
 */
public class ScreenshotObserver extends ContentObserver {

    public interface OnScreenshotListener {
        void onScreenshot(String path);
    }

    private final Context context;
    private OnScreenshotListener listener;
    private String lastPath;

    private ScreenshotObserver(Context context) {
        // The main-looper handler makes onChange, and so the listener, run on the main thread.
        super(new Handler(Looper.getMainLooper()));
        // Keeping only the application context means the observer does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static ScreenshotObserver newInstance(Context context) {
        return new ScreenshotObserver(context);
    }

    public void setListener(OnScreenshotListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Passing true also delivers changes to URIs below the image collection.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
    }

    public void stop() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Cursor cursor = null;
        try {
            // Only the newest row by DATE_ADDED is looked at.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            // Comparing with lastPath keeps repeated change notifications for the same newest
            // image from being reported more than once.
            if (path != null && path.toLowerCase().contains("screenshot") && !path.equals(lastPath)) {
                lastPath = path;
                if (listener != null) {
                    listener.onScreenshot(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
