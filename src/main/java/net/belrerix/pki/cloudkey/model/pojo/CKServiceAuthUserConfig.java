/*
 * Holds per-user authorization settings as a mutable bean: a name, a permit flag and default count
 * and interval values, with no logic beyond getters and setters.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceAuthUserConfig {

    /**
     * A fresh instance has count and interval 0 and permit true; the Integer setters accept null,
     * which the getters then return.
     */
    Integer    defaultAuthorizeCount    = 0;
    Integer    defaultAuthorizeInterval = 0;
    String     name;
    boolean    permitAuthorize          = true;

    public Integer getDefaultAuthorizeCount() {
        return defaultAuthorizeCount;
    }

    public Integer getDefaultAuthorizeInterval() {
        return defaultAuthorizeInterval;
    }

    public String getName() {
        return name;
    }

    public boolean isPermitAuthorize() {
        return permitAuthorize;
    }

    public void setDefaultAuthorizeCount(Integer defaultAuthorizeCount) {
        this.defaultAuthorizeCount = defaultAuthorizeCount;
    }

    public void setDefaultAuthorizeInterval(Integer defaultAuthorizeInterval) {
        this.defaultAuthorizeInterval = defaultAuthorizeInterval;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPermitAuthorize(boolean permitAuthorize) {
        this.permitAuthorize = permitAuthorize;
    }
}
