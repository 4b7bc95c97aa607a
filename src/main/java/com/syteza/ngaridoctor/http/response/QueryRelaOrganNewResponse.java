package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Organ;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 关联机构
 */
public class QueryRelaOrganNewResponse extends ArrayList<Organ> implements Serializable {
}
