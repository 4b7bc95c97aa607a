/*
 * Serializable label tied to a patient relation: the three-argument constructor sets the label row
 * id, the relation id and labelName, which is public yet also has a getter and setter. labelId,
 * type and num have no accessors and are assigned directly.
 */
package eh.entity.base;

import java.io.Serializable;

//就诊人标签
public class RelationLabel implements Serializable{

  private static final long serialVersionUID = -7158798403765738819L;

  private Integer rpLabelId;  //就诊人标签id

  private Integer relationPatientId;  //就诊人关联（注册）id

  public String labelName;//标签名称

  public String labelId;

  /**
   * Primitive ints, so both read 0 until assigned.
   */
  public int type;
  public int num;

  public RelationLabel(){ }

  public RelationLabel(Integer rpLabelId, Integer relationPatientId, String labelName){
    this.rpLabelId = rpLabelId;
    this.relationPatientId = relationPatientId;
    this.labelName = labelName;
  }

  public Integer getRelationPatientId() {
    return relationPatientId;
  }

  public void setRelationPatientId(Integer relationPatientId) {
    this.relationPatientId = relationPatientId;
  }

  public String getLabelName() {
    return labelName;
  }

  public void setLabelName(String labelName) {
    this.labelName = labelName;
  }

  public Integer getRpLabelId() {
    return rpLabelId;
  }

  public void setRpLabelId(Integer rpLabelId) {
    this.rpLabelId = rpLabelId;
  }

}
