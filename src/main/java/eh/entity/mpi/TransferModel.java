/*
 * Carries a transfer cancellation: the transfer id, the cause, and the organ, department and
 * doctor doing the cancelling.
 */
package eh.entity.mpi;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

/**
 * 取消转诊；只有 setter，按字段写出
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class TransferModel implements Serializable {
    /**
     * Jackson's field visibility of ANY lets these private fields be written out although the
     * class has no getters; without the annotation Jackson would find no readable properties.
     */
    private Integer transferId;
    private String cancelCause;
    private Integer cancelOrgan;
    private Integer cancelDepart;
    private Integer cancelDoctor;

    public void setTransferId(Integer transferId) {
        this.transferId = transferId;
    }

    public void setCancelCause(String cancelCause) {
        this.cancelCause = cancelCause;
    }

    public void setCancelOrgan(Integer cancelOrgan) {
        this.cancelOrgan = cancelOrgan;
    }

    public void setCancelDepart(Integer cancelDepart) {
        this.cancelDepart = cancelDepart;
    }

    public void setCancelDoctor(Integer cancelDoctor) {
        this.cancelDoctor = cancelDoctor;
    }
}
