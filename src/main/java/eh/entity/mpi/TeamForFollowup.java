/*
 * Wraps a single doctor id, set by the only constructor.
 */
package eh.entity.mpi;

import java.io.Serializable;

/**
 *
 * 团队医生列表
 *
 */
public class TeamForFollowup  implements Serializable {
	public int doctorId;
	public TeamForFollowup(int doctorId){
		this.doctorId = doctorId;
	}

}
