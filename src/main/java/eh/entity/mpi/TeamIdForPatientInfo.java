/*
 * Wraps a single doctor id, set when the object is constructed.
 */
package eh.entity.mpi;

import java.io.Serializable;

/***
 *
 * 患者信息团队医生id
 *
*/
public class TeamIdForPatientInfo implements Serializable {

	public int doctorId;

	public TeamIdForPatientInfo(int doctorId) {
		this.doctorId = doctorId;
	}
}
