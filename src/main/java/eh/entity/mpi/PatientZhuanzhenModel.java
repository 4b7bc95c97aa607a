/*
 * List row holding a patient, its tag name and a first-item flag.
 */
package eh.entity.mpi;

import java.io.Serializable;

/**
 * 转诊选择患者列表项
 */
public class PatientZhuanzhenModel implements Serializable {
    public Patient patient;
    public String tagname;
    public boolean isfirstitem;
}
