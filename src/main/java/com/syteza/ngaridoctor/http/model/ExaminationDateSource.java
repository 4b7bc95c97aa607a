package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 检查号源选择事件
 */
public class ExaminationDateSource implements Serializable {
}
