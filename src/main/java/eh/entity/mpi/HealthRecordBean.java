/*
 * Holds three public string fields, with no accessors, explicit constructor or validation.
 */
package eh.entity.mpi;

import java.io.Serializable;

public class HealthRecordBean implements Serializable {
    public String name;
    public String phone;
    public String paperNum;
}
