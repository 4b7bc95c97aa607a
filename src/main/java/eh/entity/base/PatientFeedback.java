/*
 * Serializable rating by a user of a doctor's service: the doctor, the service type and id, two
 * scores for technique and service, free text, and the author (user type, user id, mpiid). Every
 * field has a plain getter and setter with no checks, so any value, including a negative score, is
 * stored as given.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 患者评价
 */
public class PatientFeedback implements Serializable {
    private Integer doctorId;
    private String serviceType;
    private String serviceId;
    /**
     * As primitives, unset scores read 0.0, which looks the same as a real score of zero.
     */
    private double tech;
    private double service;
    private String evaText;
    private String userType;
    /**
     * Boxed like doctorId, so both are null until set, while the scores default to 0.0.
     */
    private Integer userId;
    private String mpiid;

    public Integer getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public double getTech() {
        return tech;
    }

    public void setTech(double tech) {
        this.tech = tech;
    }

    public double getService() {
        return service;
    }

    public void setService(double service) {
        this.service = service;
    }

    public String getEvaText() {
        return evaText;
    }

    public void setEvaText(String evaText) {
        this.evaText = evaText;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getMpiid() {
        return mpiid;
    }

    public void setMpiid(String mpiid) {
        this.mpiid = mpiid;
    }
}
