package eh.entity.bus;

import java.io.Serializable;

//问卷已发布列表
public class AssessHisBean implements Serializable {
    /**
     * 扫码人数
     */
    public int browseNum;
    /**
     * 发布状态：0：未发布；1：已发布
     */
    public int isPublished;
    /**
     * 今日流量
     */
    public int todayNum;
    /**
     * 是否首页展示
     */
    public int isHomePage;
    /**
     * 有无前后关联
     */
    public int isEditRef;
    /**
     * 答题数量
     */
    public int assessNum;
    /**
     * 问题数量
     */
    public int questionsNum;
    /**
     * 是否我已发布的页面选中标识
     */
    public boolean isCheck = false;

    /**
     * 表单名
     */
    public String assessName;
    /**
     * 表单id(主键)
     */
    public String assessId;
    /**
     * 表单id(已发布)
     */
    public String assessTable;
    /**
     * 结算类型：1：关注；2：绑卡；3：就诊人；4：注册
     */
    public int resCalType;
    /**
     * 结算系数
     */
    public int resCalMul;
    /**
     * 关键字
     */
    public String keywords;
    /**
     * 备注
     */
    public String remark;
    /**
     * 是否第三方：0：否；1：是
     */
    public int isThirdParty;
    /**
     * 发布人
     */
    public String publicer;
    /**
     * 建单人
     */
    public String creater;
    /**
     * 表单状态：0：停用；1：启用；2：已取消
     */
    public int status;
    /**
     * 表单类型：1：患者；2：医生
     */
    public int assessType;
    /**
     * 发布时间
     */
    public String publishedDate;
    /**
     * 今日日期
     */
    public String todayDate;
    /**
     * 创建时间
     */
    public String createDate;
    /**
     * 发布地址
     */
    public String publishAddress;
    /**
     * 展示二维码
     */
    public String qrcode;
    /**
     * 海报
     */
    public String assessPostersImage;
    /**
     * 历史表单
     */
    public String assessHistoryImage;

}
