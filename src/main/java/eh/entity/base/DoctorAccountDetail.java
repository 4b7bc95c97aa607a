/*
 * Serializable, read-only line of account history with a direction, an amount, a creation time and
 * display texts for pay mode and status. No setters are declared.
 */
package eh.entity.base;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 医生账户收支明细
 */
public class DoctorAccountDetail implements Serializable {
    /**
     * As a primitive, it reads 0 when unset, which matches neither of the two listed codes.
     */
    private int inout; //1收入 2支出
    private BigDecimal money;
    private Date createDate;
    private String payModeText;
    private String payStatusText;

    public int getInout() {
        return inout;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getPayModeText() {
        return payModeText;
    }

    public String getPayStatusText() {
        return payStatusText;
    }
}
