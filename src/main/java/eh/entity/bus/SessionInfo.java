/*
 * Holds a chat session ID, its type and an optional business ID, plus a static slot for one shared
 * instance.
 */
package eh.entity.bus;

import java.io.Serializable;

public class SessionInfo implements Serializable {
    /**
     * This field is static and mutable, so one value is shared by every user of the class within
     * its class loader; nothing here sets it.
     */
    public static SessionInfo sSessionInfo;
    public String busId;
    public String sessionId;// 会话id
    public int sessionType;// 会话类型

    public SessionInfo(String sid, int sessionType) {
        this.sessionId = sid;
        this.sessionType = sessionType;
    }

    public SessionInfo(String sid, int sessionType, int busId) {
        this.sessionId = sid;
        this.sessionType = sessionType;
        // The int business ID is stored as its decimal String, so 1024 becomes "1024"; the
        // two-argument constructor leaves busId null.
        this.busId = String.valueOf(busId);
    }
}
