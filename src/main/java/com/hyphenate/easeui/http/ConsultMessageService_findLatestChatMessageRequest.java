/*
 * Request for findLatestChatMessage on consult.consultMessageService, with four query fields that
 * Jackson writes in a fixed order. The reply is read as
 * ConsultMessageService_findLatestChatMessageResponse.
 */
package com.hyphenate.easeui.http;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

@JsonPropertyOrder({"requestMode", "sessionId", "index", "limit"})
public class ConsultMessageService_findLatestChatMessageRequest implements BaseRequest {

    public String serviceId = "consult.consultMessageService";
    public int requestMode;
    public String sessionId;
    public int index;
    public int limit;

	@Override
    public String getServiceId() {
        return serviceId;
    }
	@Override
    public Class<? extends Serializable> getResponseClass() {
        return ConsultMessageService_findLatestChatMessageResponse.class;
    }
	// The remote method name; getServiceId supplies the service it belongs to.
	@Override
    public String getMethod() {
        return "findLatestChatMessage";
    }
	@Override
	public String getUrl() {
		return null;
	}
}
