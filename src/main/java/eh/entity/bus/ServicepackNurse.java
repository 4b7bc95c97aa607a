/*
 * A public-field home nursing booking. It holds coordinates, the requesting doctor's organ,
 * department and ID, patient contact and address, start and end Dates, and two form lists for
 * basic and supplementary data.
 */
package eh.entity.bus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 居家护理预约实体
 */
public class ServicepackNurse implements Serializable {

    public String spOrderId;//居家护理主键
    /**
     * status starts at -1 rather than the int default of 0, so a status that was never set reads
     * as -1.
     */
    public int status = -1;//订单状态
    /**
     * Longitude and latitude are boxed Doubles that may be null, and no range check is made here.
     */
    public Double longitude;
    public Double latitude;
    public Integer startDepart; //申请发起医生科室
    public Integer startDoctor; //申请发起医生ID
    public Integer startOrgan; //申请发起医生机构
    public String patientCondition; //申请理由
    public String patientName;//患者名字
    public String patientMobile;//患者手机号
    public Date startTime;// 申请时间
    public String summary;//居家护理服务包
    public String address;//家庭住址
    public Date endTime;
    public String nursingId;
    public String nursingName;
    public String mpiid; // 申请人mpiid
    public Integer deviceId;
    public Date createTime;
    public Date lastModified;
    public Integer contentId;
    public ArrayList<FormTitleUrl> nursingDataList; // 基础资料表单
    public ArrayList<FormTitleUrl> suppDataList; //补充资料表单
    public String statusText;//订单状态文本
    public boolean isDefault;
}
