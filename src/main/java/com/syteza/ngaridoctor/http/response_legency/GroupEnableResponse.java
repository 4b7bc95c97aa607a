package com.syteza.ngaridoctor.http.response_legency;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import java.io.Serializable;

/**
 * 群聊是否可用
 */
public class GroupEnableResponse extends ResponseWraper<String> implements Serializable {
}
