/*
 * A mutable record per chat user: the username is fixed at construction, while nick, avatar,
 * gender and both MPI ids are plain fields, set and read with no checks and null until set.
 */
package com.hyphenate.easeui.domain;

/**
 * Nick, avatar and ids of one chat user, as last seen on that user's messages.
 */
public class EaseUser {
    private final String username;
    private String nick;
    private String avatar;
    private Gender gender;
    private String patientMpiID;
    private String senderMpiID;
    /**
     * Public fields written directly, with no setter; they default to false and 0.
     */
    public boolean isDoctor;
    /**
     * Stays 0 until a caller writes it; nothing here sets or reads it.
     */
    public long lastUpdateTimeStamp;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getPatientMpiID() {
        return patientMpiID;
    }

    public void setPatientMpiID(String patientMpiID) {
        this.patientMpiID = patientMpiID;
    }

    public String getSenderMpiID() {
        return senderMpiID;
    }

    public void setSenderMpiID(String senderMpiID) {
        this.senderMpiID = senderMpiID;
    }
}
