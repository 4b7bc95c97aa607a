package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Department;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 科室列表
 */
public class DepartmentListResponse extends ArrayList<Department> implements Serializable {
}
