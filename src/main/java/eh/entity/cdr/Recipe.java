/*
 * Describes a prescription as a Serializable record. Private fields are read through getters, and
 * only id, disease, copy count and memo also have setters; other values sit in public fields. The
 * nested RecipeExtend holds the medical-record text as public strings and is reached through the
 * public recipeExtend field.
 */
package eh.entity.cdr;

import java.io.Serializable;
import java.util.Date;

/**
 * 处方
 */
public class Recipe implements Serializable {
    /**
     * A primitive, so a prescription without an id reads 0 rather than null.
     */
    private int recipeId;
    private Integer clinicOrgan;
    private String clinicOrganText;
    private String departText;
    private String doctorText;
    /**
     * createDate is text while signDate and recipeShowTime are Date objects; parse the string
     * before comparing them.
     */
    private String createDate;
    private Date signDate;
    private Date recipeShowTime;
    private Integer recipeType;
    private String recipeTypeText;
    private String recipeDrugName;
    /**
     * Public and also returned by getStatus(), so direct writes show up through the getter; it is
     * boxed and may be null.
     */
    public Integer status;
    public String showTip;
    /**
     * organDiseaseId and organDiseaseName each have their own setter, and nothing keeps the two
     * paired.
     */
    private String organDiseaseId;
    private String organDiseaseName;
    private int copyNum;
    private String memo;
    public String recipeMemo;
    public String tcmUsingRate;
    public String tcmUsePathways;
    public int medicalPayFlag;
    /**
     * Prices are doubles, so sums can carry binary rounding error: 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    public double price1;
    public double price2;
    public double actualPrice;
    private String checkerText;
    public String checkerTel;
    public String checkDateYs;
    private String checkFailMemo;
    public String supplementaryMemo;
    /**
     * Null until assigned; nothing in this class creates the nested record.
     */
    public RecipeExtend recipeExtend;

    public int getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public Integer getClinicOrgan() {
        return clinicOrgan;
    }

    public String getClinicOrganText() {
        return clinicOrganText;
    }

    public String getDepartText() {
        return departText;
    }

    public String getDoctorText() {
        return doctorText;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Date getSignDate() {
        return signDate;
    }

    public Date getRecipeShowTime() {
        return recipeShowTime;
    }

    public Integer getRecipeType() {
        return recipeType;
    }

    public String getRecipeTypeText() {
        return recipeTypeText;
    }

    public String getRecipeDrugName() {
        return recipeDrugName;
    }

    public Integer getStatus() {
        return status;
    }

    public String getOrganDiseaseId() {
        return organDiseaseId;
    }

    public void setOrganDiseaseId(String organDiseaseId) {
        this.organDiseaseId = organDiseaseId;
    }

    public String getOrganDiseaseName() {
        return organDiseaseName;
    }

    public void setOrganDiseaseName(String organDiseaseName) {
        this.organDiseaseName = organDiseaseName;
    }

    public int getCopyNum() {
        return copyNum;
    }

    public void setCopyNum(int copyNum) {
        this.copyNum = copyNum;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCheckerText() {
        return checkerText;
    }

    public String getCheckFailMemo() {
        return checkFailMemo;
    }

    /**
     * 病历信息：主诉、现病史、既往史等
     */
    public static class RecipeExtend implements Serializable {
        /**
         * Every field is a public string, onsetDate included, so no date checks apply.
         */
        public String mainDieaseDescribe;
        public String currentMedical;
        public String histroyMedical;
        public String historyOfPresentIllness;
        public String allergyMedical;
        public String onsetDate;
        public String handleMethod;
    }
}
