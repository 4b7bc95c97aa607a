/*
 * Describes one drug line of a prescription as a Serializable record. Most fields pair a getter
 * with a setter, but salePrice and the two display texts have getters only, and pack and
 * defaultUseDose are public fields.
 */
package eh.entity.cdr;

import java.io.Serializable;

/**
 * 处方明细
 */
public class Recipedetail implements Serializable {
    private Integer drugId;
    private String drugName;
    private String drugForm;
    private String drugSpec;
    private String drugUnit;
    private String organDrugCode;
    public String pack;
    /**
     * Separate from useDose; setting one never changes the other.
     */
    public double defaultUseDose;
    /**
     * Has no setter, so code that builds a line through setters leaves it at 0.0.
     */
    private double salePrice;
    private double useDose;
    private String useDoseUnit;
    /**
     * Stored as given and never checked against useDose and useDays: a dose of 2 for 7 days does
     * not force a total of 14.
     */
    private double useTotalDose;
    private int useDays;
    /**
     * usingRate and usePathways have setters but their text fields do not, so setting a code
     * leaves the matching text unchanged.
     */
    private String usingRate;
    private String usingRateText;
    private String usePathways;
    private String usePathwaysText;
    private String memo;

    public Integer getDrugId() {
        return drugId;
    }

    public void setDrugId(Integer drugId) {
        this.drugId = drugId;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getDrugForm() {
        return drugForm;
    }

    public void setDrugForm(String drugForm) {
        this.drugForm = drugForm;
    }

    public String getDrugSpec() {
        return drugSpec;
    }

    public void setDrugSpec(String drugSpec) {
        this.drugSpec = drugSpec;
    }

    public String getDrugUnit() {
        return drugUnit;
    }

    public void setDrugUnit(String drugUnit) {
        this.drugUnit = drugUnit;
    }

    public String getOrganDrugCode() {
        return organDrugCode;
    }

    public void setOrganDrugCode(String organDrugCode) {
        this.organDrugCode = organDrugCode;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getUseDose() {
        return useDose;
    }

    public void setUseDose(double useDose) {
        this.useDose = useDose;
    }

    public String getUseDoseUnit() {
        return useDoseUnit;
    }

    public void setUseDoseUnit(String useDoseUnit) {
        this.useDoseUnit = useDoseUnit;
    }

    public double getUseTotalDose() {
        return useTotalDose;
    }

    public void setUseTotalDose(double useTotalDose) {
        this.useTotalDose = useTotalDose;
    }

    public int getUseDays() {
        return useDays;
    }

    public void setUseDays(int useDays) {
        this.useDays = useDays;
    }

    public String getUsingRate() {
        return usingRate;
    }

    public void setUsingRate(String usingRate) {
        this.usingRate = usingRate;
    }

    public String getUsingRateText() {
        return usingRateText;
    }

    public String getUsePathways() {
        return usePathways;
    }

    public void setUsePathways(String usePathways) {
        this.usePathways = usePathways;
    }

    public String getUsePathwaysText() {
        return usePathwaysText;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
