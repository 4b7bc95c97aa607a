package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;

/**
 * 推荐标签
 */
public class LabelList implements Serializable {
}
