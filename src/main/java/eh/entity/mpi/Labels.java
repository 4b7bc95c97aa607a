/*
 * Patient label with a name, a count and a checked flag. labelsCount can be set but has no getter,
 * and the flag is read through isIscheck().
 */
package eh.entity.mpi;

import java.io.Serializable;

/**
 * 患者标签
 */
public class Labels implements Serializable {
    private String labelsName;
    private int labelsCount;
    private boolean ischeck;

    public String getLabelsName() {
        return labelsName;
    }

    public void setLabelsName(String labelsName) {
        this.labelsName = labelsName;
    }

    public void setLabelsCount(int labelsCount) {
        this.labelsCount = labelsCount;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
