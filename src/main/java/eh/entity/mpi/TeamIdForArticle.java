/*
 * Wraps one doctor id and can only be built with that id.
 */
package eh.entity.mpi;

import java.io.Serializable;

/***
 *
 * 我的文章团队医生id
 *
*/
public class TeamIdForArticle implements Serializable {
	public int doctorId;

	public TeamIdForArticle(int doctorId) {
		this.doctorId = doctorId;
	}
}
