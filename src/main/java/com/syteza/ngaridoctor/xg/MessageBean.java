/*
 * Groups the Serializable payload shapes for push message details. Each nested class is static and
 * plain, with public fields and no logic, so it can be built and filled without a MessageBean
 * instance. Several classes share identical fields yet stay separate types, and busid is an int,
 * an Integer or a String depending on the class.
 */
package com.syteza.ngaridoctor.xg;

import java.io.Serializable;

/**
 * MessageBean itself does not implement Serializable; only the nested classes do.
 */
public class MessageBean {

    public static class TeachDetail implements Serializable {

        public String url;
    }

    /**
     * Same four fields as HosAppointDetail and TransferAudit; only the type tells them apart.
     */
    public static class TransferDetail implements Serializable {

        public int busid;
        public boolean patientRequest;
        public boolean teams;
        public String to;

    }

    public static class HosAppointDetail implements Serializable {

        public int busid;
        public boolean patientRequest;//就诊人申请
        public boolean teams;
        public String to;
    }

    public static class TransferAudit implements Serializable {

        public int busid;
        public boolean patientRequest;
        public boolean teams;
        public String to;
    }

    public static class AppointDetail implements Serializable {

        public int busid;
        public boolean patientRequest;//就诊人申请
        public String to;
    }

    public static class ConsultDetail implements Serializable {

        public int busid;
        public boolean teams;
    }

    public static class MeetClinicDetail implements Serializable {

        public int busid;
        public boolean teams;
        public int resultid;
        /**
         * An int rather than a boolean, unlike the other flag fields here.
         */
        public int isCharge;
        public String to;
    }

    public static class ConsultSetDetail implements Serializable {

        public int doctorId;
        public boolean teams;
    }

    public static class MindDetail implements Serializable {

        public int busid;
    }

    public static class CheckDetail implements Serializable {

        public int busid;
    }

    public static class RecipeDetail implements Serializable {

        public int busid;
    }

    public static class PatientDetail implements Serializable {

        public int doctorId;
        public String mpiId;
    }

    public static class InfomationDetail implements Serializable {

        public String url;

    }

    public static class RecipeCheckDetail implements Serializable {

        public String url;
    }

    public static class VideoCallDetail implements Serializable {

        public String videoCallId;
        public String password;
        public String callName;
        /**
         * Boxed, so unlike the int busid fields elsewhere it can be null when absent.
         */
        public Integer busid;
        public String callPhoto;

    }

    public static class CloudVideoCallDetail implements Serializable {

        public String doctorName;
        public String fromMobile;

    }

    public static class EvaluatioDetail implements Serializable {
        /**
         * Held as a String, unlike the numeric busid in the other details.
         */
        public String busid;
    }

    public static class Order implements Serializable {
        public String orderId;
    }

    public static class WriteOffList implements Serializable {
        public String writeOffListId;
    }
}
