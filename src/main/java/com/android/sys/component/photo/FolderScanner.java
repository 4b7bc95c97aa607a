/*
 * Reads every image path from the external media store, newest first, and groups those still on
 * disk by parent directory, with folders ordered by their newest image. listImagePaths flattens
 * such groups back into one list. loadImage decodes a downscaled bitmap on a thread pool and hands
 * it, together with its ImageView, to an ImageLoadCallback on the main thread.
 */
package com.android.sys.component.photo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描相册：按所在文件夹把媒体库里的图片分组，并异步加载缩略图。
 */
public class FolderScanner {

    private static final int THUMB_SIZE = 200;
    private final Context context;

    public FolderScanner(Context context) {
        // Keeping only the application context means the scanner holds no reference to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 媒体库里的图片按文件夹分组，最新的在前。
     */
    public List<FileTraversal> listFolders() {
        // The map keeps first-seen order, so with newest-first rows each folder is placed by its
        // newest image.
        Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows with no path, or whose file no longer exists, are skipped.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    File parent = new File(path).getParentFile();
                    // Keying by absolute path keeps two folders with the same name apart; a path
                    // with no parent goes into an entry with an empty name.
                    String key = parent == null ? "" : parent.getAbsolutePath();
                    FileTraversal folder = folders.get(key);
                    if (folder == null) {
                        folder = new FileTraversal();
                        folder.folderName = parent == null ? "" : parent.getName();
                        folders.put(key, folder);
                    }
                    folder.filePaths.add(path);
                }
            } finally {
                // Closing in finally releases the cursor even if reading throws.
                cursor.close();
            }
        }
        return new ArrayList<FileTraversal>(folders.values());
    }

    public List<String> listImagePaths(List<FileTraversal> folders) {
        List<String> paths = new ArrayList<String>();
        if (folders != null) {
            for (FileTraversal folder : folders) {
                paths.addAll(folder.filePaths);
            }
        }
        return paths;
    }

    /**
     * 后台解码 path 的缩略图，完成后在主线程交给 callback。
     */
    public void loadImage(final ImageView imageView, final ImageLoadCallback callback, final String path) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return decodeThumb(path);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A failed decode leaves the callback uncalled.
                if (bitmap != null) {
                    callback.onImageLoaded(imageView, bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static Bitmap decodeThumb(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while both sides would still be at least 200 after another halving.
        // Example: 1600×1200 goes to 2, then to 4, and stops there because 1200/8 = 150, so about
        // 400×300 is decoded. If the bounds can't be read, the test fails at once and the sample
        // stays 1.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
