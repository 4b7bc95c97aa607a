/*
 * One drug line of a saved common recipe: identifiers, names, specification and form, dosage and
 * usage, and prices.
 */
package com.syteza.ngaridoctor.http.response;

public class CommonRecipeDrug {

    /**
     * Primitive numeric fields default to 0 when absent, so a zero dose, day count or price cannot
     * be told apart from a missing value.
     */
    public int commonRecipeId;
    public int drugId;
    public String organDrugCode;
    public String drugName;
    public String saleName;
    public String drugSpec;
    public String drugUnit;
    public String drugForm;
    public String usePathways;
    public String usingRate;
    public double useDose;
    public String useDoseUnit;
    public double defaultUseDose;
    public double useTotalDose;
    public int useDays;
    public double salePrice;
    public double drugCost;
    public double price1;
    public String memo;
    public String createDt;
    public String usingRateText;//	string		用药频率(描述)
    public String usePathwaysText;//	string		用药途径(描述)

}
