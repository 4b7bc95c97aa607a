/*
 * Loads a reduced bitmap for one image path off the main thread and shows it in an ImageView,
 * reusing a shared LruCache keyed by path. doInBackground checks the cache; otherwise it decodes
 * at a sample size and caches the result. onPostExecute sets the drawable on the view only when a
 * bitmap was produced.
 */
package net.belrerix.pki.cloudkey.ui.sealmgr.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

/**
 * 加载缩略图的异步任务
 */
public final class ThumbnailLoadTask extends AsyncTask {
    /**
     * ImageView控件
     */
    private final ImageView imageView;
    /**
     * 缓存
     */
    private final LruCache<String, BitmapDrawable> cache;

    /**
     * 构造方法
     *
     * @param view  ImageView控件
     * @param cache 缓存
     */
    public ThumbnailLoadTask(ImageView view, LruCache<String, BitmapDrawable> cache) {
        imageView = view;
        this.cache = cache;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadThumbnail((String[]) objects);
    }

    /**
     * 加载缩略图
     *
     * @param strings 文件路径
     */
    private BitmapDrawable loadThumbnail(String... strings) {
        BitmapDrawable res = cache.get(strings[0]);
        if (res == null) {
            try {
                String photoPath = strings[0];
                //设置只解析信息不加载内存
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(photoPath, options);

                //按目标宽度50计算采样率压缩图片
                int scale = options.outWidth / 50;
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inJustDecodeBounds = false;
                options2.inSampleSize = scale;

                Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options2);
                if (bitmap != null) {
                    res = new BitmapDrawable(imageView.getResources(), bitmap);
                    cache.put(strings[0], res);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    protected void onPostExecute(Object res) {
        BitmapDrawable bmp = (BitmapDrawable) res;
        super.onPostExecute(bmp);
        // A null result leaves whatever the view already shows.
        if (bmp != null) {
            imageView.setImageDrawable(bmp);
        }
    }
}
