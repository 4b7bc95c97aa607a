/*
 * Serializable holder whose only state is one public, mutable reason string.
 */
package eh.entity.cdr;

import java.io.Serializable;

/**
 * 处方审核不通过原因
 */
public class ReasonAndDetail implements Serializable {
    public String reason;
}
