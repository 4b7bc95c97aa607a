package eh.entity.dic;

/**
 * Payment flag. The server code is compared with ordinal().
 */
public enum PayFlag {
    //未支付
    NOPAY(0),
    //已支付
    PAYED(1);

    private int value;
    private PayFlag(int value){
        this.value = value;
    }
    public int value(){
        return this.value;
    }
}
