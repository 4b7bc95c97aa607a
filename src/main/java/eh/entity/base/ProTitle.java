/*
 * Serializable key/text pair with a check flag. The fields are public, and the getters read those
 * same fields.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 职称
 */
public class ProTitle implements Serializable {
    public String key;
    public String text;
    public boolean ischeck;

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }
}
