/*
 * Read-only Serializable record of a follow-up template: four private fields with getters and no
 * setters. mid and planNum are boxed and may be null.
 */
package eh.entity.mpi;

import java.io.Serializable;

/**
 * 随访模板
 */
public class FollowModule implements Serializable {
    private Integer mid;
    private String title;
    private Integer planNum;
    private String remark;

    public Integer getMid() {
        return mid;
    }

    public String getTitle() {
        return title;
    }

    public Integer getPlanNum() {
        return planNum;
    }

    public String getRemark() {
        return remark;
    }
}
