/*
 * Holds configurable display names for business features; platformMode starts as "1", and the five
 * name fields stay null until assigned.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * 业务自定义名称配置
 */
public class BusCustomName implements Serializable{
    public String platformMode = "1";//平台模式：默认1找医生，2找问题
    public String consultName;//在线咨询
    public String onlineConsultName;//图文咨询
    public String professorConsultName;//专家会诊
    public String recipeConsultName;//处理处方
    public String appointConsultName;//预约挂号
}
