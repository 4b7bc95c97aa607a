/*
 * Wraps a list of TeamInfo entries; the constructor stores the given list reference.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.ArrayList;

public class TeamInfoList implements Serializable {

	public ArrayList<TeamInfo> teamInfo;

	public TeamInfoList(ArrayList<TeamInfo> teamInfo) {
		this.teamInfo = teamInfo;
	}

}
