/*
 * Holds two process-wide lists of picked doctors that pages share instead of passing them through
 * intents.
 */
package com.syteza.ngaridoctor.consultation.talk;

import eh.entity.base.Doctor;

import java.util.ArrayList;

/**
 * 邀请讨论医生时各页面共用的已选医生：新建讨论组用 selectedDoctors，向已有讨论组加人用 groupSelectedDoctors。
 */
public class SelectedTalkDoctors {
    /**
     * TalkListActivity clears this before a new discussion, and group creation clears it on
     * success.
     */
    public static final ArrayList<Doctor> selectedDoctors = new ArrayList<>();
    public static final ArrayList<Doctor> groupSelectedDoctors = new ArrayList<>();

    private SelectedTalkDoctors() {
    }
}
