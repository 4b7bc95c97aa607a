/*
 * Serializable account of one doctor: total income and amount paid out, plus payout details
 * (Alipay id, mobile, card number and card name). Its accessors are partial. Income, payout and
 * card number can only be read here, while doctor id and card name can only be written.
 */
package eh.entity.base;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 医生账户
 */
public class DoctorAccount implements Serializable {
    private Integer doctorId;
    /**
     * Money is kept as BigDecimal so sums stay exact; for example, 0.1 + 0.2 gives exactly 0.3,
     * which double does not.
     */
    private BigDecimal inCome; //总收入
    private BigDecimal payOut; //已支出
    private String alipayId;
    private String payMobile;
    private String cardNo;
    private String cardName;

    public void setDoctorId(Integer doctorId) {
        this.doctorId = doctorId;
    }

    public BigDecimal getInCome() {
        return inCome;
    }

    public BigDecimal getPayOut() {
        return payOut;
    }

    public String getAlipayId() {
        return alipayId;
    }

    public void setAlipayId(String alipayId) {
        this.alipayId = alipayId;
    }

    public String getPayMobile() {
        return payMobile;
    }

    public void setPayMobile(String payMobile) {
        this.payMobile = payMobile;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }
}
