package eh.entity.bus;

import java.io.Serializable;

//问卷精简列表
public class AssessHisSimpleBean implements Serializable {
    /**
     * 表单id(主键)
     */
    public String assessHisId;
    /**
     * 表单id(已发布)
     */
    public String assessId;
    /**
     * 表单名
     */
    public String assessName;
    /**
     * 发布地址
     */
    public String publishAddress;
}
