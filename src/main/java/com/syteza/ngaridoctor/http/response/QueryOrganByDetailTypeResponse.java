package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Organ;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 按地区查询机构
 */
public class QueryOrganByDetailTypeResponse extends ArrayList<Organ> implements Serializable {
}
