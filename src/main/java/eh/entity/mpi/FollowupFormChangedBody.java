/*
 * Serializable holder tying a patient's filled form to its plan, plan node, doctor and schedule,
 * mostly as public fields with no accessors.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.Date;

public class FollowupFormChangedBody implements Serializable {
    public String mpiId;//'患者id'
    public int id;
    public String formId;
    public String historyAnswerId;
    public String formType;
    public String newUrl; // 跳转url
    public String formTitle;// 表单名称
    public String planId;
    public String planName;// 计划名称
    public int planNodeId ;
    public int doctorId;
    public int status;// 状态: 0--制定计划中， 1--进行中， 2--待审批 ，3--完成计划， 4--计划失败， 5--已修订计划， 6--审批失败, 7--已终止计划,8--随访中'
    public int remindFlag;// 随访申请提醒标志 0 提醒 1不提醒
    public int scheduleId;
    public Date lastModifiedTime;
    public Date createTime;
    public boolean isFromDate;
    public String patientName;

    /**
     * The only private field, read via isIschecked and written via setIschecked; a new instance
     * starts unselected.
     */
    private boolean ischecked = false;// 默认是未选中
    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }
}
