package com.tortalix.lib.common.http.handler;

import java.io.InputStream;

/**
 * Return true when the stream has been fully consumed. False makes HandlerCallback read the body
 * as a string.
 */
public abstract class StreamResponseHandler extends AsyncResponseHandler implements ProgressAware {

    /**
     * 该回调在工作线程执行
     *
     * @param inputStream  文件输入流
     * @param length 内容长度
     */
    public abstract boolean onObtainResponseStream(InputStream inputStream, long length);
}
