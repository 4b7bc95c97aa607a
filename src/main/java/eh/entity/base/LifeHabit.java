package eh.entity.base;

import java.io.Serializable;

/**
 * 生活习惯
 */
public class LifeHabit implements Serializable {
}
