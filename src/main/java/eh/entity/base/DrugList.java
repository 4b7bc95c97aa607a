/*
 * Serializable drug entry that combines catalogue data (names, form, spec, unit, picture, prices)
 * with usage settings (dose and dose unit, total dose, rate and pathway, days, memo). Some fields
 * are public and accessed directly; others sit behind getters and setters. The picture and both
 * prices have getters only. Rate and pathway each come as a code and a display text, and setting
 * one does not update the other.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 药品
 */
public class DrugList implements Serializable {
    private Integer drugId;
    private String drugName;
    private String saleName;
    /**
     * Public fields like this one have no accessors and are read and written directly.
     */
    public String platformSaleName;
    private String drugForm;
    private String drugSpec;
    private String unit;
    private String drugPic;
    public String pack;
    public String drugUnit;
    public String organDrugCode;
    /**
     * Primitive prices read 0.0 when absent, so a missing price cannot be told apart from a zero
     * price.
     */
    private double price1;
    private double price2;
    /**
     * Boxed, unlike price1 and price2, so null can mark a missing hospital price.
     */
    public Double hospitalPrice;
    /**
     * Public and separate from useDose; setUseDose does not touch it.
     */
    public double defaultUseDose;
    private double useDose;
    private String useDoseUnit;
    private double useTotalDose;
    private String usingRate;
    private String usingRateText;
    private String usePathways;
    private String usePathwaysText;
    /**
     * Held as a String, so no number check is made here.
     */
    private String openingDays;
    private String memo;
    public String highlightedFieldForIos;
    public String highlightedFieldForIos2;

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

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDrugPic() {
        return drugPic;
    }

    public double getPrice1() {
        return price1;
    }

    public double getPrice2() {
        return price2;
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

    public String getUsingRate() {
        return usingRate;
    }

    public void setUsingRate(String usingRate) {
        this.usingRate = usingRate;
    }

    public String getUsingRateText() {
        return usingRateText;
    }

    public void setUsingRateText(String usingRateText) {
        this.usingRateText = usingRateText;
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

    public void setUsePathwaysText(String usePathwaysText) {
        this.usePathwaysText = usePathwaysText;
    }

    public String getOpeningDays() {
        return openingDays;
    }

    public void setOpeningDays(String openingDays) {
        this.openingDays = openingDays;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
