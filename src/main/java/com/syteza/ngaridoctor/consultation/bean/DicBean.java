/*
 * Serializable dictionary entry with an id and a name; datas holds child entries of the same type.
 */
package com.syteza.ngaridoctor.consultation.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 字典项（期望科室）；选择结果以 datas 整体经 EventBus 发回
 */
public class DicBean implements Serializable {
    public String id;
    public String name;
    public ArrayList<DicBean> datas;
}
