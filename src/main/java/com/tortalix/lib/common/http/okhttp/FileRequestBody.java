/*
 * Sends a file as an OkHttp request body whose media type is parsed from a string and whose length
 * is the file's size. A FileUploadResponseHandler gets a 2 KB chunked copy with a progress message
 * after each chunk; any other handler, or none, gets a plain Okio copy.
 */
package com.tortalix.lib.common.http.okhttp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tortalix.lib.common.http.handler.AsyncResponseHandler;
import com.tortalix.lib.common.http.handler.FileUploadResponseHandler;

import java.io.File;
import java.io.FileInputStream;

import lombok.SneakyThrows;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

final class FileRequestBody extends RequestBody {

    private File file;

    private String mediaType;

    private AsyncResponseHandler responseHandler;

    FileRequestBody(File file, String mediaType, AsyncResponseHandler responseHandler) {
        this.file = file;
        this.mediaType = mediaType;
        this.responseHandler = responseHandler;
    }

    @Nullable
    @Override
    public final MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public final long contentLength() {
        // File.length() gives 0 for a file that does not exist.
        return file.length();
    }

    @SneakyThrows
    @Override
    public final void writeTo(@NonNull BufferedSink sink) {
        if (responseHandler instanceof FileUploadResponseHandler) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                byte[] buffer = new byte[2048]; // 2k缓存
                int readBytes = 0;
                int totalSendBytes = 0;
                while ((readBytes = inputStream.read(buffer)) != -1) {
                    sink.write(buffer, 0, readBytes);
                    totalSendBytes += readBytes;
                    // The total is re-read and cast to int; a 5000-byte file usually reports 2048,
                    // 4096 and 5000 of 5000.
                    responseHandler.sendProgressMsg(totalSendBytes, (int) file.length());
                }
            } finally {
                // 只关闭文件输入流, 输出流在客户端之外的地方关闭
                Util.closeQuietly(inputStream);
            }
        } else {
            Source source = null;
            try {
                source = Okio.source(file);
                // writeAll copies the whole file; as in the chunked branch, only the source is
                // closed.
                sink.writeAll(source);
            } finally {
                Util.closeQuietly(source);
            }
        }
    }
}
