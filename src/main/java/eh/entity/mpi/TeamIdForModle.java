/*
 * Wraps one doctor id, passed in through its single constructor.
 */
package eh.entity.mpi;

import java.io.Serializable;

public class TeamIdForModle implements Serializable{
	public int doctorId;
	public TeamIdForModle(int doctorId) {
		this.doctorId = doctorId;
	}

}
