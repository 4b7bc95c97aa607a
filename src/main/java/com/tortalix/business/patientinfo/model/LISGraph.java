package com.tortalix.business.patientinfo.model;

/**
 * 检验项目趋势点
 */
public class LISGraph {
}
