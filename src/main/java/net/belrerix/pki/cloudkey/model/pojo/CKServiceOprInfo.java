/*
 * Mutable bean holding an operator's uid, name, phone and memo. Setters store values unchecked,
 * and every field stays null until set.
 */
package net.belrerix.pki.cloudkey.model.pojo;

/**
 * The operator (account holder) of a cloud key.
 */
public class CKServiceOprInfo {
    private String uid;
    private String name;
    private String phone;
    private String memo;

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
}
