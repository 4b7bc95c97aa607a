package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

/**
 * 响应状态Code和body封装类
 */

public class ResponseCodeAndBody implements Serializable {
    /**
     * 响应状态码
     */
    public int code;

    /**
     * 响应内容
     */
    public FollowChatTrigger body;


}
