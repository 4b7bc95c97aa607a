/*
 * Serializable feedback record whose private fields are reached only through getters and setters.
 * The five-argument constructor fills the entry's content fields and leaves adviceId,
 * adviceBussType and fileIdList unset, so a new entry has a null id until one is assigned.
 * adviceBussType is a primitive int and reads 0 until set.
 */
package eh.entity.bus;

import java.io.Serializable;
import java.util.Date;

public class Advice implements Serializable {

    private static final long serialVersionUID = -1263020063467918555L;

    private Integer adviceId;// 意见报告id 主键

    /**
     * Codes are held as a String, so compare with "1" to "4" rather than with integers.
     */
    private String adviceType; // 意见类型 adviceType (1：投诉，2：建议，3：问题 ，4：举报)',

    private String userId;//创建人id mpiid',

    private String adviceContent; //内容 adviceContent

    private Date createDate; // 创建时间 createDate

    private Integer adopt; // 是否采纳 adopt (0：否， 1：是)',

    /**
     * Primitive int, so an unset value reads 0, which the listed codes treat as an ordinary user.
     */
    private int adviceBussType;  // 类型 adviceBussType (0普通用户【意见建议】，1医生【意见建议】)',

    /**
     * The getter returns and the setter stores the same array reference, so changes made through
     * either are shared with the caller.
     */
    private String[] fileIdList;  // 文件id


    public Advice(){

    }

    /**
     * Each argument goes to the field of the same name; adopt may be null since it is boxed.
     */
    public Advice(String adviceType, String userId, String adviceContent, Date createDate, Integer adopt) {
        this.adviceType = adviceType;
        this.userId = userId;
        this.adviceContent = adviceContent;
        this.createDate = createDate;
        this.adopt = adopt;
    }

    public Integer getAdviceId() {
        return adviceId;
    }

    public void setAdviceId(Integer adviceId) {
        this.adviceId = adviceId;
    }

    public String getAdviceType() {
        return adviceType;
    }

    public void setAdviceType(String adviceType) {
        this.adviceType = adviceType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAdviceContent() {
        return adviceContent;
    }

    public void setAdviceContent(String adviceContent) {
        this.adviceContent = adviceContent;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Integer getAdopt() {
        return adopt;
    }

    public void setAdopt(Integer adopt) {
        this.adopt = adopt;
    }

    public int getAdviceBussType() {
        return adviceBussType;
    }

    public void setAdviceBussType(int adviceBussType) {
        this.adviceBussType = adviceBussType;
    }

    public String[] getFileIdList() {
        return fileIdList;
    }

    public void setFileIdList(String[] fileIdList) {
        this.fileIdList = fileIdList;
    }
}
