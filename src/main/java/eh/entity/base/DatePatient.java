package eh.entity.base;

import java.io.Serializable;

/**
 * Unset int and boolean fields read as 0 and false, so progressStatus starts as 0 (none) and
 * crisisFlag as false. showTopView alone defaults to true.
 */
public class DatePatient implements Serializable{
  
  public String  content;
  public boolean replyFlag;//表示该患者当前状态（是否完成当日消息阅读）
  public String  name;
  public String  photo; 
  public String  mpiId;
  public String  doctorId;
  public String  date;//创建日期 
  public String  nowStage;//当前日程阶段
  public String  allStage;//总体日程阶段
  //门诊编码
  public String planId ;
  // 样式要求，总控头部是否显示
  public boolean showTopView=true;
  //长程城规模
  public String moduleCount;
  //阶段名称HealthManageNoticeType
  public String moduleName;
  //阶段id
  public Integer moduleId;
  //历程开始时间
  public String joinTime;
  //会话id
  public String sessionId;
  //HealthManageNoticeType
  //0:无 1：暂停随访 2：取消出院随访 3：出院后关系建立 4：咨询开通 -1：咨询结束
  public int progressStatus;
  //危急值标记
  public boolean crisisFlag;
  //状态描述
  public String statusText;
  //计划是否可编辑
  public boolean planEditable;
  //团队随访计划id
  public String teamPlanId;

}
