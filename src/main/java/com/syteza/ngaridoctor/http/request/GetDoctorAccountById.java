/*
 * Fetches one doctor's account by doctorId from the doctor account service's
 * getAccountByDoctorIdForApp method and returns a DoctorAccount; there is no web address.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.base.DoctorAccount;

import java.lang.reflect.Type;

public class GetDoctorAccountById implements BaseRequest {
    public String doctorId;

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return DoctorAccount.class;
    }

    @Override
    public String getMethod() {
        return "getAccountByDoctorIdForApp";
    }

    @Override
    public String getServiceId() {
        return "basic.doctorAccountService";
    }

}
