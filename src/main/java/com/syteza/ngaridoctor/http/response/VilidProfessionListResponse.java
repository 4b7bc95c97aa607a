package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Profession;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 有效专科
 */
public class VilidProfessionListResponse extends ArrayList<Profession> implements Serializable {
}
