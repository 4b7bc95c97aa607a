/*
 * Serializable holder bundling two String-keyed maps, one of AllSelectBean values and one of
 * Integer values. Both are stored by reference as passed.
 */
package com.syteza.ngaridoctor.event;

import eh.entity.mpi.AllSelectBean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 选择患者全部页面
 */

public class SelectPatientAllEvent  implements Serializable {

    public HashMap<String, AllSelectBean> mAllSelectList;
    public HashMap<String, Integer> allNumMap;

    public SelectPatientAllEvent(HashMap<String, AllSelectBean> selectAllList, HashMap<String, Integer> numMap) {
        mAllSelectList = selectAllList;
        this.allNumMap = numMap;
    }
}
