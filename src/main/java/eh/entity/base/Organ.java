/*
 * Serializable organ record. The id, codes, names, address and several text fields are public,
 * while grade text, photo and phone number are private with getters only. getOrganId, getName and
 * getAddress read public fields, so direct writes to those fields show up through the getters.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 机构
 */
public class Organ implements Serializable {
    public Integer organId;
    public String organizeCode;
    public String name;
    public String shortName;
    private String gradeText;
    private String photo;
    public String address;
    private String phoneNumber;
    public String busLine;
    public String special;
    public String memo;
    /**
     * Boxed, so it can be null when absent.
     */
    public Integer transferCenter;

    public Integer getOrganId() {
        return organId;
    }

    public String getName() {
        return name;
    }

    public String getGradeText() {
        return gradeText;
    }

    public String getPhoto() {
        return photo;
    }

    public String getAddress() {
        return address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
