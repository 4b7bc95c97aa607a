/*
 * Carries a message's title, content, link and type, all as public strings.
 */
package eh.entity.mpi;

import java.io.Serializable;

public class MessageContent implements Serializable {
    public String title;
    public String content;
    public String url;
    public String type;
}
