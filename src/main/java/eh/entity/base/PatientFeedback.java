package eh.entity.base;

import java.io.Serializable;

/**
 * 患者评价
 */
public class PatientFeedback implements Serializable {
    private Integer doctorId;
    private String serviceType;
    private String serviceId;
    private double tech;
    private double service;
    private String evaText;
    private String userType;
    private Integer userId;
    private String mpiid;

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setTech(double tech) {
        this.tech = tech;
    }

    public void setService(double service) {
        this.service = service;
    }

    public void setEvaText(String evaText) {
        this.evaText = evaText;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setMpiid(String mpiid) {
        this.mpiid = mpiid;
    }
}
