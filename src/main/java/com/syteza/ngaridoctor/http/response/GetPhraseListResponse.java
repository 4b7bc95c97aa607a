package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 常用语列表
 */
public class GetPhraseListResponse implements Serializable {
}
