package com.syteza.ngaridoctor.recipe.response;

import java.io.Serializable;

/**
 * Holds the reply of getSignImageByDoctorId: the doctor id, seal data and four text fields, all
 * public and read directly, with no accessors.
 */
public class SignImageDataBan implements Serializable{
    public int doctorId;
    public String sealData;
    public String nurseTechPostText;
    public String nurseWorkClassText;
    public String nurseWorkOfficeText;
    public String parcticeClassIdText;
}
