/*
 * Adapts an OkHttp call result to an AsyncResponseHandler: network errors and non-2xx codes become
 * failure messages, and a successful body either goes to a StreamResponseHandler as a stream or is
 * read into a String and sent as a success message. Every send is skipped when the handler is
 * null.
 */
package com.tortalix.lib.common.http.okhttp;

import android.support.annotation.NonNull;

import com.tortalix.lib.common.http.handler.AsyncResponseHandler;
import com.tortalix.lib.common.http.handler.StreamResponseHandler;

import java.io.IOException;

import lombok.SneakyThrows;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class HandlerCallback implements Callback {

    private AsyncResponseHandler handler;

    HandlerCallback(AsyncResponseHandler handler) {
        this.handler = handler;
        // The start message is posted from the constructor, before any response or failure can
        // arrive.
        safetySendStartMsg();
    }

    @Override
    public final void onFailure(@NonNull Call call, @NonNull IOException ex) {
         safetySendFailureMsg(ex.getMessage());
    }

    @SneakyThrows
    @Override
    public final void onResponse(@NonNull Call call, @NonNull Response response) {
        // Any non-2xx code closes the unread body and reports, e.g., a 404 as a failure carrying
        // that code.
        if (!response.isSuccessful()) {
            String msg = "响应未成功, 请求返回码为" + response.code();
            ResponseBody errorBody = response.body();
            if (errorBody != null) {
                errorBody.close();
            }
            safetySendFailureMsg(msg);
            return;
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            safetySendFailureMsg("响应不包含响应体");
            return;
        }
        // Becomes true only when a stream handler returns true, meaning it took the stream.
        boolean isConsumeBySelf = false;
        if (handler instanceof StreamResponseHandler) {
            StreamResponseHandler streamHandler = ((StreamResponseHandler) handler);
            // 流由handler处理, 比如输出到文件
            isConsumeBySelf = streamHandler.onObtainResponseStream(responseBody.byteStream(), responseBody.contentLength());
        }

        // 如果成功获取并处理流， 则不把响应体转换为字符串, 不消费流, 如果没有成功处理或没有使用流处理器, 则消费掉流, 由okhttp负责关闭流
        String responseStr = isConsumeBySelf ? null : responseBody.string();

        // Success carries null after a handled stream and the body text otherwise; a stream
        // handler that returns false still leads to the text being read.
        safetySendSuccessMsg(isConsumeBySelf ? null : responseStr);

        if (!isConsumeBySelf) {
            responseBody.close(); // 关闭流
        }
    }

    private void safetySendStartMsg() {
        if (handler != null) {
            handler.sendStartMsg();
        }
    }

    private void safetySendSuccessMsg(String responseStr) {
        if (handler != null) {
            handler.sendSuccessMsg(responseStr);;
        }
    }

    private void safetySendFailureMsg(String errorMsg) {
        if (handler != null) {
            handler.sendFailureMsg(errorMsg);
        }
    }
}
