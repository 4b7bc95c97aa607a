/*
 * Requests all common entries, without paging, from eh.comLanService's findAllCommonsNoPage for a
 * doctorId and bussType, and decodes GetPhraseListResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetPhraseListResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonPropertyOrder({"doctorId", "bussType"})
public class GetPhraseListRequest implements BaseRequest {


    public GetPhraseListRequest() {
    }

    // Both fields are ints and go out as 0 when unset; Jackson writes doctorId first, then
    // bussType.
    public int doctorId;

    public int bussType;

    @Override
    public String getServiceId() {
        return "eh.comLanService";
    }

    @Override
    public String getMethod() {
        return "findAllCommonsNoPage";
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetPhraseListResponse.class;
    }


}
