/*
 * Voice reminder targets for one transfer: a transfer id, a voice type, and DoctorUrt entries that
 * pair a login id with an int urt.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

public class VioceReminderDoctorList implements Serializable{

    public int transferId;
    public int voiceType;
    public ArrayList<DoctorUrt> targets;

    public static class DoctorUrt{

        public String loginId;
        public int urt;

    }
}
