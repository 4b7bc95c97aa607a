package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 我的表单列表
 */
public class FindMyFormList implements Serializable {
}
