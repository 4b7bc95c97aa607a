/*
 * Links a patient's mpiId to a doctor id plus a team flag.
 */
package eh.entity.mpi;

public class RelationPatient {
    public String mpiId;
    public int doctorId;
    public int teamPatientFlag;// 1为非关注0为关注
}
