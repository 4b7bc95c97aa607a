/*
 * Pairs a FollowChatTrigger with a name and an integer role.
 */
package com.syteza.ngaridoctor.patient.http.response;

import java.io.Serializable;

public class FollowChatTriggerListInfo implements Serializable {
    public FollowChatTrigger followChatTrigger;
    public String name;
    public int role;
}
