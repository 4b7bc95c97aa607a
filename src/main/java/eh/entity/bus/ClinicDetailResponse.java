/*
 * Bundles a Networkclinic order, a Patient and a list of Otherdoc entries into one serializable
 * response with public fields.
 */
package eh.entity.bus;

import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class ClinicDetailResponse implements Serializable{
    /**
     * 历史就诊人列表信息
     */
    public ArrayList<Otherdoc>cdrOtherdocs;
    /**
     * 订单信息
     */
    public Networkclinic networkclinic;

    /**
     * 患者信息
     */
    public Patient patient;
}
