/*
 * One message in a session: the post time as text, an unread flag that setUnRead can clear, and
 * the public message body.
 */
package eh.entity.msg;

import java.io.Serializable;

/**
 * 会话消息
 */
public class SessionDetail implements Serializable {
    private String postTime;
    private boolean unRead;
    public SessionMessage sessionMessage;

    public String getPostTime() {
        return postTime;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }
}
