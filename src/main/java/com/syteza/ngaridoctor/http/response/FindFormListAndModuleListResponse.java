package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 表单及模板列表
 */
public class FindFormListAndModuleListResponse implements Serializable {
}
