/*
 * Holds one indicator reading to add for a patient, with value, unit, time, doctor and organ;
 * crisisFlag defaults to 1.
 */
package eh.entity.mpi;

import java.io.Serializable;

public class PatientIndicatorAdd implements Serializable {

    //mpiid
    public String mpiId;

    //indicatorType
    public int indicatorType;

    //indicatorValue
    public String indicatorValue;

    //unit
    public String unit;

    //takeTime
    public String takeTime;

    public String doctorId;

    public int organId;

    //crisisFlag
    public int crisisFlag = 1;

}
