/*
 * Serializable holder with one public string field, mpiId.
 */
package eh.entity.mpi;

import java.io.Serializable;

/**
 * 科室患者
 */
public class DepartmentPatient implements Serializable {
    public String mpiId;
}
