/*
 * A Serializable response holder whose single public field, data, carries the returned MessageBean
 * list.
 */
package com.hyphenate.easeui.http;

import eh.entity.bus.MessageBean;
import java.io.Serializable;
import java.util.List;

/**
 * 会话最近的消息（用于补全本地缺失的消息）
 */
public class ConsultMessageService_findLatestChatMessageResponse implements Serializable {
    public List<MessageBean> data;
}
