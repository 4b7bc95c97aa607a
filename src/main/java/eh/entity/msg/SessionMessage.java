/*
 * Message body with public doctor and plan ids as strings and a read-only list of articles.
 */
package eh.entity.msg;

import java.io.Serializable;
import java.util.List;

/**
 * 会话消息内容
 */
public class SessionMessage implements Serializable {
    public String doctorId;
    public String planId;
    private List<Article> articles;

    public List<Article> getArticles() {
        return articles;
    }
}
