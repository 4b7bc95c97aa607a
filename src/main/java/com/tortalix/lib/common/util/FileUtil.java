/*
 * Reads and writes whole text files as UTF-8 under the app's files directory. getDir supplies the
 * directory path that readFile and writeFile take, and writeFile turns a null directory from
 * getDir into an IOException.
 */
package com.tortalix.lib.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 文件读写
 */
public final class FileUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private FileUtil() {
    }

    /**
     * 应用文件目录下的子目录, 不存在时创建, 创建失败返回null
     */
    public static String getDir(Context context, String subDir) {
        File dir = new File(context.getFilesDir(), subDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static String readFile(String dir, String fileName) throws IOException {
        InputStream in = new FileInputStream(new File(dir, fileName));
        try {
            // The buffer is sized from available(), and the loop stops when it is full or the
            // stream ends, so only the bytes actually read are decoded.
            byte[] bytes = new byte[in.available()];
            int offset = 0;
            int read;
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += read;
            }
            return new String(bytes, 0, offset, UTF8);
        } finally {
            in.close();
        }
    }

    /**
     * 覆盖写入
     */
    public static void writeFile(String dir, String fileName, String content) throws IOException {
        if (dir == null) {
            throw new IOException("目录不可用");
        }
        // A new FileOutputStream empties an existing file before the write, so the old content is
        // replaced.
        OutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            out.write(content.getBytes(UTF8));
        } finally {
            out.close();
        }
    }
}
