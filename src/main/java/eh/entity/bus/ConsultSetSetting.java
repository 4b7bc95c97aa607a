/*
 * Wraps one doctor's consultation settings together with count fields and a user type in a
 * serializable value. The outer object holds four int counts in two total/open pairs, a user type
 * and a nested ConsultSetBean. That bean carries the per-service status, price and assessment
 * values, plus the scheduling and permission values. Every numeric and boolean field is primitive,
 * so an unset value reads as 0, 0.0 or false. Only the String fields and the bean reference can be
 * null. Accessors store and return values unchanged and enforce no rules between fields.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * No serialVersionUID is declared here, so Java computes one from the class shape, and adding or
 * removing a field changes it, which makes previously serialized instances unreadable.
 */
public class ConsultSetSetting implements Serializable {
    /**
     * totalNum/openNum and otherTotalNum/otherOpenNum form two count pairs; nothing ties open to
     * total, so any int, including a negative one, is stored as given.
     */
    private int totalNum;
    private int openNum;
    private int otherTotalNum;
    private int otherOpenNum;
    /**
     * Null until setConsultSet is called; the getter hands back this same reference, so changes
     * made through it show up in this object.
     */
    private ConsultSetBean consultSet;
    /**
     * Primitive int, 0 on a new instance.
     */
    private int userType;

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getOpenNum() {
        return openNum;
    }

    public void setOpenNum(int openNum) {
        this.openNum = openNum;
    }

    /**
     * Returns the stored bean or null, so callers must null-check before reading its fields.
     */
    public ConsultSetBean getConsultSet() {
        return consultSet;
    }

    public void setConsultSet(ConsultSetBean consultSet) {
        this.consultSet = consultSet;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getOtherOpenNum() {
        return otherOpenNum;
    }

    public void setOtherOpenNum(int otherOpenNum) {
        this.otherOpenNum = otherOpenNum;
    }

    public int getOtherTotalNum() {
        return otherTotalNum;
    }

    public void setOtherTotalNum(int otherTotalNum) {
        this.otherTotalNum = otherTotalNum;
    }

    /**
     * A static nested class, so it can be created and serialized without an outer
     * ConsultSetSetting instance. It carries the same kinds of settings as ConsultSet, but with
     * primitive fields, String times and only the second and third time slots.
     */
    public static class ConsultSetBean implements Serializable {

        /**
         * Primitive int: an unset bean reports 0, and passing a null Integer to setDoctorId throws
         * NullPointerException at unboxing.
         */
        private int doctorId;
        private int onLineStatus;
        /**
         * Prices are doubles that read 0.0 when unset, so there is no null state to tell an unset
         * price from an explicit 0.0.
         */
        private double onLineConsultPrice;
        /**
         * The assessment fields come in on-line and appoint groups of status, message, id and
         * name; the Strings are null until set, and the statuses start at 0.
         */
        private int onLineConsultAssessStatus;
        private String onLineConsultAssessMessage;
        private String onLineConsultAssessId;
        private String onLineConsultAssessName;
        private int appointStatus;
        private double appointConsultPrice;
        private int appointConsultAssessStatus;
        private String appointConsultAssessMessage;
        private String appointConsultAssessId;
        private String appointConsultAssessName;
        /**
         * The professor and recipe services each keep an int status and a double price, 0 and 0.0
         * on a new bean.
         */
        private int professorConsultStatus;
        private double professorConsultPrice;
        private int recipeConsultStatus;
        private double recipeConsultPrice;
        /**
         * Booleans here are primitive, so they are false on a new bean, and they are exposed
         * through is-prefixed getters, which JavaBeans-based mappers read as properties without
         * the prefix.
         */
        private boolean remindInTen;
        private int transferStatus;
        private int patientTransferStatus;
        private double patientTransferPrice;
        private int meetClinicStatus;
        private boolean signStatus;
        /**
         * signTime is a plain String, stored and returned without parsing or format checks.
         */
        private String signTime;
        private double signPrice;
        private int intervalTime;
        private int appointDays;
        /**
         * Only the second and third start/end slots exist in this bean, held as Strings rather
         * than java.sql.Time, so any format is accepted.
         */
        private String startTime2;
        private String endTime2;
        private String startTime3;
        private String endTime3;
        /**
         * Set and returned exactly as given; nothing in the bean updates it when other fields
         * change.
         */
        private String lastModifiedTime;
        private boolean canSign;
        private boolean professorConsultShowFlag;
        private boolean medicarePrescription;
        private boolean canModifyProfessorConsultPrice;
        private boolean canModifyAppointConsultPrice;
        private boolean canModifyOnLineConsultPrice;
        private boolean canModifyRecipeConsultPrice;
        private boolean todayManageMsgSendFlag;
        private boolean openFunduscope;
        /**
         * int status, 0 on a new bean, with its accessors placed first in the class.
         */
        private int normalNcClinicStatus;
        private boolean realTimeClinic;

        public int getNormalNcClinicStatus() {
            return normalNcClinicStatus;
        }

        public void setNormalNcClinicStatus(int normalNcClinicStatus) {
            this.normalNcClinicStatus = normalNcClinicStatus;
        }

        public int getDoctorId() {
            return doctorId;
        }

        public void setDoctorId(int doctorId) {
            this.doctorId = doctorId;
        }

        public int getOnLineStatus() {
            return onLineStatus;
        }

        public void setOnLineStatus(int onLineStatus) {
            this.onLineStatus = onLineStatus;
        }

        public double getOnLineConsultPrice() {
            return onLineConsultPrice;
        }

        public void setOnLineConsultPrice(double onLineConsultPrice) {
            this.onLineConsultPrice = onLineConsultPrice;
        }

        public int getOnLineConsultAssessStatus() {
            return onLineConsultAssessStatus;
        }

        public void setOnLineConsultAssessStatus(int onLineConsultAssessStatus) {
            this.onLineConsultAssessStatus = onLineConsultAssessStatus;
        }

        public String getOnLineConsultAssessMessage() {
            return onLineConsultAssessMessage;
        }

        public void setOnLineConsultAssessMessage(String onLineConsultAssessMessage) {
            this.onLineConsultAssessMessage = onLineConsultAssessMessage;
        }

        public String getOnLineConsultAssessId() {
            return onLineConsultAssessId;
        }

        public void setOnLineConsultAssessId(String onLineConsultAssessId) {
            this.onLineConsultAssessId = onLineConsultAssessId;
        }

        public String getOnLineConsultAssessName() {
            return onLineConsultAssessName;
        }

        public void setOnLineConsultAssessName(String onLineConsultAssessName) {
            this.onLineConsultAssessName = onLineConsultAssessName;
        }

        public int getAppointStatus() {
            return appointStatus;
        }

        public void setAppointStatus(int appointStatus) {
            this.appointStatus = appointStatus;
        }

        public double getAppointConsultPrice() {
            return appointConsultPrice;
        }

        public void setAppointConsultPrice(double appointConsultPrice) {
            this.appointConsultPrice = appointConsultPrice;
        }

        public int getAppointConsultAssessStatus() {
            return appointConsultAssessStatus;
        }

        public void setAppointConsultAssessStatus(int appointConsultAssessStatus) {
            this.appointConsultAssessStatus = appointConsultAssessStatus;
        }

        public String getAppointConsultAssessMessage() {
            return appointConsultAssessMessage;
        }

        public void setAppointConsultAssessMessage(String appointConsultAssessMessage) {
            this.appointConsultAssessMessage = appointConsultAssessMessage;
        }

        public String getAppointConsultAssessId() {
            return appointConsultAssessId;
        }

        public void setAppointConsultAssessId(String appointConsultAssessId) {
            this.appointConsultAssessId = appointConsultAssessId;
        }

        public String getAppointConsultAssessName() {
            return appointConsultAssessName;
        }

        public void setAppointConsultAssessName(String appointConsultAssessName) {
            this.appointConsultAssessName = appointConsultAssessName;
        }

        /**
         * Status getters return plain ints with Java's default of 0, so this value alone cannot
         * tell an unset status from a stored 0.
         */
        public int getProfessorConsultStatus() {
            return professorConsultStatus;
        }

        public void setProfessorConsultStatus(int professorConsultStatus) {
            this.professorConsultStatus = professorConsultStatus;
        }

        public double getProfessorConsultPrice() {
            return professorConsultPrice;
        }

        public void setProfessorConsultPrice(double professorConsultPrice) {
            this.professorConsultPrice = professorConsultPrice;
        }

        public int getRecipeConsultStatus() {
            return recipeConsultStatus;
        }

        public void setRecipeConsultStatus(int recipeConsultStatus) {
            this.recipeConsultStatus = recipeConsultStatus;
        }

        public double getRecipeConsultPrice() {
            return recipeConsultPrice;
        }

        public void setRecipeConsultPrice(double recipeConsultPrice) {
            this.recipeConsultPrice = recipeConsultPrice;
        }

        /**
         * Returns false unless set, since the field is primitive and has no null state.
         */
        public boolean isRemindInTen() {
            return remindInTen;
        }

        public void setRemindInTen(boolean remindInTen) {
            this.remindInTen = remindInTen;
        }

        public int getTransferStatus() {
            return transferStatus;
        }

        public void setTransferStatus(int transferStatus) {
            this.transferStatus = transferStatus;
        }

        public int getMeetClinicStatus() {
            return meetClinicStatus;
        }

        public void setMeetClinicStatus(int meetClinicStatus) {
            this.meetClinicStatus = meetClinicStatus;
        }

        public int getPatientTransferStatus() {
            return patientTransferStatus;
        }

        public void setPatientTransferStatus(int patientTransferStatus) {
            this.patientTransferStatus = patientTransferStatus;
        }

        public double getPatientTransferPrice() {
            return patientTransferPrice;
        }

        public void setPatientTransferPrice(double patientTransferPrice) {
            this.patientTransferPrice = patientTransferPrice;
        }

        public boolean isSignStatus() {
            return signStatus;
        }

        public void setSignStatus(boolean signStatus) {
            this.signStatus = signStatus;
        }

        /**
         * May return null, unlike ConsultSet.getSignTime, which substitutes the empty string.
         */
        public String getSignTime() {
            return signTime;
        }

        public void setSignTime(String signTime) {
            this.signTime = signTime;
        }

        public double getSignPrice() {
            return signPrice;
        }

        public void setSignPrice(double signPrice) {
            this.signPrice = signPrice;
        }

        /**
         * Returns 0 when unset, whereas ConsultSet.getIntervalTime returns null in that case.
         */
        public int getIntervalTime() {
            return intervalTime;
        }

        public void setIntervalTime(int intervalTime) {
            this.intervalTime = intervalTime;
        }

        public int getAppointDays() {
            return appointDays;
        }

        public void setAppointDays(int appointDays) {
            this.appointDays = appointDays;
        }

        /**
         * Returns the String as stored, or null when unset; the slot 3 accessors behave the same
         * way.
         */
        public String getStartTime2() {
            return startTime2;
        }

        public void setStartTime2(String startTime2) {
            this.startTime2 = startTime2;
        }

        public String getEndTime2() {
            return endTime2;
        }

        public void setEndTime2(String endTime2) {
            this.endTime2 = endTime2;
        }

        public String getStartTime3() {
            return startTime3;
        }

        public void setStartTime3(String startTime3) {
            this.startTime3 = startTime3;
        }

        public String getEndTime3() {
            return endTime3;
        }

        public void setEndTime3(String endTime3) {
            this.endTime3 = endTime3;
        }

        /**
         * Returns the stored string unchanged; nothing in the bean compares or parses it.
         */
        public String getLastModifiedTime() {
            return lastModifiedTime;
        }

        public void setLastModifiedTime(String lastModifiedTime) {
            this.lastModifiedTime = lastModifiedTime;
        }

        public boolean isCanSign() {
            return canSign;
        }

        public void setCanSign(boolean canSign) {
            this.canSign = canSign;
        }

        public boolean isProfessorConsultShowFlag() {
            return professorConsultShowFlag;
        }

        public void setProfessorConsultShowFlag(boolean professorConsultShowFlag) {
            this.professorConsultShowFlag = professorConsultShowFlag;
        }

        /**
         * Primitive flag, false until set, with no default logic in the getter.
         */
        public boolean isMedicarePrescription() {
            return medicarePrescription;
        }

        public void setMedicarePrescription(boolean medicarePrescription) {
            this.medicarePrescription = medicarePrescription;
        }

        public boolean isCanModifyProfessorConsultPrice() {
            return canModifyProfessorConsultPrice;
        }

        public void setCanModifyProfessorConsultPrice(boolean canModifyProfessorConsultPrice) {
            this.canModifyProfessorConsultPrice = canModifyProfessorConsultPrice;
        }

        public boolean isCanModifyAppointConsultPrice() {
            return canModifyAppointConsultPrice;
        }

        public void setCanModifyAppointConsultPrice(boolean canModifyAppointConsultPrice) {
            this.canModifyAppointConsultPrice = canModifyAppointConsultPrice;
        }

        public boolean isCanModifyOnLineConsultPrice() {
            return canModifyOnLineConsultPrice;
        }

        public void setCanModifyOnLineConsultPrice(boolean canModifyOnLineConsultPrice) {
            this.canModifyOnLineConsultPrice = canModifyOnLineConsultPrice;
        }

        public boolean isCanModifyRecipeConsultPrice() {
            return canModifyRecipeConsultPrice;
        }

        public void setCanModifyRecipeConsultPrice(boolean canModifyRecipeConsultPrice) {
            this.canModifyRecipeConsultPrice = canModifyRecipeConsultPrice;
        }

        /**
         * Same primitive pattern: false on a new bean and returned exactly as stored.
         */
        public boolean isTodayManageMsgSendFlag() {
            return todayManageMsgSendFlag;
        }

        public void setTodayManageMsgSendFlag(boolean todayManageMsgSendFlag) {
            this.todayManageMsgSendFlag = todayManageMsgSendFlag;
        }

        public boolean isOpenFunduscope() {
            return openFunduscope;
        }

        public void setOpenFunduscope(boolean openFunduscope) {
            this.openFunduscope = openFunduscope;
        }

        /**
         * The last flag in the bean; like the others it reads false until setRealTimeClinic(true)
         * is called.
         */
        public boolean isRealTimeClinic() {
            return realTimeClinic;
        }

        public void setRealTimeClinic(boolean realTimeClinic) {
            this.realTimeClinic = realTimeClinic;
        }
    }
}
