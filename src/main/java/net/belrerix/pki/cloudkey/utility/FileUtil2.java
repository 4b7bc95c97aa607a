/*
 * File helpers: one lists a directory's entries filtered by a regular expression on the name, and
 * one reads a whole file into a byte array.
 */
package net.belrerix.pki.cloudkey.utility;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文件模式识别工具，目前仅包括文件列表获取和字节读取
 */
public final class FileUtil2 {
    /**
     * 通过过滤模式`pattern`获取`dir`下的list列表
     *
     * @param dir 指定文件读取路径
     * @return 文件列表
     */
    public static List<File> listFilesByPattern(File dir, final String pattern) {
        // A path that is not a directory, including one that does not exist, gives an empty list.
        // A null dir throws NullPointerException.
        List<File> fileList = new ArrayList<>();

        if (!dir.isDirectory()) {
            return fileList;
        }

        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Names starting with "." are always excluded. Subdirectories are always kept
                // whatever the pattern. Files must match the whole name, so ".*\\.cer" keeps
                // "a.cer" but not "a.cer.bak". A null or empty pattern accepts every file.
                if (file.getName().startsWith(".")) return false;

                Pattern patternMatcher = Pattern.compile(TextUtils.isEmpty(pattern) ? ".*" : pattern);

                return file.isDirectory() || patternMatcher.matcher(file.getName()).matches();
            }
        });
        // listFiles returns null on an I/O error, which here becomes an empty list rather than an
        // exception.
        if (files != null) {
            fileList.addAll(Arrays.asList(files));
        }
        return fileList;
    }

    /**
     * A missing file returns null instead of throwing. The buffer is sized from available() and
     * filled by a single read.
     */
    public static byte[] readFileBytes(String filePath) throws Exception {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] bytes = new byte[in.available()];
            in.read(bytes);

            return bytes;
        } finally {
            // The close runs in finally, so the stream is released even when reading throws.
            if (in != null) {
                in.close();
            }
        }
    }
}
