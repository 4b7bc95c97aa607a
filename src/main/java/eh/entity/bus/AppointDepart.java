/*
 * Serializable appointment department with a code and a name, both readable only since no setters
 * are declared.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * 挂号科室
 */
public class AppointDepart implements Serializable {
    private String appointDepartCode;
    private String appointDepartName;

    public String getAppointDepartCode() {
        return appointDepartCode;
    }

    public String getAppointDepartName() {
        return appointDepartName;
    }
}
