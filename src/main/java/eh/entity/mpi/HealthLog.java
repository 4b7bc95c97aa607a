package eh.entity.mpi;

import java.io.Serializable;

/**
 * 健康日志
 */
public class HealthLog implements Serializable {
}
