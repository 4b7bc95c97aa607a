package com.syteza.ngaridoctor.http.model;

import java.io.Serializable;

/**
 * 检查项目选择事件
 */
public class CheckItem implements Serializable {
}
