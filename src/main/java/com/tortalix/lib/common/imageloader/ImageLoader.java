/*
 * Wraps Glide to load images from a URL or a file, either straight into an ImageView or into a
 * listener that receives start and finish events. URL loads can skip the memory cache and the disk
 * cache separately through configure, while file loads keep Glide's default caching. When a
 * listener is used, the ImageView only sets the target size and this code never draws into it.
 */
package com.tortalix.lib.common.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

/**
 * 图片加载(Glide)
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * @param skipMemoryCache 不使用内存缓存
     * @param skipDiskCache   不使用磁盘缓存
     */
    public static void setImage(Context context, String url, ImageView imageView, boolean skipMemoryCache, boolean skipDiskCache) {
        // Glide.with(context) ties the load to that context's lifecycle.
        configure(Glide.with(context).load(url), skipMemoryCache, skipDiskCache).into(imageView);
    }

    public static void setImage(Context context, File file, ImageView imageView) {
        Glide.with(context).load(file).into(imageView);
    }

    public static void loadImage(Context context, String url, @Nullable ImageView imageView, LoadListener listener) {
        // Both caches stay enabled in this overload.
        loadImage(context, url, imageView, false, false, listener);
    }

    /**
     * 加载结果通过listener返回, 由调用方决定如何显示; imageView仅用于限定尺寸, 可为null
     */
    public static void loadImage(Context context, String url, @Nullable ImageView imageView, boolean skipMemoryCache,
            boolean skipDiskCache, LoadListener listener) {
        // A new target for each call, so each load reports only to its own listener.
        configure(Glide.with(context).load(url), skipMemoryCache, skipDiskCache).into(new ListenerTarget(imageView, listener));
    }

    public static void loadImage(Context context, File file, @Nullable ImageView imageView, LoadListener listener) {
        Glide.with(context).load(file).into(new ListenerTarget(imageView, listener));
    }

    private static DrawableTypeRequest<?> configure(DrawableTypeRequest<?> request, boolean skipMemoryCache, boolean skipDiskCache) {
        request.skipMemoryCache(skipMemoryCache);
        // RESULT stores the decoded, transformed image on disk rather than the source data, so a
        // later load at the same size can skip decoding; NONE writes nothing to disk.
        request.diskCacheStrategy(skipDiskCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.RESULT);
        return request;
    }

    /**
     * 加载过程回调, 在主线程执行
     */
    public interface LoadListener {
        void onStart();

        void onLoadFinish(boolean success, @Nullable Drawable data);
    }

    private static final class ListenerTarget extends SimpleTarget<GlideDrawable> {
        private final LoadListener listener;

        ListenerTarget(@Nullable ImageView imageView, LoadListener listener) {
            // A width or height of 0 or less, as seen before layout, falls back to SIZE_ORIGINAL;
            // e.g. a 200x0 view asks for width 200 and the original height.
            super(imageView == null || imageView.getWidth() <= 0 ? SIZE_ORIGINAL : imageView.getWidth(),
                    imageView == null || imageView.getHeight() <= 0 ? SIZE_ORIGINAL : imageView.getHeight());
            this.listener = listener;
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            // Glide calls this on the main thread when the request starts, before either the
            // result or a failure.
            listener.onStart();
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // The exception and the error drawable are dropped; the listener only learns that
            // loading failed.
            listener.onLoadFinish(false, null);
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
            // Passes the drawable itself, and the listener decides whether and where to show it.
            listener.onLoadFinish(true, resource);
        }
    }
}
