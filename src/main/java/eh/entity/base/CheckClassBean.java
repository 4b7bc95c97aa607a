package eh.entity.base;

import java.io.Serializable;

/**
 * Boxed Integer fields stay null when absent, while the int fields read as 0.
 */
public class CheckClassBean implements Serializable{
  //检查类别代码 ;
  public String checkClass;
  //检查类别名称
  public String checkClassName;
  //检验类别代码
  public String labClassCode;
  //检验类别名称
  public String labClassName;
  //机构编码
  public Integer organId;
  //检验类别代码
  public Integer labClassId;
  //最新更新时间
  public String lastModifiedTime;
  //预约条数上限
  public int appointNumLimit;
  //排序
  public int sortNum;
  //预约方式，0：复合预约，1：单项预约
  public int appointType;
  // id
  public int id;
}
