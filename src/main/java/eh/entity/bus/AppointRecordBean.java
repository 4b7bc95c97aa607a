/*
 * Serializable pair of an appointment record and its patient, plus a public hisFlag string. The
 * record has a getter and a setter, while the patient has a getter only.
 */
package eh.entity.bus;

import eh.entity.mpi.Patient;
import java.io.Serializable;

/**
 * 预约记录及患者
 */
public class AppointRecordBean implements Serializable {
    private AppointRecord appointRecord;
    private Patient patient;
    public String hisFlag;

    public AppointRecord getAppointRecord() {
        return appointRecord;
    }

    public void setAppointRecord(AppointRecord appointRecord) {
        this.appointRecord = appointRecord;
    }

    public Patient getPatient() {
        return patient;
    }
}
