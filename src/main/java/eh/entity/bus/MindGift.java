package eh.entity.bus;

import java.io.Serializable;

/**
 * 医生转增好友entity
 * 
 */
public class MindGift implements Serializable {

	public int mindGiftId;//医生转增好友记录主键
	public int busType;//业务类型 ,会诊，门诊，住院，家庭医生
	public String busTypeText;//业务类型 ,会诊，门诊，住院，家庭医生文本
	public int subBusType;//子业务类型
	public String subBusTypeText; //子业务类型文本
	public String mindGiftTitle;//标题
	public String showDate;//显示时间
	public int giftId;//礼物id
	public String giftIcon;//礼物icon
	public String giftIconX;//礼物icon小图
	public int readFlag;//查看标志
	public String readFlagText;//查看标志文本
	public String patientName;//患者姓名
	public String doctorIdText;//医生名字
	public String departmentText;//所在科室
	public String giftTypeText;//礼物类型文本
	public String organText;//所在医院
	public String mindGiftStatusText;//转增好友状态文本
	/**
	 * payFlagText and payflagText are separate fields that differ only in letter case. Setting one
	 * leaves the other unchanged.
	 */
	public String payFlagText;//转账到医生账户状态文本
	public String payflagText;//转账到医生账户状态文本
	/**
	 * This is a primitive double, so an unset amount reads 0.0.
	 */
	public double doctorAccount;//赚到多少云币文本
	public String filtText; //转增好友使用描述 什么业务 什么礼物被送给谁
	public String giftDesc;//礼物内容描述


}
