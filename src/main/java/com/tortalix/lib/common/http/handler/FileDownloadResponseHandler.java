/*
 * Saves a response stream into a file under the given directory, creating the directory if needed
 * and overwriting any existing file. It copies in 2 KB chunks, posts a progress message after each
 * chunk, then closes the input stream. A true result tells HandlerCallback the stream was
 * consumed, so it reports success without reading the body as a string.
 */
package com.tortalix.lib.common.http.handler;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

public abstract class FileDownloadResponseHandler extends StreamResponseHandler {

    private String directory;

    private String fileName;

    /**
     * 文件下载响应体处理器
     *
     * @param directory 保存该文件的目录
     * @param fileName  保存该文件的文件名
     */
    public FileDownloadResponseHandler(String directory, String fileName) {
        super();
        this.directory = directory;
        this.fileName = fileName;
    }

    @SneakyThrows
    @Override
    public boolean onObtainResponseStream(InputStream inputStream, long length) {
        // A null stream, or an empty directory or file name, returns false without touching the
        // stream, so the caller reads the body itself.
        if (inputStream != null && !TextUtils.isEmpty(directory) && !TextUtils.isEmpty(fileName)) {
            // 保存的文件夹
            File localDirectory = new File(directory);
            if (!localDirectory.exists() && !localDirectory.mkdirs()) { // 目录不存在, 且创建失败
                throw new FileNotFoundException("保存目录不存在");
            }
            // 保存的文件
            File saveFile = new File(directory, fileName);
            Log.d("onObtainStream", "length = " + length);
            // length最大表示为2^31-1, 即2147483647(2G)
            if (length > Integer.MAX_VALUE) {
                throw new IOException("响应体流体积过大,不宜存放到内存");
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(saveFile);
                int totalReadBytes = 0;
                int bufferBytes = 2048; // 2k缓存
                byte[] buffer = new byte[bufferBytes];
                int onceReadBytes = 0;
                while ((onceReadBytes = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, onceReadBytes);
                    totalReadBytes += onceReadBytes;
                    sendProgressMsg(totalReadBytes, (int) length);
                }
                fileOutputStream.flush();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    // do nothing
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
