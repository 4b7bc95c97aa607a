/*
 * Event carrying a group's new name in a public field.
 */
package com.syteza.ngaridoctor.consultation.groupchat;

/**
 * 病例讨论组改名
 */
public class ModifyGroupNameEvent {
    public String groupName;

    public ModifyGroupNameEvent(String groupName) {
        this.groupName = groupName;
    }
}
