/*
 * Mutable request bean for one authorised user: identity fields plus a use count and a validity
 * window. Setters store values as given, with no checks. Unset strings stay null and validCount
 * stays 0, so callers must fill each field the request needs.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * An authorised user asked for: who, and for how long or how many uses.
 */
public class CKServiceAuthUserInfoApply {
    private String uid;
    private String name;
    private String phone;
    private String memo;
    /**
     * Plain int, so 0 is both the default and a value that can be set; nothing here tells the two
     * apart.
     */
    private int validCount;
    /**
     * The start and end are kept as strings in whatever format the caller supplies; nothing here
     * parses them or checks that start comes before end.
     */
    private String validStart;
    private String validEnd;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getValidCount() {
        return validCount;
    }

    public void setValidCount(int validCount) {
        this.validCount = validCount;
    }

    public String getValidStart() {
        return validStart;
    }

    public void setValidStart(String validStart) {
        this.validStart = validStart;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }
}
