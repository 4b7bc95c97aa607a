/*
 * One employment with its organ and department, each as an id and a text, plus the clinic
 * addresses under it. Each address also names its appoint department, source level and price. The
 * fields are private with getters only, so outside code reads them but cannot change them.
 */
package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.List;

/**
 * 执业点及其门诊地址
 */
public class EmploymentAddressList implements Serializable {
    private int employmentId;
    private int organId;
    private String organText;
    private int departId;
    private String departText;
    /**
     * Null when the answer carries no address list, so iterating it needs a null check.
     */
    private List<AddressListEntity> addressList;

    /**
     * Static nested, so an address needs no enclosing instance; the only link back is its public
     * employmentAddressList field, which nothing in this class sets.
     */
    public static class AddressListEntity implements Serializable {
        private String clinicRoomAddr;
        private String appointDepartCode;
        private String appointDepartName;
        /**
         * An int code shown with sourceLevelText as its display text.
         */
        private int sourceLevel;
        private String sourceLevelText;
        /**
         * A double, so sums of prices carry floating-point rounding.
         */
        private double price;
        //所属执业点
        public EmploymentAddressList employmentAddressList;

        public String getClinicRoomAddr() {
            return clinicRoomAddr;
        }

        public String getAppointDepartCode() {
            return appointDepartCode;
        }

        public String getAppointDepartName() {
            return appointDepartName;
        }

        public int getSourceLevel() {
            return sourceLevel;
        }

        public String getSourceLevelText() {
            return sourceLevelText;
        }

        public double getPrice() {
            return price;
        }
    }

    public int getEmploymentId() {
        return employmentId;
    }

    public int getOrganId() {
        return organId;
    }

    public String getOrganText() {
        return organText;
    }

    public int getDepartId() {
        return departId;
    }

    public String getDepartText() {
        return departText;
    }

    public List<AddressListEntity> getAddressList() {
        return addressList;
    }
}
