package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 专科列表
 */
public class GetProfessionListResponse implements Serializable {
}
