package com.tortalix.lib.common.http.handler;

/**
 * 实现该接口的ResponseCallback实现类表示需要进度更新
 */
interface ProgressAware {}
