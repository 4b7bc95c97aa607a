/*
 * Serializable employment record of a doctor at an organ: organ id and text, department id and
 * text, three clinic prices and a job number. Every field except the isgoclinicprice flag has a
 * getter only, and that flag has a setter only.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 医生执业机构
 */
public class Employment implements Serializable {
    private Integer organId;
    private Integer department;
    private String departmentText;
    /**
     * The three prices are boxed Doubles, so each can be null when it is absent.
     */
    private Double clinicPrice;
    private Double profClinicPrice;
    private Double specClinicPrice;
    private boolean isgoclinicprice;
    private String organIdText;
    private String jobNumber;

    public Integer getOrganId() {
        return organId;
    }

    public Integer getDepartment() {
        return department;
    }

    public String getDepartmentText() {
        return departmentText;
    }

    public Double getClinicPrice() {
        return clinicPrice;
    }

    public Double getProfClinicPrice() {
        return profClinicPrice;
    }

    public Double getSpecClinicPrice() {
        return specClinicPrice;
    }

    public void setIsgoclinicprice(boolean isgoclinicprice) {
        this.isgoclinicprice = isgoclinicprice;
    }

    public String getOrganIdText() {
        return organIdText;
    }

    public String getJobNumber() {
        return jobNumber;
    }
}
