package com.tortalix.lib.common.http.handler;

/**
 * Callers of this interface see onStart first, then either onSuccess or onFailure, and always
 * onFinish last.
 */
interface ResponseCallback {

    /** 请求开始 */
    void onStart();

    /**
     * 请求成功, 收到响应, 返回码为2XX
     * 主线程中回调
     *
     * @param response 响应体字符串
     */
    void onSuccess(String response);

    /**
     * 请求失败, 响应未成功, 或其他错误
     * 主线程中回调
     *
     * @param errorMsg 响应信息
     */
    void onFailure(String errorMsg);

    /**
     * 请求结束, 包括请求成功或请求失败
     * 主线程中回调
     */
    void onFinish();
}
