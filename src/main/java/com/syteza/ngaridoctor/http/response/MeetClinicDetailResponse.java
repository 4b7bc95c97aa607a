/*
 * Full detail of a meeting consultation. It holds the MeetClinic itself, the invited doctors with
 * their execution status, attached documents, the requesting doctor, the patient and contact
 * phones. It also carries status text and causes, meeting-center state and action flags.
 */
package com.syteza.ngaridoctor.http.response;

import eh.entity.base.Doctor;
import eh.entity.bus.MeetClinic;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetClinicDetailResponse implements Serializable {

    /**
     * The status codes are 0, 1, 2, 8 and 9; no constant here covers 3 to 7.
     */
    public static final int STATUS_UNSOLVE=0;//会诊外被邀请医生
    public static final int STATUS_UNDERSOLVE=1;//会诊内被邀请医生
    public static final int STATUS_COMPLETE=2;// 是否已完成
    public static final int STATUS_REJECT=8;// 是否被拒绝
    public static final int STATUS_CANCEL=9;// 被取消


    public MeetClinic meetClinic;
    public ArrayList<InDoctor> inDoctors;
    public ArrayList<Otherdoc> cdrOtherdocs;
    public Doctor requestDoctor;
    public String inNames;
    public ArrayList<TargetPhone> targetPhones;
    /**
     * meetStatus is a nullable Integer, while status is a primitive int that reads 0 when absent,
     * the same number as STATUS_UNSOLVE.
     */
    public Integer meetStatus;
    public Patient patient;
    public int status;
    public String cancelCause;
    public String refuseCause;
    public String statusText;
    public boolean cancelbutton;
    public int resultId;
    public boolean team;//是否打开分组会诊聊天
    public boolean meetCenter;//是否是会诊中心
    public boolean meetCenterEnd;//是否已过结束时间
    public int meetCenterStatus;//会诊中心状态
    public String meetCenterStatusText;//会诊中心状态文字
    public int count;//讨论组二维码
    public boolean readOnly;//被邀请方是否只读权限
    public ArrayList<Integer> meetClinicResultIds;//关联会诊单结果ID列表

    /**
     * One invited doctor with showType and exeStatus int codes. teamDoc stays null unless a team
     * is given.
     */
    public static class InDoctor  implements Serializable{
        public int showType;
        public int exeStatus;
        public Doctor doc;
        public Doctor teamDoc;//被邀请医生所属团队
    }

    /**
     * One phone contact for the meeting, holding a name, a number and the busy flag.
     */
    public static class TargetPhone  implements Serializable {
        public String name;
        public String phone;
        public int busyFlag;//电话占用状态 0: 未占用, 其他已占用
    }
}
