/*
 * Serializable description of one assessment scale form: its name, question count, texts, images,
 * scoring settings, view counters and publish state. Every private field has a plain getter and
 * setter with no checks, and nothing is computed here, so scoring rules and counter updates live
 * wherever these values are set. Several fields come in look-alike pairs that are stored
 * separately: keywords/keyWords, modifyDate/modifiyDate, rescalType/resCalType and
 * rescalMul/resCalMul. Writing one member of a pair leaves the other unchanged. Dates are kept as
 * strings and are not parsed.
 */
package eh.entity.mpi;

import java.io.Serializable;

public class FollowupFormBody implements Serializable {
    /**
     * Fixed serial version so that serialized instances stay compatible across compatible field
     * changes; getSerialVersionUID at the end returns it.
     */
    private static final long serialVersionUID = 3452876538341437339L;
    private String publishAddress;//发布地址
    private String assessId;//主键id
    private String assessName;//量表名称
    private int questionsNum;//题目数
    /**
     * Read and written only through getKeywords/setKeywords; the separate keyWords field below
     * uses getKeyWords/setKeyWords, so callers must use the pair that matches the field they mean.
     */
    private String keywords;//推荐关键词
    private String assessBrief;//量表简介
    private String assessIntroduction;//量表介绍
    private String assessFeedback;//反馈语
    private int assessType;//量表类型
    private String keyWords;//搜索关键词
    private int browseNum;//浏览量
    /**
     * Neither counter is incremented here, and todayNum is not reset when todayDate changes, so
     * whoever updates them must keep todayNum in step with the date string.
     */
    private int todayNum;//今日浏览量
    private String todayDate;//浏览更新日期
    private String assessTable;//量表id列表
    private String assessPostersImage;//海报图id
    private int assessNum;//随访页码
    private String assessHistoryImage;
    private String qrcode;//扫码
    /**
     * A String, unlike the int resCalType below; the two are independent fields with their own
     * accessors.
     */
    private String rescalType;//结果计算方法
    /**
     * An int, while resCalMul below is a double, so a fractional multiplier can only be held in
     * resCalMul; neither value is applied here.
     */
    private int rescalMul;//结果计算乘数
    /**
     * Only the numeric code is stored; none of the formulas described below is evaluated in this
     * class, and the value is not checked to be 1, 2 or 3.
     */
    private int resCalType;//计算方法 1 (各项评分（根据选项总选项数）/条目个数)
    // 2(各项评分中最高分（即相同评分中的粗分+排列序数）+(条目个数 - 最大序数)/2)
    // 3((（答案数值加和 - 条目数 × 最小分）/中间值+条目数/2)
    private double resCalMul;//计算乘数 1，2没有乘数 3：100


    private String creater;//创建人
    /**
     * Stored as free-form text, as are the other date fields here, so ordering or comparing them
     * depends on the format that callers write.
     */
    private String createDate;//创建日期
    private String modifyDate;//修改日期
    /**
     * Separate from modifyDate above: setModifiyDate and setModifyDate each fill only their own
     * field.
     */
    private String modifiyDate;//修改日期
    private String modifier;//修改人
    /**
     * Default 0 marks a new instance as unpublished, and status likewise starts at 0, which the
     * next comment counts as invalid.
     */
    private int isPublished;//发布状态 0 未发布 1已发布
    private String publishedDate;//发布日期
    private int status;//有效状态 1有效 其他无效
    private int isEditRef;//发布后是否可以修改 1允许修改 0不允许修改
    private String publicer;//发布人
    /**
     * color and typeName are public and have no getters or setters, unlike every other field here.
     */
    public String color;// 卡片颜色
    public String typeName;// 类型名字

    public String getPublishAddress() {
        return publishAddress;
    }

    public void setPublishAddress(String publishAddress) {
        this.publishAddress = publishAddress;
    }

    public String getAssessPostersImage() {
        return assessPostersImage;
    }

    public void setAssessPostersImage(String assessPostersImage) {
        this.assessPostersImage = assessPostersImage;
    }

    public String getAssessHistoryImage() {
        return assessHistoryImage;
    }

    public void setAssessHistoryImage(String assessHistoryImage) {
        this.assessHistoryImage = assessHistoryImage;
    }

    public int getAssessType() {
        return assessType;
    }

    public void setAssessType(int assessType) {
        this.assessType = assessType;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getAssessBrief() {
        return assessBrief;
    }

    public void setAssessBrief(String assessBrief) {
        this.assessBrief = assessBrief;
    }

    public String getAssessIntroduction() {
        return assessIntroduction;
    }

    public void setAssessIntroduction(String assessIntroduction) {
        this.assessIntroduction = assessIntroduction;
    }

    public String getAssessFeedback() {
        return assessFeedback;
    }

    public void setAssessFeedback(String assessFeedback) {
        this.assessFeedback = assessFeedback;
    }

    public int getAssessNum() {
        return assessNum;
    }

    public void setAssessNum(int assessNum) {
        this.assessNum = assessNum;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getModifiyDate() {
        return modifiyDate;
    }

    public void setModifiyDate(String modifiyDate) {
        this.modifiyDate = modifiyDate;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public int getQuestionsNum() {
        return questionsNum;
    }

    public void setQuestionsNum(int questionsNum) {
        this.questionsNum = questionsNum;
    }

    public String getRescalType() {
        return rescalType;
    }

    public void setRescalType(String rescalType) {
        this.rescalType = rescalType;
    }

    public int getRescalMul() {
        return rescalMul;
    }

    public void setRescalMul(int rescalMul) {
        this.rescalMul = rescalMul;
    }

    public String getAssessTable() {
        return assessTable;
    }

    public void setAssessTable(String assessTable) {
        this.assessTable = assessTable;
    }

    public int getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(int isPublished) {
        this.isPublished = isPublished;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPublicer() {
        return publicer;
    }

    public void setPublicer(String publicer) {
        this.publicer = publicer;
    }

    public String getAssessName() {
        return assessName;
    }

    public void setAssessName(String assessName) {
        this.assessName = assessName;
    }

    public String getAssessId() {
        return assessId;
    }

    public void setAssessId(String assessId) {
        this.assessId = assessId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setResCalType(int resCalType) {
        this.resCalType = resCalType;
    }

    public void setResCalMul(double resCalMul) {
        this.resCalMul = resCalMul;
    }

    public void setBrowseNum(int browseNum) {
        this.browseNum = browseNum;
    }

    public void setTodayNum(int todayNum) {
        this.todayNum = todayNum;
    }

    /**
     * Stores the text as given; no date format is checked and todayNum is left unchanged.
     */
    public void setTodayDate(String todayDate) {

        this.todayDate = todayDate;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setIsEditRef(int isEditRef) {
        this.isEditRef = isEditRef;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public int getResCalType() {
        return resCalType;
    }

    public double getResCalMul() {
        return resCalMul;
    }

    public int getBrowseNum() {
        return browseNum;
    }

    public int getTodayNum() {
        return todayNum;
    }

    public String getTodayDate() {
        return todayDate;
    }

    public String getQrcode() {
        return qrcode;
    }

    public int getIsEditRef() {
        return isEditRef;
    }

    /**
     * Static, so it is not an instance property, and it returns the constant declared above.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
