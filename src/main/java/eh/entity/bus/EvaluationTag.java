/*
 * Serializable holder of two public strings, tabTotem and its text form.
 */
package eh.entity.bus;

import java.io.Serializable;

/**
 * 评价标签
 */
public class EvaluationTag implements Serializable {
    public String tabTotem;
    public String tabTotemText;
}
