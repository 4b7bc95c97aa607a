/*
 * Carries a discussion group's new name to subscribers.
 */
package com.syteza.ngaridoctor.consultation.talk;

/**
 * 医生讨论组改名
 */
public class ModifyTalkNameEvent {
    public String groupName;

    public ModifyTalkNameEvent(String groupName) {
        this.groupName = groupName;
    }
}
