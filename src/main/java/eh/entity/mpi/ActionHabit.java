package eh.entity.mpi;

import java.io.Serializable;

/**
 * 行为习惯
 */
public class ActionHabit implements Serializable {
}
