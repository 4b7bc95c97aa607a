/*
 * Permission record for one doctor in a team. editComment, editGroup and deletePatient are int
 * codes, and the dates are kept as Strings.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

public class GroupPermissionBean implements Serializable {

    public int id;
    public int teamId;
    public int doctorId;
    public int editComment;
    public int editGroup;
    public int deletePatient;
    public String createDate;
    public String lastModify;
}
