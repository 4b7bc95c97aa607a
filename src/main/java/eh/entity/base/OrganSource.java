package eh.entity.base;

import java.io.Serializable;
import java.util.List;

//指定检查场地及排班
public class OrganSource implements Serializable{
    public static final long serialVersionUID = 1896016822226900231L;
    public String organName;//机构名称
    public String organPhoto;//机构照片
    /**
     * checkAppointId and checkPrice are primitives, so an unset value reads as 0, not null as in
     * OrganCheckItem.
     */
    public int checkAppointId;//就诊编号
    public String checkType;//检查类型
    public String examinationTypeName;//检查类型名称
    public String body;//检查部位编码
    public String bodyTxt;//检查部位名称
    public String checkAddr;//检查场地位置
    public String memo;//机构说明
    public double checkPrice;//价格
    public List<OrganDateList> dateList;//排班日期列表
    public List<SourceList> sourceList;//排班信息

    public OrganSource() {
    }
}
