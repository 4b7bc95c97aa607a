package com.syteza.ngaridoctor.http.response;

import com.syteza.ngaridoctor.http.model.CheckSourcesAndCount;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 检查号源列表
 */
public class CheckSourceList extends ArrayList<CheckSourcesAndCount> implements Serializable {
}
