package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.ExaminationItem;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 检查单列表
 */
public class ExaminationList extends ArrayList<ExaminationItem> implements Serializable {
}
