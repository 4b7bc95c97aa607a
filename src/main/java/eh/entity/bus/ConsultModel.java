/*
 * Groups a consult with its patient, the requesting patient, a service-pack flag and a newest
 * consult id. Only consult and patient have accessors; the other fields are reached directly as
 * public fields.
 */
package eh.entity.bus;

import eh.entity.mpi.Patient;

import java.io.Serializable;

public class ConsultModel implements Serializable {
    public Consult consult;

    public Patient patient;

    /**
     * 是否启用服务包
     */
    public boolean isUseServicepack;
    /**
     * 历史就诊人
     */
    public Patient requestPatient;

    public int newestConsultId;

    public Consult getConsult() {
        return consult;
    }

    public void setConsult(Consult consult) {
        this.consult = consult;
    }

    public Patient getPatient() {
        return patient;
    }

    public void setPatient(Patient patient) {
        this.patient = patient;
    }


}
