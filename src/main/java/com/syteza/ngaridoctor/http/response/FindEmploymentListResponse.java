package com.syteza.ngaridoctor.http.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 执业点列表
 */
public class FindEmploymentListResponse extends ArrayList<EmploymentAddressList> implements Serializable {
}
