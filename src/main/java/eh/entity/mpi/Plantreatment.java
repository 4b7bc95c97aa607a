package eh.entity.mpi;

import java.io.Serializable;

/**
 * Planned treatment entry. logicalDeleted uses 0 for normal, 1 for deleted and 2 for done. flag
 * starts at 1, the undecided state in its own code list.
 */
public class Plantreatment implements Serializable {
    //方案ID
    public int id;
    //医生
    public String doctorId;
    //提醒逻辑删除标志(0:正常,1:删除,2:完成)
    public int logicalDeleted;
    //计划治疗名称
    public String methodName;
    //计划治疗开始时间
    public String startDate;
    //计划治疗结束时间
    public String endDate;
    //计划治疗详细信息
    public String methodDescribe;
    //计划治疗颜色值
    public String color;
    //计划创建时间
    public String createDate;
    //计划开始时间String类型
    public String startDateStr;
    //计划治疗结束时间String
    public String endDateStr;
    //计划治疗类型
    public int indicatorType;
    //计划治疗指标
    public String indicatorTypeText;
    //计划治疗病人id
    public String mpiId;
    //0(今天第一次进入)1(未完成或者未决定去不去看了)2(看了不提醒或者明天再看);
    public int flag=1;
}
