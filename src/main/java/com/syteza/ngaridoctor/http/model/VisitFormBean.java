package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 随访评估入口
 */
public class VisitFormBean implements Serializable {
}
