// Stand-in for xUtils 2 (not served): loads images from a URL or a file on a background thread,
// scaled to the configured size, keeps them in a memory cache and shows them in views.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapSize;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Paints a view either from one shared memory cache or from a background load, and drops a load's
 * result once the view has been given another uri or image since. Unlike xUtils, which also keeps
 * a disk cache, this stub keeps nothing across processes, so each new process reads every image
 * again from its file or URL.
 */
public class BitmapUtils {
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<View, String> SHOWN = new WeakHashMap<>();

    private static final Object PAUSE = new Object();
    private static boolean paused;

    private final Context context;
    private final BitmapDisplayConfig config = new BitmapDisplayConfig();

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
        config.maxSize = BitmapCommonUtils.getScreenSize(context);
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        config.loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        config.loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(BitmapSize maxSize) {
        config.maxSize = maxSize;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
        return configDefaultBitmapMaxSize(new BitmapSize(maxWidth, maxHeight));
    }

    public void clearMemoryCache() {
        CACHE.evictAll();
    }

    /** Memory is the only cache here. */
    public void clearCache() {
        clearMemoryCache();
    }

    /** Loads started while paused wait until resumeTasks. */
    public void pauseTasks() {
        synchronized (PAUSE) {
            paused = true;
        }
    }

    public void resumeTasks() {
        synchronized (PAUSE) {
            paused = false;
            PAUSE.notifyAll();
        }
    }

    public BitmapUtils configDefaultAutoRotation(boolean autoRotation) {
        config.autoRotation = autoRotation;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /**
     * A null uri is never loaded here: the loading image, if one is set, stays in place and
     * neither onLoadFailed nor the failed image follows, unlike xUtils, which reports an empty uri
     * to onLoadFailed at once.
     */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        SHOWN.put(container, uri);
        Bitmap cached = uri == null ? null : CACHE.get(uri);
        if (cached != null) {
            show(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        if (config.loadingImage != 0) {
            setImage(container, context.getResources().getDrawable(config.loadingImage));
        }
        // the image the view shows now: a load paints only while it is still there (the view not given another since)
        final Drawable before = image(container);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    synchronized (PAUSE) {
                        while (paused) {
                            PAUSE.wait();
                        }
                    }
                    bitmap = uri == null ? null : load(uri);
                } catch (IOException | InterruptedException ignored) {
                    // shown as failed below
                }
                final Bitmap loaded = bitmap;
                if (loaded != null) {
                    CACHE.put(uri, loaded);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri == null || !uri.equals(SHOWN.get(container)) || image(container) != before) {
                            return;
                        }
                        if (loaded != null) {
                            show(container, uri, loaded, BitmapLoadFrom.URI, callBack);
                            return;
                        }
                        Drawable failed = config.loadFailedImage == 0 ? null : context.getResources().getDrawable(config.loadFailedImage);
                        if (callBack != null) {
                            callBack.onLoadFailed(container, uri, failed);
                        } else if (failed != null) {
                            setImage(container, failed);
                        }
                    }
                });
            }
        });
    }

    private <T extends View> void show(T container, String uri, Bitmap bitmap, BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else {
            setImage(container, new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private static void setImage(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }

    private static Drawable image(View container) {
        return container instanceof ImageView ? ((ImageView) container).getDrawable() : container.getBackground();
    }

    private Bitmap load(String uri) throws IOException {
        boolean remote = uri.startsWith("http://") || uri.startsWith("https://");
        String path = uri.startsWith("file://") ? uri.substring(7) : uri;
        byte[] bytes = readAll(remote ? new URL(uri).openStream() : new FileInputStream(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = 1;
        BitmapSize max = config.maxSize;
        while (options.outWidth / (options.inSampleSize * 2) >= max.width && options.outHeight / (options.inSampleSize * 2) >= max.height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null || !config.autoRotation || remote) {
            return bitmap;
        }
        int degrees;
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }
}
