/*
 * Bundles a transfer with its patient, a teams flag and a tag text that can only be read through
 * getTagtext().
 */
package eh.entity.mpi;

import eh.entity.bus.Transfer;
import java.io.Serializable;

/**
 * 转诊及患者
 */
public class TransferPatient implements Serializable {
    public Transfer transfer;
    public Patient patient;
    public Boolean teams;
    private String tagtext;

    public String getTagtext() {
        return tagtext;
    }
}
