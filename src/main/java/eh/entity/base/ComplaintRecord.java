package eh.entity.base;

import java.io.Serializable;
import java.util.List;

/**
 * New records default to type 3 and status 2. The boxed handler and recorder stay null until set,
 * unlike type and status.
 */
public class ComplaintRecord implements Serializable{

  public Integer handler;    // handler	处理人（userId）
  public String handName;    // handName	处理人姓名
  public Integer recorder;   // recorder	记录人（userId）
  public String recorderName;// recorderName	记录人姓名
  public String recordDate;  // recordDate	记录时间
  public String content;     // content	投诉内容
  public int type = 3;         // type	反馈类型（投诉建议包括 1:提醒反馈,2:宣教反馈,3:投诉建议,4:电话回访,5:异常结果处理）----非必填写
  public String reason;      // reason	投诉来源
  public String opinion;     // opinion	处理意见
  public String photoId;
  public int status = 2;
  public String complaintResultText;
  public String statusText;
  public List<String> photoIds;
  public String evaluationMasterId;
  public String doctorId;
  public String handDate;
  public List<String> photoIdsToken;
}
