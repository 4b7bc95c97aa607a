/*
 * Describes one item inside a service pack, with counts, price and remaining uses, plus a static
 * helper that maps a numeric service type to display text.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * 服务包项目
 */

public class ServiceContentPatient implements Serializable {
    public Integer servicecontentId;  //服务内容ID
    public String servicepackId;   //服务包ID
    public Integer contentId;    //内容ID
    public String alias; //别名
    public Integer serviceType;   //服务类型
    public Integer serviceNum;    //服务数量
    public Double servicePrice;   //内容金额
    /**
     * servicerisidueNum is independent of serviceNum; nothing here decrements it.
     */
    public Integer servicerisidueNum;   //剩余服务数量

    public String orderId;
    public Integer serviceNumber;
    /**
     * The parameter is a primitive int, so passing a null serviceType field unboxes it and throws
     * NullPointerException. Codes 1 to 6 each get a label, and any other value returns "暂无". For
     * example, 3 gives "专家解读" and 7 gives "暂无".
     */
    public static String getServiceTypeText(int serviceType){
        String serviceTypeText = "暂无";
        if (serviceType == 1){
            serviceTypeText = "图文咨询";
        } else if (serviceType == 2){
            serviceTypeText = "电话咨询";
        } else if (serviceType == 3){
            serviceTypeText = "专家解读";
        } else if (serviceType == 4){
            serviceTypeText = "随访服务";
        } else if (serviceType == 5){
            serviceTypeText = "电话关怀";
        } else if (serviceType == 6){
            serviceTypeText = "居家护理";
        }
        return  serviceTypeText;
    }
}
