/*
 * Serializable role row with an Integer id and a String user id, both read-only here.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 用户角色
 */
public class UserRoles implements Serializable {
    private Integer id;
    private String userId;

    public Integer getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }
}
