/*
 * One page of course barrage messages: the paging values nextIndex and pageSize, a message total,
 * a version, and the DanmuBean list of messages.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.List;

public class Live_findCourseBarrageByCourseIdResponse implements Serializable{

    /**
     * version and messageTotal are long, while the paging values are int.
     */
    public long version;
    public long messageTotal;
    public int pageSize;
    public int nextIndex;
    public int busId;
    public List<DanmuBean> data;

    /**
     * Each message carries the sender's id, name, photo, type and role, plus deleted and uuid
     * markers. sendTime and createTime stay Strings as received.
     */
    public static class DanmuBean implements Serializable{

        public String msgContent;
        public String senderId;
        public String senderName;
        public String senderPhoto;
        public int senderType;
        public int msgType;
        public String sendTime;
        public boolean deleted;
        public String uuid;
        public String senderRole;
        public int courseId;
        public int msgId;
        public int speakerId;
        public String photo;
        public String gender;//1:男，0：女
        public String genderText;
        public String createTime;
    }
}
