/*
 * Card record whose mpiId and cardOrgan are write-only, with setters and no getters, while cardId
 * and cardType have both. The card's owner and organ therefore cannot be read back through this
 * class.
 */
package eh.entity.mpi;

import java.io.Serializable;

/**
 * 医保卡/就诊卡
 */
public class HealthCard implements Serializable {
    private String mpiId;
    private String cardId;
    private String cardType;
    private Integer cardOrgan;

    public void setMpiId(String mpiId) {
        this.mpiId = mpiId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardOrgan(Integer cardOrgan) {
        this.cardOrgan = cardOrgan;
    }
}
