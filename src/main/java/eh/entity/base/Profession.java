/*
 * Serializable specialty with a public id and name, a profession code readable only through its
 * getter, and an isclick flag with a getter and a setter.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 专科
 */
public class Profession implements Serializable {
    public int id;
    public String name;
    private String professionCode;
    private boolean isclick;

    public String getProfessionCode() {
        return professionCode;
    }

    public boolean isIsclick() {
        return isclick;
    }

    public void setIsclick(boolean isclick) {
        this.isclick = isclick;
    }
}
