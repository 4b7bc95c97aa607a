package eh.entity.mpi;

import java.io.Serializable;
import java.util.List;

public class LabelGroup implements Serializable {
  private static final long serialVersionUID = -2341288749819334179L;
  public List<LableInfo> list;
  public int labelCount;
  //0 一键添加标签 1 普通标签,2+标签
  public int count;
  /**
   * num is a String even though it holds a count. isOPen and isSelect are booleans, so the 0/1 in
   * their comments means false/true.
   */
  public static class LableInfo implements Serializable {
    //TestIds 名称
    public String labelName;
    //TestId 标签Id
    public String labelId;
    //Begins 标签ID数量
    public String num;
    //Types 标签类型
    public int type;
    //0不展开 1 展开
    public boolean isOPen;

    //1 选择 0 未选
    public boolean isSelect;

    public List<Integer> photo;

  }

}
