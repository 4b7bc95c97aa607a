/*
 * Carries one assessment result as public fields: the user who took it, the doctor, department and
 * hospital it belongs to, score and score type, time taken in seconds as text, and ids linking it
 * to history and result records. All fields start as null or 0.
 */
package eh.entity.bus;

import java.io.Serializable;

public class AssessConclusionInfo implements Serializable {

    /**
     * docName
     */
    public String docName;

    /**
     * userId
     */
    public String userId;

    /**
     * 用户评估时所用时间(秒)
     */
    public String timeConsume;

    /**
     * phone
     */
    public String phone;

    /**
     * depId
     */
    public String depId;

    /**
     * name
     */
    public String name;

    /**
     * hospitalId
     */
    public String hospitalId;

    /**
     * docId
     */
    public String docId;

    /**
     * htmlAddress
     */
    public String htmlAddress;

    /**
     * hospitalName
     */
    public String hospitalName;

    /**
     * 得分类型描述
     */
    public int fillType;

    /**
     * 总分数
     */
    public int score;
    /**
     * 评估历史的主键id
     */
    public String assessHisId;

    /**
     * 评估id
     */
    public String assessResRefId;

    /**
     * 评估结论id
     */
    public String appId;

}
