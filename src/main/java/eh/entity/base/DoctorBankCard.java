/*
 * Serializable bank card row with a public id, bank name, icon and card number.
 */
package eh.entity.base;

import java.io.Serializable;

/**
 * 医生银行卡
 */
public class DoctorBankCard implements Serializable {
    public int id;
    public String bankName;
    public String bankIcon;
    public String cardNo;
}
