/*
 * Links a patient id to a doctor id with plain getters and setters; doctorId is boxed, so it stays
 * null until set.
 */
package eh.entity.mpi;

import java.io.Serializable;

/**
 * 医生关注患者
 */
public class RelationDoctor implements Serializable {
    private String mpiId;
    private Integer doctorId;

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public String getMpiId() {
        return mpiId;
    }

    public Integer getDoctorId() {
        return doctorId;
    }
}
