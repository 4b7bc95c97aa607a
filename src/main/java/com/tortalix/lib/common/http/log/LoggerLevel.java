package com.tortalix.lib.common.http.log;

/**
 * Log Level
 */
@SuppressWarnings("WeakerAccess")
public enum LoggerLevel {

    // No logs.
    NONE,

    // Logs request and result line, like "--> 200 OK (26ms, 0-byte body)"
    BASIC,

    /**
     * Logs request and result line.
     * Logs request and response headers.
     * 在BASIC的基础上增加了header信息, 与BODY的区别是请求和响应体数据不再输出
     */
    HEADERS,

    /** Logs request and result line.
     * Logs request and response headers.
     * Logs request and response bodies.
     * */
    BODY
}
