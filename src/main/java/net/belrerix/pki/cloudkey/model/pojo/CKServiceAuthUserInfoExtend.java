/*
 * Carries an id, a count, and a start and end kept as plain strings, in a mutable bean with paired
 * accessors and no validation.
 */
package net.belrerix.pki.cloudkey.model.pojo;

public class CKServiceAuthUserInfoExtend {
    /**
     * Every field is boxed or a String and starts as null, so check for null before unboxing.
     */
    Integer             id;
    Integer             validCount;
    String              validEnd;
    String              validStart;

    public Integer getId() {
        return id;
    }

    public Integer getValidCount() {
        return validCount;
    }

    public String getValidEnd() {
        return validEnd;
    }

    public String getValidStart() {
        return validStart;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setValidCount(Integer validCount) {
        this.validCount = validCount;
    }

    public void setValidEnd(String validEnd) {
        this.validEnd = validEnd;
    }

    public void setValidStart(String validStart) {
        this.validStart = validStart;
    }

}
