package com.android.sys.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存文件的统计与清理。
 */
public class FileUtils2 {

    /**
     * 删除目录下的内容；deleteSelf 为 true 时连目录本身一起删除。
     */
    public static void deleteDir(String path, boolean deleteSelf) {
        delete(new File(path), deleteSelf);
    }

    private static void delete(File file, boolean deleteSelf) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (deleteSelf) {
            file.delete();
        }
    }

    /**
     * 清空应用缓存目录，以及给出的其它目录。
     */
    public static void clearFiles(Context context, String[] dirs) {
        delete(context.getCacheDir(), false);
        delete(context.getExternalCacheDir(), false);
        for (String dir : dirs) {
            delete(new File(dir), false);
        }
    }

    /**
     * 应用缓存目录的总字节数。
     */
    public static long getFileSize(Context context) {
        return getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 如 0B、12.5KB、3.2MB、1.0GB。
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.0");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
