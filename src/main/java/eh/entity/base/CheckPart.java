/*
 * Serializable record with public fields for a body part's code and name, an appointment id and an
 * ischeck flag.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 检查部位
 */
public class CheckPart implements Serializable {
    public String bodyCode;
    public String bodyName;
    public Integer checkAppointId;
    public boolean ischeck;
}
