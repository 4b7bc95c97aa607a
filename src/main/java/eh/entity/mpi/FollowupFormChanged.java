package eh.entity.mpi;

import java.io.Serializable;

/**
 * 随访表单变更
 */
public class FollowupFormChanged implements Serializable {
}
