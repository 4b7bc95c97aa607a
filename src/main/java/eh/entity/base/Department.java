/*
 * Serializable department bean holding an id, a name and an organ id behind plain getters and
 * setters. The boxed ids stay null until they are set.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 科室
 */
public class Department implements Serializable {
    private Integer deptId;
    private String name;
    private Integer organId;

    public Integer getDeptId() {
        return deptId;
    }

    public void setDeptId(Integer deptId) {
        this.deptId = deptId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOrganId() {
        return organId;
    }

    public void setOrganId(Integer organId) {
        this.organId = organId;
    }
}
