/*
 * A public-field service pack order that combines the pack definition (name, price, discount,
 * days, sale limit), order data (orderId, status, purchase count, times) and attached Doctor,
 * Patient, other-document and content lists. The static orderStatusText maps status codes to
 * labels. The pack ID and name each have two differently cased fields, and neither is copied to
 * the other here.
 */
package eh.entity.bus;

import eh.entity.base.Doctor;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Servicepack implements Serializable {

    public Integer patientSex;
    public String patientSexText;
    public Integer patientAge;
    public String patientId;
    public int ageMin;
    public int ageMax;
    public String outTradeNo;//第三方业务主键
    public int deviceId;

    public String fromFlagText;
    /**
     * 服务包主键 orderId
     */
    public String orderId;

    /**
     * orderStatus is boxed, but the static helper takes an int, so passing a null value throws
     * NullPointerException on unboxing.
     */
    public Integer orderStatus;
    public String orderStatusText;
    public int id;
    public boolean isCheck;
    public int purchaseNum;//购买数量
    public String saleexpiraDate;
    public Integer doctorId; //医生ID
    public Double discountPrice; //优惠价格
    public String purchaserId; //申请人注册Id
    public String serviceIntroduce; //服务介绍
    public Integer saleLimit;    //限购数量
    public Integer organId; //机构ID
    public Integer serviceDay; //服务有效期天数
    public Integer serviceTheme;    //服务主题
    public String servicePackId; //服务包主键
    public String diseaseType; //疾病类型
    public String servicepackName;//服务包名称
    public String publishTime;//发布时间
    public String diseaseDescription;//疾病描述
    public String flowIntroduce;//流程介绍
    public int payflag;//是否需要支付
    public String servicepackStatusText;
    public int servicepackStatus;
    public Date createTime;
    public Date startTime;
    public Date endTime;
    public Date cancelTime;
    public String servicePackName;//服务包名称

    public Double servicepackPrice; //服务包价格
    public String servicepackId; //服务包主键

    public Double totalPrice;

    public boolean selfOrNot  = false;

    public String payWay;

    public Doctor doctorDTO;

    public ArrayList<Otherdoc> otherdocBeen;

    /**
     * Both content lists hold ServiceContentPatient items and are null until assigned.
     */
    public ArrayList<ServiceContentPatient> serviceContentPatientDTOs;

    public ArrayList<ServiceContentPatient> serviceContentDoctorDTOs;

    public Patient patientDTO;

    public boolean teams;//是否为医联团队(不存数据库)true=医联团队
    
    /**
     * Codes 0 to 6 map to labels, and any other code leaves the empty string. For example,
     * orderStatusText(3) returns "退款中" and orderStatusText(9) returns "".
     */
    public static String orderStatusText(int orderStatus) {
        String orderStatusText = "";
        switch (orderStatus) {
            case 0:
                orderStatusText = "待支付";
                break;
            case 1:
                orderStatusText = "使用中";
                break;
            case 2:
                orderStatusText = "已结束";
                break;
            case 3:
                orderStatusText = "退款中";
                break;
            case 4:
                orderStatusText = "已退款";
                break;
            case 5:
                orderStatusText = "退款失败";
                break;
            case 6:
                orderStatusText = "已取消";
                break;
        }
        return orderStatusText;
    }
}
