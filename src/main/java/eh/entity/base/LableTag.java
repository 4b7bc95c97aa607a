/*
 * Serializable tag settings for a patient: an activity tag, a list of label strings and the
 * patient.
 */
package eh.entity.base;

import eh.entity.mpi.Patient;
import java.io.Serializable;
import java.util.List;

/**
 * 患者标签设置
 */
public class LableTag implements Serializable {
    public int activityTag;
    public List<String> lableList;
    public Patient patient;
}
