/*
 * Serializable disease record with an id, a name and an ICD-10 code. The id has a getter but no
 * setter in this class.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 疾病诊断
 */
public class Diseas implements Serializable {
    private Integer diseasId;
    private String diseasName;
    private String icd10;

    public Integer getDiseasId() {
        return diseasId;
    }

    public String getDiseasName() {
        return diseasName;
    }

    public void setDiseasName(String diseasName) {
        this.diseasName = diseasName;
    }

    public String getIcd10() {
        return icd10;
    }

    public void setIcd10(String icd10) {
        this.icd10 = icd10;
    }
}
