package com.syteza.ngaridoctor.consultation.groupchat;

/**
 * 病例讨论组成员有增删
 */
public class ChangeGroupMembersEvent {
}
