/*
 * Serializable record for one home-list business item, holding patient, request and display fields
 * filled from outside. The nested Type enum turns an integer business code into the category that
 * MainListAdapter switches on.
 */
package com.syteza.ngaridoctor.home.data;

import java.io.Serializable;

public class HomeBussItem implements Serializable {

    public String info;
    public String content = "";
    public String patientBirthday;//患者生日
    public String patientSex;//患者性别
    public String patientName;
    /**
     * 用户的迈皮唯一id
     */
    public String mpiId;
    public String workDate;
    public String requestDate;
    public String requestTime;
    public int id;
    public int meetClinicId;
    //申请Id
    public int bussId;
    public String title;
    public boolean teamFlag;
    //业务类型

    public int bussType;
    /**
     * Nothing in this class links it to bussType; MainListAdapter reads only this field to choose
     * the layout, text and icon.
     */
    public Type mType;
    public String patientTypeText;
    /**
     * MainListAdapter shows the service-pack badge only when this equals 1.
     */
    public int servicepackFlag;
    public String expert;
    public String diseaseName;
    public String drugName;
    public String contentTilte;

    public HomeBussItem() {
    }
    public enum Type {
        Transfer, SpecialAppoint, SignApply, ChatInquire, CallInquire, Consult, Expert,OnlineRenewalParty, HosAppoint,PaymentConsult,Audit,Recipe,NetClinic,WriteOfList;

        /**
         * Int overload beside the enum's built-in name lookup. Codes 1 and 2 both give Transfer,
         * and 10, 11 and any other unlisted code also fall back to Transfer, so an unknown code
         * never fails.
         */
        public static Type valueOf(int business) {
            switch (business) {
                case 1:
                    return Transfer;
                case 2:
                    return Transfer;
                case 3:
                    return SpecialAppoint;
                case 4:
                    return Consult;
                case 5:
                    return ChatInquire;
                case 6:
                    return CallInquire;
                case 7:
                    return SignApply;
                case 8:
                    return OnlineRenewalParty;
                case 9:
                    return Expert;
                case 12:
                    return HosAppoint;
                case 13:
                    return PaymentConsult;
                case 14:
                    return Audit;
                case 15:
                    return Recipe;
                case 16:
                    return NetClinic;
                case 17:
                    return WriteOfList;
                default:
                    return Transfer;
            }
        }
    }


}
