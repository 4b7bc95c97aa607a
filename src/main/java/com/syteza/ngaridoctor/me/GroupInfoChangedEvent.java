package com.syteza.ngaridoctor.me;

/**
 * Posted on the EventBus when a team member's info (e.g. the team photo) has changed.
 */
public class GroupInfoChangedEvent {
    public int groupDoctorId;
    public String photo;

    public GroupInfoChangedEvent(int groupDoctorId) {
        this.groupDoctorId = groupDoctorId;
    }

    public GroupInfoChangedEvent(int groupDoctorId, String photo) {
        this.groupDoctorId = groupDoctorId;
        this.photo = photo;
    }
}
