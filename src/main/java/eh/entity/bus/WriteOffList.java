/*
 * Carries one write-off list entry for a service package as a serializable record of public fields
 * with no methods or constructors. Ids are boxed Integers that start null, while
 * writeOffListStatus is a primitive int that starts at 0. No serialVersionUID is declared, so Java
 * serialization derives one from the class shape and any field change alters it.
 */
package eh.entity.bus;

import java.io.Serializable;
import java.util.Date;

/**
 * >>>>>>>>>>>>>>>>>>>>>>
 * 核销清单
 * >>>>>>>>>>>>>>>>>>>>>>
 */
public class WriteOffList implements Serializable {
    /**主键*/
    public String writeOffListId;
    /**
     * 第三方订单号
     */
    public String orderId;
    /**
     * 患者主键
     */
    public String patientId;
    /**
     * 关联主键
     */
    public Integer contentId;
    /**
     * 服务包ID
     */
    public String servicepackId;
    /**
     * 服务包名称
     */
    public String servicepackName;
    /**
     * 服务包所属机构
     */
    public Integer servicepackOrganId;
    /**
     * 服务包所属家庭医生
     */
    public Integer servicepackDoctorId;
    /**
     * 类型
     */
    public Integer serviceType;
    /**
     * 类型文本
     */
    public String serviceTypeText;
    /**
     * 预约时间
     */
    public Date appointmentTime;
    /**
     * 状态
     */
    public int writeOffListStatus;
    /**
     * 状态文本
     */
    public String writeOffListStatusText;
    /**
     * 申请机构
     */
    public Integer appointmentOrgan;
    /**
     * 申请科室
     */
    public Integer appointmentDepartId;
    /**
     * 申请医生
     */
    public Integer appointmentDoctor;
    /**
     * Display text for appointmentDoctor; nothing here derives it from the id, so it stays null
     * until assigned.
     */
    public String appointmentDoctorText;
    /**
     * 执行科室录入人
     */
    public Integer operationDoctor;
    /**
     * 执行科室机构
     */
    public Integer operationOrgan;
    /**
     * 申请人
     */
    public String requestUser;
    /**
     * 申请人别名
     */
    public String alias;
    /**
     * 申请备注
     */
    public String applicationNotes;
    /**
     * 取消原因
     */
    public String cause;
    /**
     * 接诊医生
     */
    public Integer expectantDoctor;
    /**
     * Display text for expectantDoctor, filled only by whoever assigns it.
     */
    public String expectantDoctorText;
    /**
     * 预期时间
     */
    public Date expectedTime;
    /**
     * 预约地址
     */
    public String appointmentAddress;
    /**
     * 创建时间
     */
    public Date createTime;
}
