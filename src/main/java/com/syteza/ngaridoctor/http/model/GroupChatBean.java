/*
 * Holds only the id of a case discussion group, as a string.
 */
package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 病例讨论群
 */
public class GroupChatBean implements Serializable {
    public String groupId;
}
