/*
 * A public-field record of one internet consultation. It holds the doctor, organ, session and
 * patient mpiIds, order and payment state with text forms, String timestamps and medical history
 * text.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * 功能:  互联网接诊entity
 */
public class Networkclinic implements Serializable {
 /**
  * Most flags and codes are primitive ints that default to 0, while clinicSituation is a boxed
  * Integer that can be null.
  */
 public int clinicId;    //接诊id
 public Integer clinicSituation;   //移动端接诊聊天是否结束 标记1结束
 public int doctorId;
 public int organId;
 public String sessionId;
 public int clinicAim;
 public int pregnent;
 public String allericText;
 public int alleric;
 public String pregnentText;
 public String appointDepartCode;
 public int orderStatus;
 public  String requestTime;
 public  String leaveMess;
 public String orderStatusText;
 /**
  * price is an int, so fractional amounts cannot be held.
  */
 public int price;
 public String payWayText;
 public int paymentFlag;
 public String paymentFlagText;
 public int endRole;
 public int requestMode;
 public String requestModeText;
 public int requestType;
 public String requestTypeText;
 public int doctorUrt;
 public String mpiId;
 public int requestMpiUrt;
 public String requestMpiId;
 public String showTime;
 public String cancelReason;
 public int haveReaction;
 public String haveReactionText;
 public String historyDisease;
 public String historyDrug;
 /**
  * All time fields are Strings; this class does no parsing or ordering checks on them.
  */
 public String createTime;
 public String cancelTime;
 public String finishTime;
 public int hasChat;
 public String diagnoseTime;
 public String judgeDisease;
 public String docWorkStartTime;
 public String docWorkEndTime;
 public String docReceiveTime;
 public  String lastModify;


}
