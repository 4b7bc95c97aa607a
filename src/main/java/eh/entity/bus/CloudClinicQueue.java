/*
 * Serializable queue entry for a remote clinic call. It holds the clinic type and queue and clinic
 * status codes as boxed Integers, an online flag, the patient's name, mobile and object, the
 * requesting and target doctors both as ids and as Doctor objects, an id, an appointment record id
 * and a tel clinic id. Only telClinicId has a setter; online, tarDoc and appointRecordId are
 * public fields, and everything else is read through getters.
 */
package eh.entity.bus;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;
import java.io.Serializable;

/**
 * 云门诊排队
 */
public class CloudClinicQueue implements Serializable {
    private Integer clinicType;
    private Integer queueStatus;
    private Integer clinicStatus;
    public int online;
    private String patientName;
    private Patient patient;
    /**
     * The requesting doctor object is private with a getter, while the target doctor object below
     * is public with no getter.
     */
    private Doctor reDoc;
    public Doctor tarDoc;
    private Integer id;
    public Integer appointRecordId;
    private String telClinicId;
    private String patientMobile;
    /**
     * The doctor ids are kept apart from the Doctor objects above and are not synced with them
     * here.
     */
    private Integer requestDoctor;
    private Integer targetDoctor;

    public Integer getClinicType() {
        return clinicType;
    }

    public Integer getQueueStatus() {
        return queueStatus;
    }

    public Integer getClinicStatus() {
        return clinicStatus;
    }

    public String getPatientName() {
        return patientName;
    }

    public Patient getPatient() {
        return patient;
    }

    public Doctor getReDoc() {
        return reDoc;
    }

    public Integer getId() {
        return id;
    }

    public String getTelClinicId() {
        return telClinicId;
    }

    public void setTelClinicId(String telClinicId) {
        this.telClinicId = telClinicId;
    }

    public String getPatientMobile() {
        return patientMobile;
    }

    public Integer getRequestDoctor() {
        return requestDoctor;
    }

    public Integer getTargetDoctor() {
        return targetDoctor;
    }
}
