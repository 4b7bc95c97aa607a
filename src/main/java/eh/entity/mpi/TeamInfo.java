/*
 * Pairs a doctor id with a name as public fields.
 */
package eh.entity.mpi;

import java.io.Serializable;

/**
 * 团队医生姓名
 */
public class TeamInfo implements Serializable {
	public int doctorId;
	public String name;
}
