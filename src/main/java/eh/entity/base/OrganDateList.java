package eh.entity.base;

import java.io.Serializable;

/**
 * 排班日期
 */
public class OrganDateList implements Serializable {
}
