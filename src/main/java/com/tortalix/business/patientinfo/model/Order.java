/*
 * Holds one order row, made up of start time, id, content, state name and creator, plus the
 * grouping fields hasGroup, group_id and group_pos.
 */
package com.tortalix.business.patientinfo.model;

public class Order {

    /**
     * A primitive, so hasGroup reads false and group_pos reads 0 until set, while every String
     * field reads null.
     */
    private boolean hasGroup;
    private String start_time;
    private String id;
    private String group_id;
    private int group_pos;
    private String content;
    private String state_name;
    private String creator;


    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getGroup_pos() {
        return group_pos;
    }

    public void setGroup_pos(int group_pos) {
        this.group_pos = group_pos;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * The getter name is built from the field name hasGroup, so it reads isHasGroup rather than
     * hasGroup.
     */
    public boolean isHasGroup() {
        return hasGroup;
    }

    public void setHasGroup(boolean hasGroup) {
        this.hasGroup = hasGroup;
    }
}
