package com.syteza.ngaridoctor.http.response;

import eh.entity.msg.SessionDetail;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 会话消息列表
 */
public class SessionDetailList extends ArrayList<SessionDetail> implements Serializable {
}
