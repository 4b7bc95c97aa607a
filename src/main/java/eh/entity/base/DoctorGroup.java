/*
 * Holds a doctorId, memberId and leader value as a serializable bean with private int fields
 * behind get/set pairs, so an unset id reads as 0 rather than null. The constructors fill doctorId
 * and memberId, and optionally leader, leaving doctorGroupId at 0; the text and count fields are
 * filled only through setters.
 */
package eh.entity.base;

import java.io.Serializable;

public class DoctorGroup implements Serializable {

	/**
	 * Fixes the serialization version; changing it breaks reading instances stored under the old
	 * one.
	 */
	private static final long serialVersionUID = 6095723967134434948L;

	private int doctorGroupId;

	private int doctorId;

	private int memberId;

	private int leader;
	
	private String doctorIdText;
	
	private String leaderText;
	
	private int memberNum;
	
	public DoctorGroup() {
	}
	
	/**
	 * leader stays 0 here; use the three-argument form to set it.
	 */
	public DoctorGroup(int doctorId, int memberId) {
		this.doctorId = doctorId;
		this.memberId = memberId;
	}
	
	public DoctorGroup(int doctorId, int memberId, int leader) {
		this.doctorId = doctorId;
		this.memberId = memberId;
		this.leader = leader;
	}

	public int getDoctorGroupId() {
		return doctorGroupId;
	}

	public void setDoctorGroupId(int doctorGroupId) {
		this.doctorGroupId = doctorGroupId;
	}

	public int getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(int doctorId) {
		this.doctorId = doctorId;
	}

	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public int getLeader() {
		return leader;
	}

	public void setLeader(int leader) {
		this.leader = leader;
	}

	public String getDoctorIdText() {
		return doctorIdText;
	}

	public void setDoctorIdText(String doctorIdText) {
		this.doctorIdText = doctorIdText;
	}

	public String getLeaderText() {
		return leaderText;
	}

	public void setLeaderText(String leaderText) {
		this.leaderText = leaderText;
	}
	
	public int getMemberNum() {
		return memberNum;
	}
	
	public void setMemberNum(int memberNum) {
		this.memberNum = memberNum;
	}
}
