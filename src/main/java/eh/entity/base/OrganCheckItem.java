/*
 * Holds one organization's check item as a serializable record, with private fields for identity,
 * price, place and body part reached through getters and setters. A block of public order fields
 * has no accessors and is read and assigned directly by callers. Every field is a boxed or
 * reference type, so anything a constructor does not fill starts as null.
 */
package eh.entity.base;

import java.io.Serializable;
import java.util.Date;

public class OrganCheckItem implements Serializable {

    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 7985068560740650981L;

    /**
     * organItemId and checkItemId are the only two fields the two-argument constructor fills.
     */
    private Integer organItemId;
    private Integer checkItemId;
    private Integer organId;
    private Integer checkAppointId;
    private String checkItemName;
    private String organItemCode;

    private String bodyText;//检查身体组织名称
    /**
     * A nullable Double; the public String price field below is separate, and neither is derived
     * from the other.
     */
    private Double checkPrice;
    private String checkAddr;
    private String memo;
    private String checkType;//检查类型如彩超
    private String examinationTypeName;
    private String body;//检查部位编码

    //医嘱
    public String labItemCode; //诊疗项目编码	labItemCode
    /**
     * This field and those after it are public with no getter or setter, so code reads and assigns
     * them directly, and each starts null.
     */
    public String labItemName; //诊疗项目名称	labItemName
    /**
     * Held as a String, so compare with "0" or "2", not with int values.
     */
    public String checkClass; //检查种类	checkClass	0=检查2=检验
    public String price; //项目价格	price
    public String labAddress; //执行地点	labAddress-code
    public String labSubItem; //项目小类	labSubItem
    public String labClassName;// 项目大类名称	labClass-name
    public Integer labClassId;// 项目大类code	labClass-code
    public String hisBodyCode;// 部位代码	hisBody-code
    public String hisBodyName;// 部位名称	hisBody-name;
    public Date lastModify;
    public String createTime;
    public Integer labItemId;//chs版医疗类型营养会诊，使用
    public Double labPrice;//chs版营养会诊
    /**
     * Separate from logicalDeleted: status uses 1 and 9, logicalDeleted uses 1 and 0, and both are
     * null until assigned.
     */
    public Integer status;//1 有效 ;9 无效
    public Integer logicalDeleted;// 是否逻辑删除 1有效 0 逻辑删除
    public Integer appointType;//预约检查类型   0=其他，1=CT检查，2=彩超（超声波检测，3=化验检查，4=营养会诊

    /**
     * Leaves every field null.
     */
    public OrganCheckItem(){}

    /**
     * Sets only the two keys; organId, names, price and all other fields stay null.
     */
    public OrganCheckItem(Integer organItemId, Integer checkItemId){
        this.organItemId = organItemId;
        this.checkItemId = checkItemId;
    }

    /**
     * organId comes second here, ahead of checkItemId, unlike the field order, so positional calls
     * must follow this signature. bodyText, checkType, examinationTypeName, body and every public
     * field are left null.
     */
    public OrganCheckItem(Integer organItemId, Integer organId,
                          Integer checkItemId, Integer checkAppointId,
                          String checkItemName, String organItemCode, Double checkPrice,
                          String checkAddr, String memo){
        this.organItemId = organItemId;
        this.organId = organId;
        this.checkItemId = checkItemId;
        this.checkAppointId = checkAppointId;
        this.checkItemName = checkItemName;
        this.organItemCode = organItemCode;
        this.checkPrice = checkPrice;
        this.checkAddr = checkAddr;
        this.memo = memo;
    }

    public Integer getOrganItemId() {
        return organItemId;
    }

    public void setOrganItemId(Integer organItemId) {
        this.organItemId = organItemId;
    }

    public Integer getOrganId() {
        return organId;
    }

    public void setOrganId(Integer organId) {
        this.organId = organId;
    }

    public Integer getCheckItemId() {
        return checkItemId;
    }

    public void setCheckItemId(Integer checkItemId) {
        this.checkItemId = checkItemId;
    }

    public Integer getCheckAppointId() {
        return checkAppointId;
    }

    public void setCheckAppointId(Integer checkAppointId) {
        this.checkAppointId = checkAppointId;
    }

    public String getCheckItemName() {
        return checkItemName;
    }

    public void setCheckItemName(String checkItemName) {
        this.checkItemName = checkItemName;
    }

    public String getOrganItemCode() {
        return organItemCode;
    }

    public void setOrganItemCode(String organItemCode) {
        this.organItemCode = organItemCode;
    }

    public Double getCheckPrice() {
        return checkPrice;
    }

    public void setCheckPrice(Double checkPrice) {
        this.checkPrice = checkPrice;
    }

    public String getCheckAddr() {
        return checkAddr;
    }

    public void setCheckAddr(String checkAddr) {
        this.checkAddr = checkAddr;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getCheckType() {
        return checkType;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public String getExaminationTypeName() {
        return examinationTypeName;
    }

    public void setExaminationTypeName(String examinationTypeName) {
        this.examinationTypeName = examinationTypeName;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
