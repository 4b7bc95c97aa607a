/*
 * Serializable drug leaflet: names (name, drug name, English and sale names), specs, composition,
 * and text sections for indication, dosage, reactions, contraindications, cautions, special
 * groups, interactions, pharmacology, storage, validity, approval number and makers. Every field
 * is a String, and only drugName and saleName can be set here; the rest have getters only.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 药品说明书
 */
public class MedicineDetail implements Serializable {
    /**
     * Separate from drugName; each has its own getter, and only drugName has a setter.
     */
    private String name;
    private String drugName;
    private String englishName;
    private String saleName;
    private String specs;
    private String composition;
    private String indication;
    private String dosage;
    private String reactions;
    private String contraindications;
    private String attention;
    private String specialPopulations;
    private String interaction;
    private String pharmacological;
    private String storage;
    /**
     * Kept as a String, so it is shown as given and never parsed as a date.
     */
    private String validityDate;
    private String approvalNumber;
    private String manufacturers;

    public String getName() {
        return name;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    public String getSpecs() {
        return specs;
    }

    public String getComposition() {
        return composition;
    }

    public String getIndication() {
        return indication;
    }

    public String getDosage() {
        return dosage;
    }

    public String getReactions() {
        return reactions;
    }

    public String getContraindications() {
        return contraindications;
    }

    public String getAttention() {
        return attention;
    }

    public String getSpecialPopulations() {
        return specialPopulations;
    }

    public String getInteraction() {
        return interaction;
    }

    public String getPharmacological() {
        return pharmacological;
    }

    public String getStorage() {
        return storage;
    }

    public String getValidityDate() {
        return validityDate;
    }

    public String getApprovalNumber() {
        return approvalNumber;
    }

    public String getManufacturers() {
        return manufacturers;
    }
}
