/*
 * Holds one public doctor id, given through its only constructor.
 */
package eh.entity.mpi;

import java.io.Serializable;

/***
 *
 * 我的表单团队医生id
 *
*/

public class TeamIdForForm implements Serializable {

	public int doctorId;

	public TeamIdForForm(int doctorId) {
		this.doctorId = doctorId;
	}
}
