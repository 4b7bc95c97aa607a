/*
 * Pairs a follow-up template with its list of plan entries; both are read-only through getters and
 * may be null.
 */
package eh.entity.mpi;

import java.io.Serializable;
import java.util.List;

/**
 * 随访模板及计划
 */
public class ModelMap implements Serializable {
    private FollowModule followModule;
    private List<FollowModulePlan> followModulePlanList;

    public FollowModule getFollowModule() {
        return followModule;
    }

    public List<FollowModulePlan> getFollowModulePlanList() {
        return followModulePlanList;
    }
}
