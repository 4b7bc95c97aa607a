/*
 * Pairs a chat session with the current member's view of it, each as a nested read-only
 * Serializable class. The outer getters return the stored objects, which may be null.
 */
package eh.entity.msg;

import java.io.Serializable;

/**
 * 系统消息会话及当前成员
 */
public class SessionAndMember implements Serializable {
    private Session session;
    private SessionMember sessionMember;

    public Session getSession() {
        return session;
    }

    public SessionMember getSessionMember() {
        return sessionMember;
    }

    /**
     * Data shared by the whole session: its id, type and last message. Every field is private with
     * a getter only.
     */
    public static class Session implements Serializable {
        private Integer sessionId;
        //会话类型(Conversation.ConversationType 的编码：0 系统消息，31 待办业务 ...)
        private Integer sessionType;
        //最后一条消息(JSON)
        private String lastTalkMess;
        //最后一条消息的时间 yyyy-MM-dd HH:mm:ss
        private String lastTalkTime;

        public Integer getSessionId() {
            return sessionId;
        }

        public Integer getSessionType() {
            return sessionType;
        }

        public String getLastTalkMess() {
            return lastTalkMess;
        }

        public String getLastTalkTime() {
            return lastTalkTime;
        }
    }

    /**
     * Data for one member of the session: member id and type, the name shown to that member, and
     * an unread count.
     */
    public static class SessionMember implements Serializable {
        private Integer memberId;
        private Integer memberType;
        private String sessionName;
        /**
         * A primitive count, so an absent value reads as 0 unread rather than null.
         */
        private int unRead;

        public Integer getMemberId() {
            return memberId;
        }

        public Integer getMemberType() {
            return memberType;
        }

        public String getSessionName() {
            return sessionName;
        }

        public int getUnRead() {
            return unRead;
        }
    }
}
