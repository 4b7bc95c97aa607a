package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.base.Department;

/**
 * Router-exposed provider named by the "routePath" extra of the department picker: it decides
 * what happens with the department the user picked (type is the picker's KEY_DATA_INTEGER).
 */
public interface SelectDepartmentConsumerService extends IProvider {
    void onDepartmentSelected(Activity activity, Department department, int type);
}
