package com.syteza.ngaridoctor.consultation.talk;

/**
 * 医生讨论组成员有增删
 */
public class ChangeTalkMembersEvent {
}
