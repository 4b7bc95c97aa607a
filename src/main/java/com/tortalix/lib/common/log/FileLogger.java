/*
 * Formats log calls into single text lines and appends them to a per-day file in a directory
 * chosen at setup. Each public method builds a line that starts with a bracketed timestamp and
 * passes it to write. write checks that setup has run and queues a FileWriteTask on a
 * single-thread executor, so lines land in the order they were submitted and callers never wait on
 * disk. The directory is static and volatile, so every instance shares it and the writer thread
 * sees it once setup stores it.
 */
package com.tortalix.lib.common.log;

import android.content.Context;
import android.text.TextUtils;

import com.tortalix.lib.common.util.DateUtil;
import com.tortalix.lib.common.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 记录日志到本地文件
 */
final class FileLogger implements LogPrinter {

    /**
     * Null until setup runs; write rejects every message while it is null or empty.
     */
    volatile static String logDir = null;

    private Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public final void setup(final Context context, final String outputDir) {
        logDir = FileUtil.getDir(context, outputDir);
    }

    @Override
    public final void log(final String tag, final String msg) {
        StringBuilder strb = new StringBuilder();
        strb.append(timestamp())
            .append(" ")
            .append(tag)
            .append(" ")
            .append(msg);
        write(strb.toString());
    }

    @Override
    public final void logWithTag(final Object who, final String condition, final String msg) {
        StringBuilder strb = new StringBuilder();
        strb.append(header(who, condition));
        if (!TextUtils.isEmpty(msg)) {
            strb.append(": ").append(msg);
        }
        write(strb.toString());
    }

    @Override
    public final void logCollection(final Object who, final String condition, final String msg, final
    Collection collection) {
        StringBuilder strb = new StringBuilder();
        strb.append(header(who, condition));
        if (collection == null) {
            strb.append(": ").append(msg).append("==null");
        } else if (collection.size() == 0) {
            strb.append(": ").append(msg).append(".size()==0");
        } else {
            // All items go on one line, so msg "ids" with items a and b gives "...: ids[0]=a:
            // ids[1]=b".
            int index = 0;
            for (Object item : collection) {
                strb.append(": ")
                    .append(msg)
                    .append("[")
                    .append(String.valueOf(index))
                    .append("]=")
                    .append(item);
                index++;
            }
        }
        write(strb.toString());
    }

    @Override
    public final void logArray(final Object who, final String condition, final String msg, final Object[] array) {
        StringBuilder strb = new StringBuilder();
        strb.append(header(who, condition));
        if (array == null) {
            strb.append(": ").append(msg).append("==null");
        } else if (array.length == 0) {
            strb.append(": ").append(msg).append(".length==0");
        } else {
            for (int i = 0; i < array.length; i++) {
                strb.append(": ")
                    .append(msg)
                    .append("[")
                    .append(String.valueOf(i))
                    .append("]=")
                    .append(array[i]);
            }
        }
        write(strb.toString());
    }

    /**
     * Throws on the caller's thread when setup has not run. Once a message is queued, it is
     * written later and write failures never reach the caller.
     */
    private void write(String msg) {
        if (TextUtils.isEmpty(logDir)) {
            throw new IllegalStateException("未设置本地日志的存储路径");
        }
        FileWriteTask task = new FileWriteTask(msg);
        executor.execute(task);
    }

    private static String timestamp() {
        return DateUtil.dateFormat(new Date(), "[MM-dd HH:mm:ss.SSS]");
    }

    private static String header(Object who, String condition) {
        StringBuilder result = new StringBuilder();
        result.append(timestamp()).append(" ");
        // The header is the timestamp, the simple class name of who and ".condition()", so a Foo
        // with "load" gives "<time> Foo.load()". A null who leaves the name empty and gives
        // "<time> .load()".
        if (who == null) {
            result.append("");
        } else {
            result.append(who.getClass().getSimpleName());
        }
        result.append(".").append(condition).append("()");
        return result.toString();
    }

    final class FileWriteTask implements Runnable {

        private String content;

        FileWriteTask(String content) {
            this.content = content;
        }

        @Override
        public final void run() {
            // The file name uses the date when the task runs, not when the message was logged, so
            // a line queued just before midnight can land in the next day's file.
            String today = DateUtil.dateFormat(new Date(), "yyyyMMdd") + ".txt";
            File file = new File(logDir, today);
            // The file is opened in append mode and closed after each line, with text encoded as
            // GB2312 and a CRLF line end; an IOException drops the line silently.
            try (FileOutputStream fos = new FileOutputStream(file, true);
                    OutputStreamWriter writer = new OutputStreamWriter(fos, "gb2312")) {
                writer.write(content + "\r\n");
            } catch (IOException e) {
                // ignored
            }
        }
    }

}
