/*
 * Serializable withdrawal request holding the amount, pay mode, bank card id and doctor id, each
 * with a plain getter and setter.
 */
package eh.entity.base;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 提现申请
 */
public class Tixian implements Serializable {
    /**
     * BigDecimal keeps the amount exact, so 0.1 + 0.2 is exactly 0.3.
     */
    private BigDecimal money;
    private String payMode;
    /**
     * As a primitive, an unset card id reads 0, while an unset doctorId is null.
     */
    private int bankCardId;
    private Integer doctorId;

    public BigDecimal getMoney() {
        return money;
    }

    public String getPayMode() {
        return payMode;
    }

    public int getBankCardId() {
        return bankCardId;
    }

    public Integer getDoctorId() {
        return doctorId;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    public void setBankCardId(int bankCardId) {
        this.bankCardId = bankCardId;
    }

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }
}
